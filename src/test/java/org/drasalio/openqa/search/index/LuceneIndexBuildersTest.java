/*
 * Checks two Lucene index builders and the Lucene search engine against indexes on disk. The
 * class-level setup runs LuceneIndexBuilder once and renames its output folder, so the search
 * tests keep reading that copy even after another test rebuilds kbindex with OthersIndexBuilder.
 * storedUris decodes each document's binary entity field to collect URIs. openFiles counts this
 * process's open descriptors under a folder, which shows that a search closes its index reader.
 * The search tests need that setup to have run first.
 */
package org.drasalio.openqa.search.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.SimpleFSDirectory;
import org.drasalio.openqa.Printed;
import org.drasalio.openqa.search.ResultSet;
import org.drasalio.openqa.search.SemanticSearchEngineLucene;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Builds ./kbindex from the SPARQL sample with each builder and searches LuceneIndexBuilder's
 * index (copied aside, as both builders write ./kbindex).
 */
public class LuceneIndexBuildersTest {

	private static final String DBR = "http://dbpedia.org/resource/";
	/**
	 * Relative to the working directory; both builders write here, and each test that runs a
	 * builder deletes it first.
	 */
	private static final File KBINDEX = new File("kbindex");
	/**
	 * Target of the rename in the setup, so this folder holds only LuceneIndexBuilder's output.
	 */
	private static final File LUCENE_INDEX = new File("lucene-index");

