/*
 * Tests the SQLite CreateDatabase helpers and the MySQL one. main creates an empty entity database
 * in the d: folder. The insert test shows that rows added are counted at once but reach the
 * full-text table only after rebuild, and that the rank table keeps the rank given. count runs a
 * query returning one number, such as count(*), and reads the first column of its first row.
 */
package org.drasalio.openqa.starpath.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.drasalio.openqa.search.index.Entity;
import org.drasalio.openqa.search.index.EntitySerializationUtil;
import org.junit.Test;

/**
 * The SQLite and MySQL (MariaDB) CreateDatabase helpers.
 */
public class DatabaseHelpersTest {

	/**
	 * count(*) always returns one row, so calling next once positions on it.
	 */
	private static int count(Connection connection, String sql) throws Exception {
		try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void mainCreatesTheEntityTableInTheDriveFolder() throws Exception {
		// On a system without drive letters d: is an ordinary relative folder, created here so
		// that main's path resolves.
		new File("d:").mkdir();
		// Removes any earlier file so the table main creates starts with zero rows.
		new File("d:/entities_ranked.idx").delete();
		CreateDatabase.main(new String[0]);
		try (Connection connection = CreateDatabase.getNewConnection("d:/entities_ranked.idx", true)) {
			assertEquals(0, (int) CreateDatabase.size(connection));
		}
	}

	@Test
	public void insertedEntitiesAreCountedAndSearchableAfterRebuild() throws Exception {
		new File("helpers.idx").delete();
		try (Connection connection = CreateDatabase.getNewConnection("helpers.idx", false)) {
			CreateDatabase.createDB(connection);
			// The row for Ulm is added before the table indexes are created and the row for Paris
			// after them.
			CreateDatabase.insertEntity(connection, "http://dbpedia.org/resource/Ulm", "ulm citi",
					EntitySerializationUtil.write(new Entity("http://dbpedia.org/resource/Ulm", "Ulm")), 1.5);
			CreateDatabase.createTableIndexes(connection);
			// Any bytes are accepted as the entity data; this row is only counted and matched,
			// never decoded.
			CreateDatabase.insertEntity(connection, "http://dbpedia.org/resource/Paris", "pari citi", new byte[1], 2.5);
			assertEquals(2, (int) CreateDatabase.size(connection));
			String match = "Select count(*) from ENTITY_TABLE_INDX where keysentences MATCH 'citi'";
			// Both rows contain citi, but before rebuild only one of them is found by the
			// full-text MATCH.
			assertEquals(1, count(connection, match));
			CreateDatabase.rebuild(connection);
			// After rebuild the full-text table reflects both rows.
			assertEquals(2, count(connection, match));

			CreateDatabase.createDBRankTable(connection);
			CreateDatabase.insertRankedEntity(connection, "http://dbpedia.org/resource/Ulm", "ulm", new byte[1], 3.0);
			// The rank is stored as given, so an exact equality on 3.0 finds the row.
			assertEquals(1, count(connection, "Select count(*) from ENTITY_TABLE_RANK where rank = 3.0"));
		}
	}

	@Test
	public void mysqlMainInsertsItsRow() throws Exception {
		// Needs a running MySQL or MariaDB server reachable with the helper's own connection
		// settings.
		try (Connection connection = org.drasalio.openqa.starpath.mysql.CreateDatabase.getNewConnection()) {
			// Counts before and after, so rows left by earlier runs don't affect the check.
			int before = count(connection, "select count(*) from resources");
			org.drasalio.openqa.starpath.mysql.CreateDatabase.main(new String[0]);
			assertEquals(before + 1, count(connection, "select count(*) from resources"));
			assertTrue(count(connection, "select count(*) from resources where rank = 2 and length(data) = 2") > 0);
		}
	}
}
