/*
 * Runs the DBpedia 3.9 knowledge base through its public calls: single and batch lookups, paging
 * with filters and sorts, iteration over every row, full-text lookups and term counts, the
 * ordering helpers, a failing page fetch and zip extraction. The expected values come from the
 * sample data, so a change to that data means changing these numbers. Two helpers reduce features
 * to URIs or labels in iteration order, so lists and iterables can be compared the same way.
 */
package org.draravik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.draravik.utils.ZIPUtil;
import org.junit.Test;

/**
 * Runs on the trends sample that .ci/services puts in the KBox folder.
 */
public class KnowledgebaseTest {

	private static final String DBR = "http://dbpedia.org/resource/";
	/**
	 * The version 3.9 named in the row count further down is this knowledge base's version.
	 */
	private final Knowledgebase kb = Knowledgebase.DBpedia39;

	/**
	 * Keeps the iteration order, so ordered results compare as lists and results in no set order
	 * are wrapped in sets.
	 */
	private static <T extends Feature> List<String> uris(Iterable<T> features) {
		List<String> uris = new ArrayList<String>();
		for (T feature : features)
			uris.add(feature.getURI());
		return uris;
	}

	@Test
	public void draraVikStartsOnTheKnowledgebase() {
		// Passes as long as starting with no arguments throws nothing.
		DraraVik.main(new String[0]);
	}

	@Test
	public void looksUpByUriAndNullForUnknown() throws Exception {
		Entity einstein = kb.getEntity(DBR + "Albert_Einstein");
		assertEquals("Albert Einstein", einstein.getLabel());
		assertEquals(5141.0, einstein.getDatabaseRank(), 0);
		assertEquals(Integer.valueOf(1520), einstein.getResourceInDegree());
		// An unknown URI gives null rather than an exception, for classes and properties as well.
		assertNull(kb.getEntity(DBR + "Nobody"));
		assertEquals(Integer.valueOf(15000), kb.getClass("http://dbpedia.org/ontology/City").getInstances());
		assertNull(kb.getClass("http://dbpedia.org/ontology/Nothing"));
		assertEquals("spouse", kb.getProperty("http://dbpedia.org/ontology/spouse").getLabel());
		assertNull(kb.getProperty("http://dbpedia.org/ontology/nothing"));

		// The batch lookup leaves out the unknown URI, so two of three come back; sets are
		// compared because no order is asserted.
		assertEquals(new HashSet<String>(Arrays.asList(DBR + "Marie_Curie", DBR + "Paris")),
				new HashSet<String>(uris(kb.getEntities(new String[] { DBR + "Marie_Curie", DBR + "Paris", DBR + "Nobody" }))));
		assertEquals(2, kb.getClasses(new String[] { "http://dbpedia.org/ontology/City", "http://dbpedia.org/ontology/Writer" }).size());
		assertEquals(1, kb.getProperties(new String[] { "http://dbpedia.org/ontology/parent" }).size());
	}

	@Test
	public void pagesFilterAndSort() throws Exception {
		assertEquals(Arrays.asList(DBR + "Albert_Einstein", DBR + "London", DBR + "Isaac_Newton"),
				uris(kb.getEntities(0, 3, Entity.Field.DBRANK, Order.DESC)));
		// Offset 3 with the same sort continues where offset 0 stopped, giving five entities in
		// falling rank with no overlap.
		assertEquals(Arrays.asList(DBR + "Paris", DBR + "Marie_Curie"),
				uris(kb.getEntities(3, 2, Entity.Field.DBRANK, Order.DESC)));
		// The term filter keeps only the two Curies, and the ascending sort puts the lower ranked
		// one first.
		assertEquals(Arrays.asList(DBR + "Pierre_Curie", DBR + "Marie_Curie"),
				uris(kb.getEntities("Curie", 0, 10, Entity.Field.DBRANK, Order.ASC)));
		assertEquals(2, kb.getEntities("Curie", 0, 10).size());
		// Of 14 entities in all, a page from offset 10 holds only the last 4.
		assertEquals(4, kb.getEntities(10, 10).size());
		assertEquals("scientist", kb.getClasses(0, 1, Class.Field.INSTANCES, Order.ASC).get(0).getLabel());
		assertEquals("person", kb.getClasses(0, 1, Class.Field.INSTANCES, Order.DESC).get(0).getLabel());
		assertEquals("city", kb.getClasses("cit", 0, 10).get(0).getLabel());
		assertEquals("birth date", kb.getProperties(0, 1, Property.Field.INSTANCES, Order.DESC).get(0).getLabel());
		assertEquals(Arrays.asList("death place", "birth place"),
				labels(kb.getProperties("place", 0, 10, Property.Field.LABEL, Order.DESC)));
	}

