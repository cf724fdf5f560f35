/*
 * Reads ranking data for entities, properties and classes from SQLite tables in which every row is
 * scoped by a dblabel and a dbversion column. The static methods load the SQLite JDBC driver and
 * open connections, either to a classpath database or to a file path. The instance methods keep no
 * state of their own: each takes a connection owned by the caller, binds its arguments into a
 * prepared statement and turns rows into Entity, Property or org.draravik.Class objects, often
 * through an anonymous AbstractTrendsIterator whose next(ResultSet) maps a single row. The queries
 * are existence checks, single-URI fetches, paged substring searches, fetches by a list of URIs,
 * full-text searches against companion "_fts4" tables, and occurrence totals built on the same
 * full-text match.
 */
package org.draravik.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.draravik.Entity;
import org.draravik.Property;
import org.draravik.SortOption;
import org.draravik.utils.IteratorUtil;
import org.sqlite.SQLiteConfig;

public class TrendsDAO {

	public static final String TABLE_NAME = "trends";

	/**
	 * Table names are concatenated into the SQL text rather than bound as parameters. The
	 * full-text queries build the name of a companion table by appending "_fts4" to one of these
	 * names, so that table has to exist next to the base table.
	 */
	public static final String ENTITY_STATIC_RANK_TABLE = "subject_static_trends";
	public static final String SUBJECT_TEMPORAL_RANK_TABLE = "subject_temporal_trends";
	public static final String SUBJECT_TEMPORAL_REGIONAL_RANK_TABLE = "subject_temporal_regional_trends";
	public static final String PROPERTY_STATIC_RANK_TABLE = "predicate_static_trends";
	public static final String CLASS_STATIC_RANK_TABLE = "class_static_trends";

	public static final String DB_NAME = "trends.db";

	/**
	 * Column names that are read with getObject rather than getInt or getDouble, so a SQL NULL
	 * reaches the model object as null instead of being turned into 0.
	 */
	public static final String PAGE_RANK = "prank";
	public static final String DBIN_RANK = "dbinrank";
	public static final String DBOUT_RANK = "dboutrank";
	public static final String WIKIIN_RANK = "pageinrank";
	public static final String WIKIOUT_RANK = "pageoutrank";
	public static final String INSTANCES_RANK = "instances";

	public static final String STATIC_TYPE = "STATIC_TYPE";
	public static final String TEMPORAL_TYPE = "TEMPORAL_TYPE";

	/**
	 * Opens the database that sits on the classpath under "/" + DB_NAME. readOnly is passed to the
	 * driver through SQLiteConfig properties.
	 */
	public static Connection getNewConnection(boolean readOnly)
			throws Exception {
		// Loading the driver class by name registers it with DriverManager before the first
		// getConnection call.
		Class.forName("org.sqlite.JDBC");

		SQLiteConfig config = new SQLiteConfig();
		config.setReadOnly(readOnly);

		// Class.getResource returns null when the resource is absent, so a missing database
		// surfaces here as a NullPointerException rather than a SQLException. The URL path is used
		// directly as the SQLite file name.
		String file = TrendsDAO.class.getResource("/" + DB_NAME).getFile();
		Connection connection = DriverManager.getConnection("jdbc:sqlite:"
				+ file, config.toProperties());

		return connection;
	}

	/**
	 * Opens the file at filePath with no rollback journal and with synchronous mode off. SQLite
	 * then neither keeps undo data nor waits for the disk before a write returns. Reads may also
	 * see data that other connections have not yet committed.
	 */
	public static Connection getAsyncConnection(String filePath)
			throws Exception {
		Class.forName("org.sqlite.JDBC");

		SQLiteConfig config = new SQLiteConfig();
		config.setJournalMode(org.sqlite.SQLiteConfig.JournalMode.OFF);
		config.setSynchronous(org.sqlite.SQLiteConfig.SynchronousMode.OFF);
		config.setReadUncommited(true);

		Connection connection = DriverManager.getConnection("jdbc:sqlite:"
				+ filePath, config.toProperties());

		return connection;
	}

	/**
	 * Same as the classpath variant, except the caller supplies the database file path.
	 */
	public static Connection getNewConnection(String filePath, boolean readOnly)
			throws Exception {
		Class.forName("org.sqlite.JDBC");

		SQLiteConfig config = new SQLiteConfig();
		config.setReadOnly(readOnly);

		Connection connection = DriverManager.getConnection("jdbc:sqlite:"
				+ filePath, config.toProperties());

		return connection;
	}

