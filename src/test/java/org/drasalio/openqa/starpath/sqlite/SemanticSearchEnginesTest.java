/*
 * Runs the PostgreSQL search and the combined PostgreSQL plus SQLite search on indexes built from
 * the sample. The setup empties the PostgreSQL tables, runs the property and sentence builders,
 * and writes a fresh SQLite file with SQLiteEntitySentenceIndexBuilder; both connections are
 * shared by every test and closed after the class. page turns an entity list into Name=score
 * strings and passes null through, since next returns null once results run out.
 */
package org.drasalio.openqa.starpath.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.drasalio.openqa.search.index.Entity;
import org.drasalio.openqa.search.index.PostGisEntitySentenceIndexBuilder;
import org.drasalio.openqa.search.index.PostGisIndexProperty;
import org.drasalio.openqa.search.index.SQLiteEntitySentenceIndexBuilder;
import org.drasalio.openqa.search.starpath.pgsql.SemanticSearchEnginePgSQL;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import prg.aksw.openqa.starpath.postgis.PostGisBuildersTest;

/**
 * The PostgreSQL search and the PostgreSQL + SQLite search on the indexes built from the sample.
 */
public class SemanticSearchEnginesTest {

	private static final String DBR = "http://dbpedia.org/resource/";
	private static final String FILE = "entities-test.idx";
	/**
	 * Opened once in the setup and closed after the class.
	 */
	private static Connection pg;
	private static Connection lite;

	@BeforeClass
	public static void buildIndexes() throws Exception {
		pg = DriverManager.getConnection("jdbc:postgresql:knowledge_test", "postgres", "");
		// Reuses PostGisBuildersTest's truncate so the builders start from empty tables.
		PostGisBuildersTest.truncate(pg);
		PostGisIndexProperty.main(new String[0]);
		PostGisEntitySentenceIndexBuilder.main(new String[0]);
		// Deleted first so the builder writes a new file.
		new File(FILE).delete();
		SQLiteEntitySentenceIndexBuilder.main(new String[] { FILE, "0", "1000000" });
		lite = CreateDatabase.getNewConnection(FILE, true);
	}

	@AfterClass
	public static void close() throws Exception {
		pg.close();
		lite.close();
	}

	private static List<String> page(List<Entity> entities) {
		if (entities == null)
			return null;
		List<String> page = new ArrayList<String>();
		for (Entity entity : entities)
			page.add(entity.getUri().substring(DBR.length()) + "=" + (int) entity.getScore());
		return page;
	}

	@Test
	public void sqliteBuilderStoresEveryRankedPerson() throws Exception {
		WhereClauses where = new WhereClauses();
		where.setPropertyWhereClause("type");
		// Every one of the six stored persons matches the property clause type.
		assertEquals(6, CreateDatabase.getEntities(lite, 10, 0, where).size());
		where.setPropertyWhereClause("byronbirthplacelondon");
		assertEquals(DBR + "Lord_Byron", CreateDatabase.getEntities(lite, 10, 0, where).get(0).getUri());
		// the first parameter is kept when the file holds any entity
		assertEquals(1, prg.aksw.openqa.starpath.postgis.CreateDatabase.getExistentPropertyObject(lite,
				List.of(new org.drasalio.openqa.set.permutation.QueryParam())).size());
	}

	@Test
	public void pgsqlSearchReturnsThePersonFirstThenEndsInNull() {
		SemanticSearchEnginePgSQL engine = new SemanticSearchEnginePgSQL();
		engine.setConnection(pg);
		// The pgsql ResultSet hands out entities on demand: next(n) gives at most n of them, or
		// null once none are left.
		org.drasalio.openqa.search.starpath.pgsql.ResultSet rs = engine.search("einstein birth place");
		List<String> first = page(rs.next(1));
		// The best match comes first with score 1000.
		assertEquals(List.of("Albert_Einstein=1000"), first);
		List<String> rest = new ArrayList<String>();
		List<String> next;
		// Pages of four until null marks the end.
		while ((next = page(rs.next(4))) != null)
			rest.addAll(next);
		assertEquals(5, rest.size());
		// Einstein, already returned first, doesn't come back later with the lower score 100.
		assertEquals(false, rest.contains("Albert_Einstein=100"));
		// Once exhausted, the result set keeps returning null.
		assertNull(rs.next(4));
	}

	@Test
	public void pgsqliteSearchPagesWeightedEntitiesHighestFirst() {
		SemanticSearchEnginePgSQLite engine = new SemanticSearchEnginePgSQLite();
		engine.setPGConnection(pg);
		engine.setSQLiteConnection(lite);
		// The unqualified ResultSet here is the class in this package, not the pgsql one.
		ResultSet rs = engine.search("einstein birth place");
		assertEquals(List.of("Albert_Einstein=105"), page(rs.next(1)));
		// Einstein and Mileva Maric both score 105; Einstein is returned first.
		assertEquals(List.of("Mileva_Maric=105"), page(rs.next(1)));
		List<String> rest = new ArrayList<String>();
		List<String> next;
		while ((next = page(rs.next(1))) != null)
			rest.addAll(next);
		// Einstein doesn't appear a second time with the same score in later pages.
		assertEquals(false, rest.contains("Albert_Einstein=105"));
	}
}
