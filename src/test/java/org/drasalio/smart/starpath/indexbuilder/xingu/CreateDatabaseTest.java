/*
 * Tests the xingu CreateDatabase: main creates an empty entity file, and getSCCs finds stored
 * entries by full-text term and returns each with its rank. ranks collects each entry's
 * getDraraVik value and checks that the wrapped object is an org.draravik.scc.SCC, which shows the
 * serialized data decodes back into that class.
 */
package org.drasalio.smart.starpath.indexbuilder.xingu;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.drasalio.openqa.search.index.EntitySerializationUtil;
import org.junit.Test;

public class CreateDatabaseTest {

	private static List<Double> ranks(Iterable<SCC> sccs) {
		List<Double> ranks = new ArrayList<Double>();
		for (SCC scc : sccs) {
			ranks.add(scc.getDraraVik());
			// An exact class comparison, so a subclass would fail.
			assertEquals(org.draravik.scc.SCC.class, scc.getSCC().getClass());
		}
		return ranks;
	}

	@Test
	public void mainCreatesTheEntityTableInTheDriveFolder() throws Exception {
		new File("d:").mkdir();
		new File("d:/entities_ranked.idx").delete();
		CreateDatabase.main(new String[0]);
		try (Connection connection = CreateDatabase.getNewConnection("d:/entities_ranked.idx", true)) {
			assertEquals(0, (int) CreateDatabase.size(connection));
		}
	}

	@Test
	public void getSCCsReturnsTheMatchingSCCsWithTheirRanks() throws Exception {
		new File("sccs.idx").delete();
		try (Connection connection = CreateDatabase.getNewConnection("sccs.idx", false)) {
			CreateDatabase.createDB(connection);
			String[] sentences = { "einstein physicist", "curie chemist", "curie physicist", "byron poet" };
			// The ranks are i + 0.5, giving 0.5, 1.5, 2.5 and 3.5 for the four sentences in order.
			for (int i = 0; i < sentences.length; i++)
				CreateDatabase.insertEntity(connection, "urn:scc:" + i, sentences[i],
						EntitySerializationUtil.write(new org.draravik.scc.SCC()), i + 0.5);
			CreateDatabase.createTableIndexes(connection);
			// Rebuilding the full-text index after the inserts makes all four rows searchable.
			CreateDatabase.rebuildFTSIndex(connection);

			// physicist occurs in sentences 0 and 2, whose ranks 0.5 and 2.5 come back in that
			// order.
			assertEquals(List.of(0.5, 2.5), ranks(CreateDatabase.getSCCs("physicist", connection)));
			assertEquals(List.of(1.5, 2.5), ranks(CreateDatabase.getSCCs("curie", connection)));
			// A term matching nothing yields an empty list, not null.
			assertEquals(List.of(), ranks(CreateDatabase.getSCCs("newton", connection)));
			// A null term returns every entry, all four ranks.
			assertEquals(List.of(0.5, 1.5, 2.5, 3.5), ranks(CreateDatabase.getSCCs(null, connection)));
			assertEquals(4, (int) CreateDatabase.size(connection));
		}
	}
}