	/**
	 * Runs an arbitrary query and prints each row on its own line as "column= value, " pairs.
	 * Values are read with getString, so SQL NULL prints as the text null.
	 */
	public void sysout(String query, Connection connection)
			throws SQLException {
		Statement statement = connection.createStatement();
		ResultSet rs = statement.executeQuery(query);
		ResultSetMetaData rsmd = rs.getMetaData();
		int columnsNumber = rsmd.getColumnCount();
		while (rs.next()) {
			for (int i = 1; i <= columnsNumber; i++) {
				System.out.print(rsmd.getColumnName(i) + "= "
						+ rs.getString(i) + ", ");

			}
			System.out.println("");
		}

	}

	/**
	 * Returns the live ResultSet over every row of the subject static table, ordered by
	 * resourceURI. The caller has to read it while the connection is open and close it when done.
	 */
	public ResultSet listAllSubjectStaticResources(Connection connection)
			throws SQLException {
		Statement createStatement = connection.createStatement();

		ResultSet rs = createStatement
				.executeQuery("Select *  from " + ENTITY_STATIC_RANK_TABLE
						+ " order by resourceURI ");

		return rs;
	}

	/**
	 * DISTINCT applies to the whole selected row, not only to resourceURI. A URI that appears with
	 * two different pageURI values therefore yields two rows. The open ResultSet is handed to the
	 * caller.
	 */
	public ResultSet listAllSubjectStaticPages(String database,
			String dbversion, Connection connection) throws SQLException {
		PreparedStatement statement = connection.prepareStatement("Select distinct(resourceURI), pageURI from "
				+ ENTITY_STATIC_RANK_TABLE
				+ " where dblabel=? and dbversion=?");

		statement.setString(1, database);
		statement.setString(2, dbversion);

		ResultSet rs = statement.executeQuery();

		return rs;
	}

	/**
	 * True when at least one row matches the URI, label and version. Only the first rs.next() is
	 * checked, so duplicate rows make no difference.
	 */
	public boolean existSubjectStaticRanks(String resourceURI,
			String database, String dbVersion, Connection connection)
			throws Exception {

		PreparedStatement statement = connection.prepareStatement("Select * from "
				+ ENTITY_STATIC_RANK_TABLE
				+ " where dblabel=? and resourceURI=? and dbversion=?");
		statement.setString(1, database);
		statement.setString(2, resourceURI);
		statement.setString(3, dbVersion);
		ResultSet rs = statement.executeQuery();

		boolean exist = rs.next();

		// Closing the statement also closes its ResultSet, which is why rs is not closed
		// separately.
		statement.close();

		return exist;
	}

	/**
	 * The temporal table is keyed by resourceURI and creation only, with no dblabel or dbversion.
	 */
	public boolean existSubjectTemporalRanks(String resourceURI,
			Date creation, Connection connection) throws Exception {

		PreparedStatement statement = connection.prepareStatement("Select * from "
				+ SUBJECT_TEMPORAL_RANK_TABLE
				+ " where resourceURI=? and creation=?");
		statement.setString(1, resourceURI);
		// The java.util.Date is converted through its millisecond value. A null creation throws a
		// NullPointerException here before the query runs.
		statement.setDate(2, new java.sql.Date(creation.getTime()));
		ResultSet rs = statement.executeQuery();

		boolean exist = rs.next();

		statement.close();

		return exist;
	}

	public boolean existPredicateStaticRanks(String resourceURI,
			String database, String dbVersion, Connection connection)
			throws Exception {

		PreparedStatement statement = connection.prepareStatement("Select * from "
				+ PROPERTY_STATIC_RANK_TABLE
				+ " where dblabel=? and resourceURI=? and dbversion=?");
		statement.setString(1, database);
		statement.setString(2, resourceURI);
		statement.setString(3, dbVersion);
		ResultSet rs = statement.executeQuery();

		boolean exist = rs.next();

		statement.close();

		return exist;
	}

