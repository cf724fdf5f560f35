/*
 * Runs each PostgreSQL builder against the knowledge_test database and checks the rows it writes,
 * then the CreateDatabase look-ups on those rows. One connection serves the class, and every test
 * begins with all builder tables truncated, so each sees only what its own builders wrote. column
 * and one read the first column of a query; one also requires exactly one row. truncate is public
 * and static so other test classes can empty the same tables.
 */
package prg.aksw.openqa.starpath.postgis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.drasalio.openqa.Printed;
import org.drasalio.openqa.search.index.EntityLabelIndexBuilder;
import org.drasalio.openqa.search.index.LabelVectorBulider;
import org.drasalio.openqa.search.index.PostGisDocPropertyIndexBuilder;
import org.drasalio.openqa.search.index.PostGisEntitySentenceIndexBuilder;
import org.drasalio.openqa.search.index.PostGisIndexBuilder;
import org.drasalio.openqa.search.index.PostGisIndexProperty;
import org.drasalio.openqa.search.index.PostGisTripleIndexBuilder;
import org.drasalio.openqa.set.permutation.QueryParam;
import org.drasalio.openqa.starpath.sqlite.WhereClauses;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The PostgreSQL builders against Virtuoso's sample and PostgreSQL (knowledge_test), and the
 * look-ups of CreateDatabase on what they stored.
 */
public class PostGisBuildersTest {

	private static final String DBR = "http://dbpedia.org/resource/";
	private static Connection conn;

	@BeforeClass
	public static void connect() throws Exception {
		conn = DriverManager.getConnection("jdbc:postgresql:knowledge_test", "postgres", "");
	}

	@AfterClass
	public static void close() throws Exception {
		conn.close();
	}

	/** Empties every table the builders write. */
	public static void truncate(Connection conn) throws Exception {
		try (Statement st = conn.createStatement()) {
			// All tables are listed in one statement, so they are emptied together; if any table
			// is missing the whole statement fails.
			st.executeUpdate("truncate doc, entity_property_object, entity_triple, property, entity_prop,"
					+ " entity_prop_object, entity_sentences, entity_prop_object_word, entity, entity_label");
		}
	}

	@Before
	public void empty() throws Exception {
		truncate(conn);
	}

