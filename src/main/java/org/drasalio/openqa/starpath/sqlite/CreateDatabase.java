/*
 * Creates, fills and queries an SQLite store of serialized Entity records with an FTS4 full-text
 * index. Callers open a connection with getNewConnection or getAsyncConnection, create a table
 * with createDB or createDBRankTable, and add rows with insertEntity or insertRankedEntity. Each
 * row holds the entity's bytes, its key sentences and a rank. createTableIndexes builds an
 * external-content index over ENTITY_TABLE, so it or rebuild must run after rows are inserted.
 * getEntities runs a MATCH query and turns each data blob back into an Entity, and size counts
 * ENTITY_TABLE rows.
 */
package org.drasalio.openqa.starpath.sqlite;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.drasalio.openqa.search.index.Entity;
import org.drasalio.openqa.search.index.EntitySerializationUtil;
import org.sqlite.SQLiteConfig;

public class CreateDatabase {

	/**
	 * Table name used by insertEntity; createDB, createTableIndexes and size spell the same name
	 * literally.
	 */
	private static final String ENTITY_TABLE = "ENTITY_TABLE";

	/**
	 * Relative path opened by getNewConnection(boolean), resolved against the working directory.
	 */
	public static final String ENTITY_FILE = "entities.idx";

	public static final String ENTITY_FILE_RANKED = "entities_ranked.idx";

	/**
	 * Opens the file read-write and creates ENTITY_TABLE; any failure, including a table that
	 * already exists, prints the trace and exits with status 1.
	 */
	public static void main(String args[]) {
		Connection conn = null;
		try {
			conn = getNewConnection("d:/entities_ranked.idx", false);
			createDB(conn);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Could not connect");
			System.exit(1);
		}

	}

	/**
	 * Turns off the rollback journal and fsync, which speeds up bulk writes but lets an
	 * interrupted write leave the file unrecoverable; it also sets the cache to 100 pages and the
	 * read-uncommitted flag.
	 */
	public static Connection getAsyncConnection(String filePath,
			boolean readOnly) throws Exception {
		// Loads the driver class so DriverManager can resolve the jdbc:sqlite URL.
		Class.forName("org.sqlite.JDBC");

		SQLiteConfig config = new SQLiteConfig();
		config.setJournalMode(SQLiteConfig.JournalMode.OFF);
		config.setSynchronous(SQLiteConfig.SynchronousMode.OFF);
		config.setCacheSize(100);
		config.setReadUncommited(true);
		config.setReadOnly(readOnly);
		Connection connection = DriverManager.getConnection("jdbc:sqlite:"
				+ filePath, config.toProperties());
		return connection;
	}

	public static Connection getNewConnection(boolean readOnly)
			throws Exception {
		Class.forName("org.sqlite.JDBC");

		SQLiteConfig config = new SQLiteConfig();
		if (readOnly)
			config.setReadOnly(true);
		String dbURL = ENTITY_FILE;
		Connection connection = DriverManager.getConnection("jdbc:sqlite:"
				+ dbURL, config.toProperties());
		return connection;
	}

	/**
	 * Has no IF NOT EXISTS, so calling it on a file that already has the table throws.
	 */
	public static void createDB(Connection connection) throws Exception {
		Statement statement = connection.createStatement();
		statement
				.executeUpdate("create table ENTITY_TABLE(label TEXT, resourceURI TEXT, keysentences TEXT,  data BLOB,  rank double)");
		statement.close();
	}

	public static void createDBRankTable(Connection connection)
			throws Exception {
		Statement statement = connection.createStatement();
		statement
				.executeUpdate("create table ENTITY_TABLE_RANK(label TEXT, resourceURI TEXT, keysentences TEXT,  data BLOB,  rank double)");
		statement.close();
	}

	/**
	 * Leaves label NULL; an SQLException is printed and swallowed, so a bulk loader keeps going
	 * with the next row.
	 */
	public static void insertEntity(Connection connection, String resourceURI,
			String keysentences, byte[] entity, double rank) throws Exception {
		PreparedStatement ps = null;
		try {
			String qs = "insert into " + ENTITY_TABLE
					+ "(resourceURI, keysentences, data, rank) values (?,?,?,?);";
			ps = connection.prepareStatement(qs);

			ps.setString(1, resourceURI);
			ps.setString(2, keysentences);
			ps.setBytes(3, entity);
			ps.setDouble(4, rank);
			ps.executeUpdate();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("Erro inserting entity:" + resourceURI);
		}
	}

	/**
	 * Same as insertEntity, but writes to ENTITY_TABLE_RANK.
	 */
	public static void insertRankedEntity(Connection connection,
			String resourceURI, String keysentences, byte[] entity, double rank)
			throws Exception {
		PreparedStatement ps = null;
		try {
			String qs = "insert into ENTITY_TABLE_RANK"
					+ "(resourceURI, keysentences, data, rank) values (?,?,?,?);";
			ps = connection.prepareStatement(qs);

			ps.setString(1, resourceURI);
			ps.setString(2, keysentences);
			ps.setBytes(3, entity);
			ps.setDouble(4, rank);
			ps.executeUpdate();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("Erro inserting entity:" + resourceURI);
		}
	}