	public boolean existClassStaticRanks(String resourceURI, String database,
			String dbVersion, Connection connection) throws Exception {

		PreparedStatement statement = connection.prepareStatement("Select * from "
				+ CLASS_STATIC_RANK_TABLE
				+ " where dblabel=? and resourceURI=? and dbversion=?");
		statement.setString(1, database);
		statement.setString(2, resourceURI);
		statement.setString(3, dbVersion);

		ResultSet rs = statement.executeQuery();

		boolean exist = rs.next();

		statement.close();

		return exist;
	}

	/**
	 * Returns the first row that matches the URI, label and version as an Entity, or null when
	 * there is none. The finally block closes the ResultSet and the statement on every path,
	 * including the early null return and any cast failure.
	 */
	public Entity getEntity(String database, String dbVersion, String resourceURI, Connection connection)
			throws SQLException {

		PreparedStatement statement = connection.prepareStatement("Select * from "
				+ ENTITY_STATIC_RANK_TABLE + " where  resourceURI=? and dblabel=? and dbversion=?");
		statement.setString(1, resourceURI);
		statement.setString(2, database);
		statement.setString(3, dbVersion);
		ResultSet rs = statement.executeQuery();

		try {

			if (!rs.next()) {
				return null;
			}

			String label = rs.getString("label");
			// The resourceURI parameter is overwritten with the stored value, so the Entity
			// carries the URI as it appears in the database.
			resourceURI = rs.getString("resourceURI");
			String pageURI = rs.getString("pageURI");
			// These casts expect the driver to return Integer and Double objects for the rank
			// columns. Any other runtime type throws ClassCastException, which the finally block
			// still cleans up after.
			Integer dbinrank = (Integer) rs.getObject(DBIN_RANK);
			Integer dboutrank = (Integer) rs.getObject(DBOUT_RANK);
			Integer pageinrank = (Integer) rs.getObject(WIKIIN_RANK);
			Integer pageoutrank = (Integer) rs.getObject(WIKIOUT_RANK);
			Double dbRank = (Double) rs.getObject(PAGE_RANK);

			Entity entity = new Entity();
			entity.setResourceInDegree(dbinrank);
			entity.setResourceOutDegree(dboutrank);
			entity.setLabel(label);
			entity.setURI(resourceURI);
			entity.setPage(pageURI);
			entity.setPageInDegree(pageinrank);
			entity.setPageOutDegree(pageoutrank);
			entity.setDatabaseRank(dbRank);

			return entity;

		} finally {
			if (rs != null && !rs.isClosed()) {
				rs.close();
			}

			if (statement != null && !statement.isClosed()) {
				statement.close();
			}
		}
	}

	/**
	 * Class counterpart of getEntity. Class rows hold only label, resourceURI and the instances
	 * count. It returns null when no row matches and closes its resources in finally.
	 */
	public org.draravik.Class getClass(String database, String dbVersion, String resourceURI, Connection connection) throws SQLException {

		PreparedStatement statement = connection.prepareStatement("Select * from "
				+ CLASS_STATIC_RANK_TABLE + " where  resourceURI=? and dblabel=? and dbversion=?");
		statement.setString(1, resourceURI);
		statement.setString(2, database);
		statement.setString(3, dbVersion);
		ResultSet rs = statement.executeQuery();

		try {

			if (!rs.next()) {
				return null;
			}

			String label = rs.getString("label");
			resourceURI = rs.getString("resourceURI");
			Integer instances = (Integer) rs.getObject(INSTANCES_RANK);

			org.draravik.Class clazz = new org.draravik.Class();
			clazz.setLabel(label);
			clazz.setURI(resourceURI);
			clazz.setInstances(instances);


			return clazz;

		} finally {
			if (rs != null && !rs.isClosed()) {
				rs.close();
			}

			if (statement != null && !statement.isClosed()) {
				statement.close();
			}
		}
	}

	/**
	 * Property counterpart of getEntity, reading the same label, resourceURI and instances columns
	 * from the predicate table. It returns null when no row matches.
	 */
	public Property getProperty(String database, String dbVersion, String resourceURI, Connection connection) throws SQLException {

		PreparedStatement statement = connection.prepareStatement("Select * from "
				+  PROPERTY_STATIC_RANK_TABLE + " where  resourceURI=? and dblabel=? and dbversion=?");
		statement.setString(1, resourceURI);
		statement.setString(2, database);
		statement.setString(3, dbVersion);
		ResultSet rs = statement.executeQuery();

		try {

			if (!rs.next()) {
				return null;
			}

			String label = rs.getString("label");
			resourceURI = rs.getString("resourceURI");
			Integer instances = (Integer) rs.getObject(INSTANCES_RANK);

			Property predicate = new Property();
			predicate.setLabel(label);
			predicate.setURI(resourceURI);
			predicate.setInstances(instances);


			return predicate;

		} finally {
			if (rs != null && !rs.isClosed()) {
				rs.close();
			}

			if (statement != null && !statement.isClosed()) {
				statement.close();
			}
		}
	}