	/**
	 * Returns quietly when the folder is absent, so a first run with nothing to clean works too.
	 */
	static void delete(File dir) throws Exception {
		if (!dir.exists())
			return;
		try (Stream<Path> paths = Files.walk(dir.toPath())) {
			// Reverse order puts each file before its parent folder, since File.delete removes a
			// directory only once it is empty.
			paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	@BeforeClass
	public static void buildLuceneIndex() throws Exception {
		delete(KBINDEX);
		delete(LUCENE_INDEX);
		LuceneIndexBuilder.main(new String[0]);
		// renameTo fails if the target exists, which the deletes above rule out; a false result
		// fails setup and with it every test in the class.
		assertTrue(KBINDEX.renameTo(LUCENE_INDEX));
	}

	/**
	 * Reads every slot up to maxDoc and decodes the serialized Entity from the binary field named
	 * by the caller; the set drops repeated URIs, so callers compare counts separately to rule out
	 * duplicates.
	 */
	private static Set<String> storedUris(IndexReader reader, String entityField) throws Exception {
		Set<String> uris = new HashSet<String>();
		for (int i = 0; i < reader.maxDoc(); i++) {
			Document doc = reader.document(i);
			Entity entity = EntitySerializationUtil.read(doc.getBinaryValue(entityField).bytes, Entity.class);
			uris.add(entity.getUri());
		}
		return uris;
	}

	/** Files of dir that this process holds open. */
	static long openFiles(File dir) throws Exception {
		// Reads /proc/self/fd, a Linux folder whose entries are symbolic links to the files this
		// process holds open; a link that can't be read, for example one closed while being
		// listed, counts as not matching.
		try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
			String path = dir.getCanonicalPath();
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).toString().startsWith(path);
				} catch (Exception e) {
					return false;
				}
			}).count();
		}
	}

	/**
	 * Six persons; every builder test compares its stored URIs with this set.
	 */
	private static final Set<String> PERSONS = new HashSet<String>(List.of(DBR + "Albert_Einstein",
			DBR + "Mileva_Maric", DBR + "Marie_Curie", DBR + "Pierre_Curie", DBR + "Ada_Lovelace", DBR + "Lord_Byron"));

	@Test
	public void luceneIndexBuilderStoresOneDocumentPerPerson() throws Exception {
		try (IndexReader reader = DirectoryReader.open(new SimpleFSDirectory(LUCENE_INDEX))) {
			// Six live documents plus a six-element URI set means exactly one document per person,
			// with none repeated.
			assertEquals(6, reader.numDocs());
			// LuceneIndexBuilder names the binary field in upper case, whereas OthersIndexBuilder
			// uses lower case.
			assertEquals(PERSONS, storedUris(reader, "ENTITY"));
			assertNotNull(reader.document(0).get("URI"));
		}
	}

	@Test
	public void othersIndexBuilderStoresPersonsWithInverseEdges() throws Exception {
		delete(KBINDEX);
		// Writes kbindex afresh; lucene-index, which the other tests read, is left untouched.
		OthersIndexBuilder.main(new String[0]);
		try (IndexReader reader = DirectoryReader.open(new SimpleFSDirectory(KBINDEX))) {
			assertEquals(PERSONS, storedUris(reader, "entity"));
			for (int i = 0; i < reader.maxDoc(); i++) {
				Document doc = reader.document(i);
				Entity entity = EntitySerializationUtil.read(doc.getBinaryValue("entity").bytes, Entity.class);
				// Only Lord Byron's document is checked, because the edge asserted below belongs
				// to him as the object of the relation.
				if (entity.getUri().equals(DBR + "Lord_Byron"))
					// Ada Lovelace's parent edge, seen from Lord Byron
					assertTrue(doc.get("others").contains("parent:2 ada:2 lovelac:2"));
			}
		}
	}

	@Test
	public void searchFindsThePersonWithItsProperties() throws Exception {
		// The arguments are query, offset, limit and index folder.
		ResultSet result = SemanticSearchEngineLucene.search("Einstein Ulm", 0, 10, LUCENE_INDEX);
		Entity first = result.getEntities().get(0);
		assertEquals(DBR + "Albert_Einstein", first.getUri());
		assertEquals(DBR + "Ulm", first.getPropertyObjectValue("http://dbpedia.org/ontology/birthPlace", 0));
		assertTrue(first.getScore() > result.getEntities().get(1).getScore());
		assertTrue(first.isSolution());
		// the threshold is the top score itself, not that score cut to a whole number
		assertFalse(result.getEntities().get(1).isSolution());
		// Zero open descriptors after the call means the search closed everything it opened on the
		// index.
		assertEquals(0, openFiles(LUCENE_INDEX));

		// Collects as one string the text that the two print calls write, so its lines can be
		// matched.
		String text = Printed.by(() -> {
			SemanticSearchEngineLucene.print(result);
			SemanticSearchEngineLucene.printElementProperties(first);
		});
		assertTrue(text.contains("URI: " + DBR + "Albert_Einstein, label: Albert Einstein"));
		assertTrue(text.contains("Birth Place : " + DBR + "Ulm"));
	}

	@Test
	public void searchFindsANameWhoseStemDiffersFromTheWord() throws Exception {
		ResultSet result = SemanticSearchEngineLucene.search("Marie Curie", 0, 10, LUCENE_INDEX);
		assertEquals(DBR + "Marie_Curie", result.getEntities().get(0).getUri());
	}

	@Test
	public void offsetAndLimitPageTheHits() throws Exception {
		// With offset 0 and limit 10 all four physicist hits fit in one page.
		ResultSet all = SemanticSearchEngineLucene.search("physicist", 0, 10, LUCENE_INDEX);
		assertEquals(4, all.getTotalHits());
		assertEquals(4, all.getEntities().size());
		// Offset 1 with limit 2 skips the first hit, so this page starts with the second entity of
		// the full list and holds two entities.
		ResultSet second = SemanticSearchEngineLucene.search("physicist", 1, 2, LUCENE_INDEX);
		assertEquals(2, second.getEntities().size());
		assertEquals(all.getEntities().get(1).getUri(), second.getEntities().get(0).getUri());
		// A query matching nothing yields an empty list, not null.
		assertEquals(0, SemanticSearchEngineLucene.search("zzzqqq", 0, 10, LUCENE_INDEX).getEntities().size());
	}

	@Test
	public void searchNativeReadsTheIndexTheSettingNames() throws Exception {
		// searchNative takes its index folder from this system property, which stays set for the
		// rest of the JVM.
		System.setProperty("starpath.kbindex", LUCENE_INDEX.getPath());
		assertEquals(4, SemanticSearchEngineLucene.searchNative("physicist", 0, 10).getTotalHits());
		assertEquals(0, openFiles(LUCENE_INDEX));
	}

	@Test
	public void propertySimilarityKeepsFractionalTermMatches() {
		// The similarity averages the per-word scores over the label's words: (1.0 for birth + 0.8
		// for plase) / 2 = 0.9.
		Property property = new Property("http://dbpedia.org/ontology/birthPlace", "birth place", null, null);
		// birth matches fully, plase 0.8 of place
		assertEquals(0.9, property.similarity("birth plase"), 1e-9);
	}
}