	public static Connection getNewConnection(String filePath, boolean readOnly)
			throws Exception {

		Class.forName("org.sqlite.JDBC");

		SQLiteConfig config = new SQLiteConfig();
		if (readOnly)
			config.setReadOnly(true);
		Connection connection = DriverManager.getConnection("jdbc:sqlite:"
				+ filePath, config.toProperties());
		return connection;
	}

	/**
	 * content= makes the index read column values from ENTITY_TABLE instead of storing them, and
	 * notindexed keeps resourceURI retrievable but unsearchable, so only keysentences is
	 * tokenized.
	 */
	public static void createTableIndexes(Connection connection) {
		PreparedStatement ps = null;
		try {
			String qs = "CREATE VIRTUAL TABLE ENTITY_TABLE_INDX"
					+ " USING fts4(content=ENTITY_TABLE"
					+ ",resourceURI, keysentences, notindexed=resourceURI);";
			ps = connection.prepareStatement(qs);
			ps.executeUpdate();
			ps.close();

			// fill the full-text index from the content table
			ps = connection.prepareStatement("INSERT INTO ENTITY_TABLE_INDX"
					+ "(ENTITY_TABLE_INDX) VALUES('rebuild')");
			ps.executeUpdate();
			ps.close();

			// Index on rank so lookups or ordering by rank avoid a full scan.
			qs = "create index entity_rank on ENTITY_TABLE(rank);";
			ps = connection.prepareStatement(qs);
			ps.executeUpdate();
			ps.close();
		} catch (SQLException e) {
			System.out.println("Erro creating virtual table.");
			e.printStackTrace();
		}

	}

	/**
	 * Returns at most pageSize entities; on any error it returns those read so far, possibly none.
	 */
	public static List<Entity> getEntities(Connection connection,
			Integer pageSize, Integer currentOffset, WhereClauses whereClause) {

		List<Entity> entities = new ArrayList<Entity>();

		String queryPrefix = "Select data from ENTITY_TABLE_RANK_INDX"
				+ " WHERE keysentences MATCH ?";
		String filter = "";
		// A NOT clause is moved after the other part because FTS NOT is binary and cannot start a
		// query: property "NOT x" with subject "y" gives "y NOT x", otherwise "p s". If only one
		// part is non-null it is used alone.
		if (whereClause.getPropertyWhere() != null
				&& whereClause.getSubjectWhere() != null) {
			if (whereClause.getPropertyWhere().startsWith("NOT")
					|| whereClause.getPropertyWhere().startsWith(" NOT"))
				filter = whereClause.getSubjectWhere() + " "
						+ whereClause.getPropertyWhere();
			else
				filter = whereClause.getPropertyWhere() + " "
						+ whereClause.getSubjectWhere();
		} else if (whereClause.getSubjectWhere() != null)
			filter = whereClause.getSubjectWhere();
		else
			filter = whereClause.getPropertyWhere();

		// Paging example: pageSize 20 and currentOffset 40 return matches 41 to 60.
		String suffix = " limit " + pageSize + " OFFSET " + currentOffset;

		String query = queryPrefix + suffix;
		try (PreparedStatement ps = connection.prepareStatement(query)) {

			// The filter is bound as a single parameter, so FTS parses its operators while SQL
			// sees only a string.
			ps.setString(1, filter);
			ResultSet rs = ps.executeQuery();

			while (rs.next()) {

				byte[] entityBytes = rs.getBytes("data");
				Entity e = EntitySerializationUtil.read(entityBytes,
						Entity.class);
				entities.add(e);
				if (entities.size() == pageSize)
					break;
			}
			rs.close();

			return entities;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return entities;
	}

	/**
	 * Rebuilds ENTITY_TABLE_INDX from ENTITY_TABLE; an external-content index does not track later
	 * inserts, so call this after loading rows.
	 */
	public static void rebuild(Connection connection) {
		PreparedStatement ps = null;
		try {
			String qs = "INSERT INTO ENTITY_TABLE_INDX"
					+ "(ENTITY_TABLE_INDX) VALUES('rebuild');";
			ps = connection.prepareStatement(qs);
			ps.executeUpdate();
			ps.close();
		} catch (SQLException e) {
			System.out.println("Erro creating virtual table.");
			e.printStackTrace();
		}
	}

	public static Integer size(Connection liteConnection) throws Exception {

		Statement statement = liteConnection.createStatement();

		ResultSet rs = statement
				.executeQuery("Select count(*) as count from ENTITY_TABLE");

		Integer size = 0;
		// count(*) returns one row, so size stays 0 only when that row is missing.
		if (rs.next()) {
			size = Integer.valueOf(rs.getString("count"));
		}
		rs.close();

		statement.close();

		return size;
	}

}