	/**
	 * One page of entities whose label or URI contains filter. The SQL returned by
	 * sortOption.toQuery() is inserted as text between the WHERE clause and LIMIT. first is a row
	 * offset, not a page number: first=40 with pageSize=20 returns rows 41 to 60 of the sorted
	 * result.
	 */
	public List<Entity> getEntities(String filter, int first, int pageSize, String database, String dbVersion
			, SortOption sortOption, Connection connection) throws Exception {

		PreparedStatement statement = connection
				.prepareStatement("Select * from "
						+ ENTITY_STATIC_RANK_TABLE
						+ " where  (label LIKE ? or resourceURI LIKE  ?) and " +
						"dblabel=? and dbversion=? " + sortOption
						.toQuery()
						+ " limit ? offset ? ");
		// The filter is wrapped in % on both sides, and any % or _ inside it keeps its LIKE
		// meaning. An empty filter gives "%%", which matches every non-null label or URI. A null
		// filter becomes the literal text "%null%".
		statement.setString(1, "%" + filter + "%");
		statement.setString(2, "%" + filter + "%");
		statement.setString(3, database);
		statement.setString(4, dbVersion);
		// Parameter order follows the SQL: LIMIT takes pageSize (index 5) and OFFSET takes first
		// (index 6).
		statement.setInt(5, pageSize);
		statement.setInt(6, first);

		// The anonymous iterator supplies only the row-to-Entity mapping. IteratorUtil.toList then
		// collects the mapped rows into the returned list.
		Iterator<Entity> entityIt = new AbstractTrendsIterator<Entity>(statement) {

			@Override
			public Entity next(ResultSet rs) throws Exception {
				String label = rs.getString("label");
				String resourceURI = rs.getString("resourceURI");
				String pageURI = rs.getString("pageURI");
				Integer dbinrank = (Integer) rs.getObject(DBIN_RANK);
				Integer dboutrank = (Integer) rs.getObject(DBOUT_RANK);
				Integer pageinrank = (Integer) rs.getObject(WIKIIN_RANK);
				Integer pageoutrank = (Integer) rs.getObject(WIKIOUT_RANK);
				Double dbRank = (Double) rs.getObject(PAGE_RANK);

				Entity entity = new Entity();
				entity.setResourceInDegree(dbinrank);
				entity.setResourceOutDegree(dboutrank);
				entity.setLabel(label);
				entity.setURI(resourceURI);
				entity.setPage(pageURI);
				entity.setPageInDegree(pageinrank);
				entity.setPageOutDegree(pageoutrank);
				entity.setDatabaseRank(dbRank);

				return entity;
			}
		};

		return IteratorUtil.toList(entityIt);
	}