	private static List<String> labels(List<? extends Feature> features) {
		List<String> labels = new ArrayList<String>();
		for (Feature feature : features)
			labels.add(feature.getLabel());
		return labels;
	}

	@Test
	public void iterablesPageThroughEveryRow() throws Exception {
		List<String> entities = uris(kb.getEntities());
		assertEquals(14, entities.size());
		// Equal total and distinct counts show that paging neither repeats nor skips rows.
		assertEquals(14, new HashSet<String>(entities).size());
		assertEquals(4, uris(kb.getClasses()).size());
		assertEquals(7, uris(kb.getProperties()).size());
	}

	@Test
	public void fullTextLookupsAndOccurrences() throws Exception {
		assertEquals(new HashSet<String>(Arrays.asList(DBR + "Marie_Curie", DBR + "Pierre_Curie")),
				new HashSet<String>(uris(kb.getEntitiesByTerms("curie"))));
		assertEquals(Arrays.asList("http://dbpedia.org/ontology/City"), uris(kb.getClassByTerms("city")));
		Set<String> birth = new HashSet<String>(uris(kb.getPropertyByTerms("birth")));
		assertEquals(new HashSet<String>(Arrays.asList("http://dbpedia.org/ontology/birthPlace",
				"http://dbpedia.org/ontology/birthDate")), birth);
		// one property of version 3.9 (23000 instances) plus two entities, no class
		assertEquals(23002, kb.getTermOccurrence("spouse OR curie"));
		// the instances of both birth properties are summed
		assertEquals(611000 + 740000, kb.getTermOccurrence("birth"));
		// Exactly one row in the property table for this knowledge base and version matches the
		// term.
		assertEquals(1, kb.dao.getRowNumber("spouse", "predicate_static_trends", "DBpedia", "3.9", kb.connection));
	}

	@Test(expected = RuntimeException.class)
	public void aPageThatFailsEndsTheIterationWithAnError() {
		// The page fetch fails on the first hasNext, and its checked exception has to come out as
		// a RuntimeException.
		new FeatureInterator<Entity>() {
			public List<Entity> getFeature(Integer first, Integer pageSize) throws Exception {
				throw new Exception("no page");
			}
		}.hasNext();
	}

	@Test
	public void sortsByRankHighestFirst() throws Exception {
		String[] uris = { DBR + "Pierre_Curie", DBR + "Albert_Einstein", DBR + "Marie_Curie" };
		// The array is reordered in place by database rank.
		kb.sort(uris, Entity.Comparator.DBRANK);
		assertArrayEquals(new String[] { DBR + "Albert_Einstein", DBR + "Marie_Curie", DBR + "Pierre_Curie" }, uris);

		List<Entity> entities = kb.getEntities(new String[] { DBR + "Ada_Lovelace", DBR + "Lord_Byron" });
		Knowledgebase.sortEntities(entities, Entity.Comparator.DBIN);
		assertEquals(DBR + "Lord_Byron", entities.get(0).getURI());
		entities.add(new Entity()); // no degrees known: counts as 0
		Knowledgebase.sortEntities(entities, Entity.Comparator.DB_IN_OUT);
		// The entity with no known degrees sorts after the two real ones, at index 2.
		assertNull(entities.get(2).getURI());

		List<Class> classes = kb.getClasses(0, 10);
		Knowledgebase.sortClasses(classes, Class.Comparator.INSTANCES);
		assertEquals("person", classes.get(0).getLabel());

		List<Property> properties = kb.getProperties(0, 10);
		Knowledgebase.sortProperties(properties, Property.Comparator.INSTANCES);
		assertEquals("birth date", properties.get(0).getLabel());
	}

	@Test
	public void unzipsTheDownloadedArchive() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("kb.trends"));
			zip.write("trends".getBytes("UTF-8"));
			// This entry has a nested path and no directory entry of its own, so unzip has to
			// create the folder.
			zip.putNextEntry(new ZipEntry("more/notes.txt"));
			zip.write("notes".getBytes("UTF-8"));
		}
		File dir = Files.createTempDirectory("kb").toFile();
		ZIPUtil.unzip(new ByteArrayInputStream(bytes.toByteArray()), dir.getAbsolutePath());
		assertEquals("trends", new String(Files.readAllBytes(new File(dir, "kb.trends").toPath()), "UTF-8"));
		assertTrue(new File(dir, "more/notes.txt").isFile());
	}
}