	/**
	 * Reads the first column as text in row order, so callers needing a fixed order put order by
	 * in the SQL.
	 */
	private static List<String> column(String sql) throws Exception {
		List<String> values = new ArrayList<String>();
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next())
				values.add(rs.getString(1));
		}
		return values;
	}

	private static String one(String sql) throws Exception {
		List<String> values = column(sql);
		// Fails with the SQL as the message unless exactly one row came back.
		assertEquals(sql, 1, values.size());
		return values.get(0);
	}

	@Test
	public void indexPropertyGivesOneIdPerAcceptedLabel() throws Exception {
		PostGisIndexProperty.main(new String[0]);
		// Ten distinct ids: each accepted property gets one id, shared by all its word rows.
		assertEquals("10", one("select count(distinct property_id) from property"));
		// A property's label is stored one word per row, so birthPlace yields birth and place.
		assertEquals(Arrays.asList("birth", "place"),
				column("select word from property where uri = 'http://dbpedia.org/ontology/birthPlace' order by word"));
		// No property whose URI ends in #type is stored.
		assertEquals("0", one("select count(*) from property where uri like '%#type'"));
	}

	@Test
	public void indexBuilderStoresATokenPerPropertyValue() throws Exception {
		PostGisIndexBuilder.main(new String[0]);
		// The subquery picks the document holding ulm; its birth place rows give the label words
		// plus the value.
		assertEquals(Arrays.asList("birth", "place", "ulm"), column("select word from doc where property = 'birth place'"
				+ " and doc_id in (select doc_id from doc where word = 'ulm') order by word"));
		// One document id per person, six in all.
		assertEquals("6", one("select count(distinct doc_id) from doc"));
	}

	@Test
	public void docPropertyBuilderStoresEveryPersonWithItsRank() throws Exception {
		PostGisDocPropertyIndexBuilder.main(new String[0]);
		assertEquals(6, column("select uri from entity").size());
		// The rank is compared as text, so the expected value depends on how the column formats
		// numbers.
		assertEquals("310.5", one("select rank from entity where uri = '" + DBR + "Mileva_Maric'"));
		assertEquals(DBR + "Lord_Byron", one("select object_uri from entity_prop_object"
				+ " where property_uri = 'http://dbpedia.org/ontology/parent'"));
		// Lord Byron has two label rows.
		assertEquals("2", one("select count(*) from entity_label where entity_id ="
				+ " (select entity_id from entity where uri = '" + DBR + "Lord_Byron')"));
	}

	@Test
	public void tripleBuilderStoresObjectsAndTheirWords() throws Exception {
		PostGisTripleIndexBuilder.main(new String[0]);
		// In this table the property is stored by its label and the object as a lower-case word.
		assertTrue(column("select object_uri from entity_prop_object where property_uri = 'birth place'").contains("ulm"));
		assertEquals(DBR + "Albert_Einstein", one("select subject from entity_prop_object_word"
				+ " where property = 'http://dbpedia.org/ontology/birthPlace' and word = 'ulm'"));
		// the pages come sorted by subject, so each person keeps one id
		assertEquals("6", one("select count(distinct entity_id) from entity_prop_object_word"));
	}

	@Test
	public void entityLabelBuilderLabelsEveryResource() throws Exception {
		// With no argument the builder prints a usage line instead of indexing.
		assertTrue(Printed.by(() -> EntityLabelIndexBuilder.main(new String[0])).startsWith(" use <startingFrom>"));
		EntityLabelIndexBuilder.main(new String[] { "0" });
		// Label words keep their case, so Ulm is stored capitalised.
		assertEquals(1, column("select entity_id from entity_label where word = 'Ulm'").size());
		assertEquals(2, column("select entity_id from entity_label where word in ('Ada', 'Lovelace')").size());
	}

	@Test
	public void labelVectorPrintsTheListedPredicatesLabels() throws Exception {
		String printed = Printed.by(() -> LabelVectorBulider.main(new String[0]));
		// Each listed predicate's label is printed in quotes followed by a comma.
		assertTrue(printed.contains("\"birth name\","));
		assertTrue(printed.contains("\"religion\","));
	}

	@Test
	public void createDatabaseMainsCreateTheUsersTable() throws Exception {
		try (Statement st = conn.createStatement()) {
			// Dropped first so that main has to create the table.
			st.executeUpdate("drop table if exists users");
		}
		// The CreateDatabase of this package.
		CreateDatabase.main(new String[0]);
		assertEquals("0", one("select count(*) from users"));
		try (Statement st = conn.createStatement()) {
			// Dropped again so that the oracle main has to create it as well.
			st.executeUpdate("drop table users");
		}
		org.drasalio.openqa.starpath.oracle.CreateDatabase.main(new String[0]);
		assertEquals("0", one("select count(*) from users"));
	}

	@Test
	public void lookUpsReturnWhatTheSentenceBuilderStored() throws Exception {
		PostGisIndexProperty.main(new String[0]);
		PostGisEntitySentenceIndexBuilder.main(new String[0]);
		// The sentence builder gives each of the six entities a str_vector.
		assertEquals(6, column("select uri from entity where str_vector is not null").size());
		String einstein = one("select entity_id from entity where uri = '" + DBR + "Albert_Einstein'");
		// distinct is needed because a property has one row per label word.
		String birthPlace = one("select distinct property_id from property where uri = 'http://dbpedia.org/ontology/birthPlace'");

		List<String> terms = Arrays.asList("einstein", "birth", "place");
		// Each entry reads id, weight, label; property ids carry a p prefix, and birthplace has
		// weight 2 next to the two matched words birth and place.
		assertTrue(labels(CreateDatabase.listProperties(conn, terms)).contains("p" + birthPlace + " 2 birthplace"));
		assertTrue(labels(CreateDatabase.listPropertyObjects(conn, terms)).contains("p" + birthPlace + " 2 birthplace"));
		// Term look-ups give no id, hence null.
		assertTrue(labels(CreateDatabase.listPropertyTerms(conn, terms)).contains("null 2 birthplace"));
		assertTrue(labels(org.drasalio.openqa.starpath.oracle.CreateDatabase.listPropertyTerms(conn, terms)).contains("null 2 birthplace"));
		// Only einstein matches a subject, returned with the entity's id and weight 1.
		assertEquals(Arrays.asList(einstein + " 1 einstein"), labels(CreateDatabase.listSubjects(conn, terms)));
		assertEquals(Arrays.asList("null 2 alberteinstein"),
				labels(CreateDatabase.listSubjectTerms(conn, Arrays.asList("albert", "einstein"))));

		assertEquals(DBR + "Albert_Einstein", CreateDatabase.getEntity(conn, Integer.parseInt(einstein)).getUri());
		WhereClauses where = new WhereClauses();
		where.setPropertyWhereClause("(( birthplace))");
		where.setSubjectWhereClause("in (" + einstein + ")");
		// Limit 10 and offset 0; the subject clause restricts the result to Einstein's id.
		assertEquals(DBR + "Albert_Einstein", CreateDatabase.getEntities(conn, 10, 0, where).get(0).getUri());
		where.setSubjectWhereClause("not in (" + einstein + ")");
		// The negated subject clause leaves the other five persons.
		assertEquals(5, CreateDatabase.getEntities(conn, 10, 0, where).size());
	}

	/**
	 * Formats each parameter as id, weight and label separated by spaces, so a null id prints as
	 * null.
	 */
	private static List<String> labels(List<QueryParam> params) {
		List<String> labels = new ArrayList<String>();
		for (QueryParam param : params)
			labels.add(param.getId() + " " + param.getWeight() + " " + param.getLabel());
		return labels;
	}
}