	/**
	 * Full-text search: the inner query matches terms against the companion "_fts4" table using
	 * SQLite MATCH syntax and yields resourceURIs. The outer query then keeps only rows with the
	 * requested label and version. There is no ORDER BY, so the order of results is not defined by
	 * this SQL.
	 */
	public Iterable<Entity> listEntitiesWithTerms(String terms, String database, String dbVersion, Connection
            connection) throws
			Exception {
		PreparedStatement statement = connection.prepareStatement("Select * from "
                + ENTITY_STATIC_RANK_TABLE + " where  resourceURI in (Select resourceURI from " + ENTITY_STATIC_RANK_TABLE
                + "_fts4" + " where " + ENTITY_STATIC_RANK_TABLE +
						"_fts4" + " MATCH ?) and " +
                        "dblabel=? and dbversion=? ");
		statement.setString(1, terms);
		statement.setString(2, database);
		statement.setString(3, dbVersion);


		Iterator<Entity> entityIt = new AbstractTrendsIterator<Entity>(statement) {

			@Override
			public Entity next(ResultSet rs) throws Exception {
				String label = rs.getString("label");
				String resourceURI = rs.getString("resourceURI");
				String pageURI = rs.getString("pageURI");
				Integer dbinrank = (Integer) rs.getObject(DBIN_RANK);
				Integer dboutrank = (Integer) rs.getObject(DBOUT_RANK);
				Integer pageinrank = (Integer) rs.getObject(WIKIIN_RANK);
				Integer pageoutrank = (Integer) rs.getObject(WIKIOUT_RANK);
				Double dbRank = (Double) rs.getObject(PAGE_RANK);

				Entity entity = new Entity();
				entity.setResourceInDegree(dbinrank);
				entity.setResourceOutDegree(dboutrank);
				entity.setLabel(label);
				entity.setURI(resourceURI);
				entity.setPage(pageURI);
				entity.setPageInDegree(pageinrank);
				entity.setPageOutDegree(pageoutrank);
				entity.setDatabaseRank(dbRank);

				return entity;
			}
		};

		return IteratorUtil.toList(entityIt);
	}

	/**
	 * The count uses the same substring match, dblabel and dbversion as the paged lookups, on
	 * whichever table is named. table is pasted into the SQL, not bound.
	 */
	public int getRowNumber(String filter, String table, String database, String version,
			Connection connection) throws SQLException {
		PreparedStatement statement = connection.prepareStatement("Select count(*) from "
				+ table + " where (label like ? or resourceURI like ?) and dblabel=? and dbversion=?");
		statement.setString(1, "%" + filter + "%");
		statement.setString(2, "%" + filter + "%");
		statement.setString(3, database);
		statement.setString(4, version);

		ResultSet rs = statement.executeQuery();

		// count(*) always produces one row, so a search with no hits returns 0 from getInt.
		if (rs.next()) {
			return rs.getInt(1);
		}

		return 0;
	}

	/**
	 * Paged property search with the same bindings as the entity version: filter twice as a
	 * substring, then label, version, pageSize and first. Each row is mapped to a Property
	 * carrying only label, URI and instances.
	 */
	public List<Property> getProperties(String filter, int first, int pageSize, String database, String dbVersion,
			SortOption sortOption, Connection connection) throws SQLException {
		PreparedStatement statement = connection.prepareStatement("Select * from "
				+ PROPERTY_STATIC_RANK_TABLE + " where  (label like ?"
				+ " or resourceURI like ?) and " +
                "dblabel=? and dbversion=? " + sortOption.toQuery()
				+ " limit ? offset ? ");

		statement.setString(1, "%" + filter + "%");
		statement.setString(2, "%" + filter + "%");
		statement.setString(3, database);
		statement.setString(4, dbVersion);
		statement.setInt(5, pageSize);
		statement.setInt(6, first);

		Iterator<Property> propertyIt = new AbstractTrendsIterator<Property>(statement) {

			@Override
			public Property next(ResultSet rs) throws Exception {
                String label = rs.getString("label");
                String resourceURI = rs.getString("resourceURI");
                Integer instances = (Integer) rs.getObject(INSTANCES_RANK);

                Property property = new Property();
				property.setLabel(label);
				property.setURI(resourceURI);
				property.setInstances(instances);

				return property;
			}
		};

        return IteratorUtil.toList(propertyIt);
    }

    /**
     * Paged class search. It is identical in binding and sort handling to getProperties but reads
     * the class static table.
     */
    public List<org.draravik.Class> getClasses(String stringFilter, int first, int pageSize, String database,
											   String dbVersion, SortOption sortOption, Connection connection)
            throws SQLException {
        PreparedStatement statement = connection.prepareStatement("Select * from "
                + CLASS_STATIC_RANK_TABLE + " where  (label like ?"
                + " or resourceURI like ?) and " + "dblabel=? and dbversion=? "
                + sortOption.toQuery() + " limit ? offset ? ");

        statement.setString(1, "%" + stringFilter + "%");
        statement.setString(2, "%" + stringFilter + "%");
        statement.setString(3, database);
        statement.setString(4, dbVersion);
        statement.setInt(5, pageSize);
        statement.setInt(6, first);

        Iterator<org.draravik.Class> entityIt = new AbstractTrendsIterator<org.draravik.Class>(statement) {

            @Override
            public org.draravik.Class next(ResultSet rs) throws Exception {
                String label = rs.getString("label");
                String resourceURI = rs.getString("resourceURI");
                Integer instances = (Integer) rs.getObject(INSTANCES_RANK);

                org.draravik.Class clazz = new org.draravik.Class();
                clazz.setLabel(label);
                clazz.setURI(resourceURI);
                clazz.setInstances(instances);

                return clazz;
            }
        };

        return IteratorUtil.toList(entityIt);
    }

	/**
	 * DISTINCT covers the (resourceURI, pageURI) pair. The open ResultSet is returned for the
	 * caller to consume and close.
	 */
	public ResultSet listAllPredicateStaticResources(Connection connection,
			String database, String dbversion) throws SQLException {
		PreparedStatement statement = connection
				.prepareStatement("Select distinct(resourceURI), pageURI from "
						+ PROPERTY_STATIC_RANK_TABLE
						+ " where dblabel=? and dbversion=?");
		statement.setString(1, database);
		statement.setString(2, dbversion);
		ResultSet rs = statement.executeQuery();

		return rs;
	}

	/**
	 * Fetches the entities whose URIs are listed, limited to one label and version. URIs that are
	 * not found are simply absent from the list, and there is no ORDER BY, so the order of the
	 * result is not tied to the array order.
	 */
	public List<Entity> getEntities(String database, String dbVersion, String[] entitiesURIs, Connection connection)
			throws SQLException {

		String queryPar1 = "Select * from " + ENTITY_STATIC_RANK_TABLE + " where  resourceURI in (";
		// Builds one placeholder per URI. For three URIs, "?,?,?," is trimmed to "?,?,?". With an
		// empty array there is no trailing comma to drop, so the trim removes the opening
		// parenthesis and preparing the statement fails.
		queryPar1 += StringUtils.repeat("?,", entitiesURIs.length);
		queryPar1 = queryPar1.substring(0, queryPar1.length() - 1);
		queryPar1 += ") and dblabel=? and dbversion=?";

        PreparedStatement statement = connection.prepareStatement(queryPar1);
		// JDBC indexes start at 1, so URI i-1 goes to parameter i. The label and version then take
		// the next two indexes: 4 and 5 for three URIs.
		for (int i = 1; i < entitiesURIs.length + 1; i++) {
			statement.setString(i, entitiesURIs[i - 1]);
		}

		statement.setString(entitiesURIs.length + 1, database);
		statement.setString(entitiesURIs.length + 2, dbVersion);

		Iterator<Entity> entityIt = new AbstractTrendsIterator<Entity>(
				statement) {

			@Override
			public Entity next(ResultSet rs) throws Exception {

				Entity entity = null;
				String label = rs.getString("label");
				String resourceURI = rs.getString("resourceURI");
				String pageURI = rs.getString("pageURI");
				Integer dbinrank = (Integer) rs.getObject(DBIN_RANK);
				Integer dboutrank = (Integer) rs.getObject(DBOUT_RANK);
				Integer pageinrank = (Integer) rs.getObject(WIKIIN_RANK);
				Integer pageoutrank = (Integer) rs.getObject(WIKIOUT_RANK);
				Double dbRank = (Double) rs.getObject(PAGE_RANK);

				entity = new Entity();
				entity.setResourceInDegree(dbinrank);
				entity.setResourceOutDegree(dboutrank);
				entity.setLabel(label);
				entity.setURI(resourceURI);
				entity.setPage(pageURI);
				entity.setPageInDegree(pageinrank);
				entity.setPageOutDegree(pageoutrank);
				entity.setDatabaseRank(dbRank);

				return entity;
			}
		};

		return IteratorUtil.toList(entityIt);
	}

	/**
	 * Same placeholder construction and binding as the URI-list entity fetch, against the
	 * predicate table and mapping to Property. It needs at least one URI.
	 */
	public List<Property> getProperties(String knowladgebase,
			String dbVersion, String[] propertiesURIs, Connection connection)
			throws SQLException {
		String queryPar1 = "Select * from " + PROPERTY_STATIC_RANK_TABLE + " where  resourceURI in (";
		queryPar1 += StringUtils.repeat("?,", propertiesURIs.length);
		queryPar1 = queryPar1.substring(0, queryPar1.length() - 1);
		queryPar1 += ") and dblabel=? and dbversion=?";

		PreparedStatement statement = connection.prepareStatement(queryPar1);
		for (int i = 1; i < propertiesURIs.length + 1; i++) {
			statement.setString(i, propertiesURIs[i - 1]);
		}

		statement.setString(propertiesURIs.length + 1, knowladgebase);
		statement.setString(propertiesURIs.length + 2, dbVersion);

		Iterator<Property> entityIt = new AbstractTrendsIterator<Property>(
				statement) {

			@Override
			public Property next(ResultSet rs) throws Exception {

				String label = rs.getString("label");
				String resourceURI = rs.getString("resourceURI");
				Integer instances = (Integer) rs.getObject(INSTANCES_RANK);

				Property predicate = new Property();
				predicate.setLabel(label);
				predicate.setURI(resourceURI);
				predicate.setInstances(instances);

				return predicate;
			}
		};

		return IteratorUtil.toList(entityIt);
	}

	/**
	 * URI-list fetch for classes. With two URIs the SQL ends "in (?,?) and dblabel=? and
	 * dbversion=?", and knowladgebase and dbVersion bind to indexes 3 and 4.
	 */
	public List<org.draravik.Class> getClasses(String knowladgebase,
			String dbVersion, String[] classesURIs, Connection connection)
			throws Exception {
		String queryPar1 = "Select * from " + CLASS_STATIC_RANK_TABLE + " where  resourceURI in (";
		queryPar1 += StringUtils.repeat("?,", classesURIs.length);
		queryPar1 = queryPar1.substring(0, queryPar1.length() - 1);
		queryPar1 += ") and dblabel=? and dbversion=?";
		PreparedStatement statement = connection.prepareStatement(queryPar1);

		for (int i = 1; i < classesURIs.length + 1; i++) {
			statement.setString(i, classesURIs[i - 1]);
		}

		statement.setString(classesURIs.length + 1, knowladgebase);
		statement.setString(classesURIs.length + 2, dbVersion);

		Iterator<org.draravik.Class> entityIt = new AbstractTrendsIterator<org.draravik.Class>(
				statement) {

			@Override
			public org.draravik.Class next(ResultSet rs) throws Exception {
				String label = rs.getString("label");
				String resourceURI = rs.getString("resourceURI");
				Integer instances = (Integer) rs.getObject(INSTANCES_RANK);

				org.draravik.Class clazz = new org.draravik.Class();
				clazz.setLabel(label);
				clazz.setURI(resourceURI);
				clazz.setInstances(instances);

				return clazz;
			}
		};

		return IteratorUtil.toList(entityIt);
	}

	/**
	 * Class full-text search. Unlike the entity version, it wraps the iterator in a TrendsIterable
	 * instead of collecting it with IteratorUtil.toList.
	 */
	public Iterable<org.draravik.Class> listClassesWithTerms(String stringTerms, String knowladgebase, String dbVersion,
                                                             Connection connection) throws Exception {
        PreparedStatement statement = connection.prepareStatement("Select * from "
                + CLASS_STATIC_RANK_TABLE + " where  resourceURI in (Select resourceURI from " + CLASS_STATIC_RANK_TABLE
                + "_fts4" + " where " + CLASS_STATIC_RANK_TABLE + "_fts4"
                + " MATCH ?) and dblabel=? and dbversion=? ");
        statement.setString(1, stringTerms);
        statement.setString(2, knowladgebase);
        statement.setString(3, dbVersion);

        Iterator<org.draravik.Class> classIt = new AbstractTrendsIterator<org.draravik.Class>(
				statement) {

			@Override
            public org.draravik.Class next(ResultSet rs) throws Exception {

                String label = rs.getString("label");
                String resourceURI = rs.getString("resourceURI");
                Integer instances = (Integer) rs.getObject(INSTANCES_RANK);

                org.draravik.Class clazz = new org.draravik.Class();
                clazz.setLabel(label);
                clazz.setURI(resourceURI);
                clazz.setInstances(instances);

                return clazz;
            }
        };

		return new TrendsIterable<>(classIt);
	}

	/**
	 * Property full-text search. The result is wrapped in a TrendsIterable in the same way as the
	 * class search.
	 */
	public Iterable<Property> listPropertiesWithTerms(String stringTerms, String knowladgebase,
                                                       String dbVersion, Connection connection) throws Exception {
		PreparedStatement statement = connection.prepareStatement("Select * from "
				+ PROPERTY_STATIC_RANK_TABLE + " where  resourceURI in (Select resourceURI from "
				+ PROPERTY_STATIC_RANK_TABLE + "_fts4" + " where " + PROPERTY_STATIC_RANK_TABLE
				+ "_fts4" + " MATCH ?) and "
								+ "dblabel=? and dbversion=? ");
		statement.setString(1, stringTerms);
		statement.setString(2, knowladgebase);
		statement.setString(3, dbVersion);

		Iterator<Property> classIt = new AbstractTrendsIterator<Property>(
				statement) {

			@Override
			public Property next(ResultSet rs) throws Exception {

				String label = rs.getString("label");
				String resourceURI = rs.getString("resourceURI");
				Integer instances = (Integer) rs.getObject(INSTANCES_RANK);

				Property predicate = new Property();
				predicate.setLabel(label);
				predicate.setURI(resourceURI);
				predicate.setInstances(instances);

				return predicate;
			}
		};

		return new TrendsIterable<>(classIt);
	}

	/**
	 * Class and property totals sum the instances column of the matching rows (countInstances
	 * true), while the entity total counts matching rows (false).
	 */
	public Integer getClassTermOccurrences(String terms, String knowledgebase, String dbVersion, Connection connection)
			throws Exception {
		return getTermOccurrences(CLASS_STATIC_RANK_TABLE, terms, knowledgebase, dbVersion, true, connection);
	}

	public Integer getEntityTermOccurrences(String terms, String knowladgebase, String dbVersion, Connection
            connection) throws Exception {
		return getTermOccurrences(ENTITY_STATIC_RANK_TABLE, terms, knowladgebase, dbVersion, false, connection);
	}

	public Integer getPropertyTermOccurrences(String terms, String knowladgebase, String dbVersion, Connection
            connection) throws Exception {
		return getTermOccurrences(PROPERTY_STATIC_RANK_TABLE, terms, knowladgebase, dbVersion, true, connection);
	}

	/**
	 * Total occurrences for terms across all three kinds. This runs three separate queries and
	 * adds the results: for example, a property sum of 12, a class sum of 30 and an entity count
	 * of 5 give 47.
	 */
	public Integer getTermOccurrences(String terms, String knowladgebase, String dbVersion, Connection connection)
			throws Exception {

		return getPropertyTermOccurrences(terms, knowladgebase, dbVersion, connection)
				+ getClassTermOccurrences(terms, knowladgebase, dbVersion, connection)
				+ getEntityTermOccurrences(terms, knowladgebase, dbVersion, connection);
	}

	/**
	 * The private overload takes the table name first. It is concatenated into the SQL both as the
	 * base table and, with "_fts4" appended, as the full-text table.
	 */
	private Integer getTermOccurrences(String table, String terms, String knowladgebase, String dbVersion, boolean countInstances,
                                               Connection connection) throws Exception {

		// With countInstances the select becomes "(sum(instances)) as occurrence".
		// Without it, the select is a plain row count.
		String query = "Select (count(resourceURI)";

        if (countInstances) {
            query = "Select (sum(" + INSTANCES_RANK + ")";
        }

        // The rows are restricted by the full-text match on terms and by label and version. The
        // aggregate is aliased as occurrence so the iterator can read it by name.
        query += ") as occurrence from " + table + " where " +
                " resourceURI in (" + "Select resourceURI from " + table + "_fts4" +
                " where " + table + "_fts4" + " match ?" +
                ") and dblabel=? and dbversion=?";

        PreparedStatement statement = connection.prepareStatement(query);
        statement.setString(1, terms);
        statement.setString(2, knowladgebase);
        statement.setString(3, dbVersion);

        Iterator<Integer> it = new AbstractTrendsIterator<Integer>(statement) {

			@Override
			public Integer next(ResultSet rs) throws Exception {

                // When no row matches, sum yields SQL NULL, and getInt turns that into 0. The
                // count variant yields 0 directly.
                int occurrence = rs.getInt("occurrence");

                return occurrence;
            }
        };

        // An aggregate query without GROUP BY always returns exactly one row, so a single next()
        // reads the total without calling hasNext first.
        return it.next();
    }
}
