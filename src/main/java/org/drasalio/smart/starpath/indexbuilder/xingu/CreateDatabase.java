/*
 * Builds an SQLite entity store and reads it back. A table holds each resource URI, its key
 * sentences, a serialized data blob and a rank. An FTS4 table built over that table's content
 * makes the key sentences searchable by full text. Building it takes a fixed order: createDB, then
 * insertEntity for each row, then createTableIndexes, then rebuildFTSIndex before any keyword
 * query. getSCCs reads the rows back, matched by keywords or all of them. The connection factories
 * differ only in their settings and in which file they open.
 */
package org.drasalio.smart.starpath.indexbuilder.xingu;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.draravik.scc.dao.Instatiator;
import org.draravik.scc.dao.ResultSetIterable;
import org.draravik.scc.dao.ResultSetIterator;
import org.draravik.scc.dao.SCCReadDAO;
import org.draravik.utils.EntitySCCSerializationUtil;
import org.sqlite.SQLiteConfig;

public class CreateDatabase {

	public static final String ENTITY_TABLE = "ENTITY_TABLE";
	public static final String ENTITY_TABLE_FTS4 = "ENTITY_TABLE_FTS4";
	
	public static final String ENTITY_FILE = "entities.idx";
	public static final String ENTITY_FILE_RANKED = "entities_ranked.idx";
	
	/**
	 * Creates the empty entity table in a file at a fixed path and exits with status 1 if
	 * connecting or creating fails, which includes the table already existing, since createDB has
	 * no existence check.
	 */
	public static void main( String[] args) {
		
		Connection conn = null;
		try {
			
			conn = CreateDatabase.getNewConnection("d:/entities_ranked.idx", false);
			
			CreateDatabase.createDB(conn);
	
		}catch(Exception e ) {
			e.printStackTrace();
			System.out.println("Could not connect");
			System.exit(1);
		}
		
	}
	
	public static Connection getAsyncConnection(String filePath, boolean readOnly) throws Exception {
		
		 Class.forName("org.sqlite.JDBC");
		 
		 SQLiteConfig config = new SQLiteConfig();
	
		 // Journaling and synchronous writes are turned off, trading durability for write speed.
		 // The page cache is set to 100 and uncommitted reads are allowed.
		 config.setJournalMode(SQLiteConfig.JournalMode.OFF);
		 config.setSynchronous(SQLiteConfig.SynchronousMode.OFF);
		 
		 config.setCacheSize(100);
		 
		 config.setReadUncommited(true);
		  
		 config.setReadOnly(readOnly);
		 
		 Connection connection = DriverManager.getConnection( "jdbc:sqlite:"+filePath, config.toProperties());
		 
		 return connection;
	
	}
	
	/**
	 * Opens ENTITY_FILE by its relative name, so the file is resolved against the working
	 * directory.
	 */
	public static Connection getNewConnection(boolean readOnly) throws Exception {
		
		 Class.forName("org.sqlite.JDBC");
		 
		 SQLiteConfig config = new SQLiteConfig();
		 
		 if( readOnly ) config.setReadOnly(true);
		 
		 String dbURL = ENTITY_FILE;
		 
		 Connection connection = DriverManager.getConnection ( "jdbc:sqlite:"+dbURL, config.toProperties() );
		 
		 return connection;
	
	}
	
	public static void createDB(Connection connection) throws Exception {
		
		Statement statement = connection.createStatement();			
		// The id column is an INTEGER PRIMARY KEY and so aliases the rowid, which is what the FTS4
		// docid is later matched against.
		statement.executeUpdate("create table "+ENTITY_TABLE+"(id INTEGER PRIMARY KEY AUTOINCREMENT,resourceURI TEXT, keysentences TEXT,  data BLOB,  rank double)");
		statement.close();
		
	}

	/**
	 * The id is assigned automatically. An SQL error is printed and swallowed, so a bulk load
	 * carries on past a failed row.
	 */
	public static void insertEntity( Connection connection, String resourceURI, String keysentences, byte[] entity, double rank) throws Exception {

		PreparedStatement ps = null;

		try {
			
			String qs = "insert into "+ENTITY_TABLE+"(resourceURI, keysentences, data, rank) values (?,?,?,?);";
		
			ps = connection.prepareStatement(qs);
			
			ps.setString(1, resourceURI);
			
			ps.setString(2, keysentences);
			
			ps.setBytes(3, entity);
			
			ps.setDouble(4, rank);
			
			ps.executeUpdate();

			ps.close();
		}catch (SQLException e) {
			
			e.printStackTrace();
			System.out.println("Erro inserting entity:"+resourceURI);
			
		}
		
	}
	
	public static Connection getNewConnection( String filePath, boolean readOnly) throws Exception {
		
		 Class.forName("org.sqlite.JDBC");
		 
		 SQLiteConfig config = new SQLiteConfig();
		 
		 if( readOnly ) config.setReadOnly(true);
		 
		 Connection connection = DriverManager.getConnection ("jdbc:sqlite:"+filePath, config.toProperties());
		 
		 return connection;
	
	}
	
	public static void createTableIndexes( Connection connection ) {
		
		PreparedStatement ps = null;
		
		try {
			
			// content=ENTITY_TABLE makes an external-content FTS4 table that stores no copy of the
			// text and starts with an empty index. notindexed keeps resourceURI readable but not
			// searchable.
			String qs = "CREATE VIRTUAL TABLE "+ENTITY_TABLE_FTS4+" USING fts4(content=ENTITY_TABLE, resourceURI, keysentences, notindexed=resourceURI);";
			ps = connection.prepareStatement(qs);
			ps.executeUpdate();
			ps.close();
		
		}catch (SQLException e) {

			e.printStackTrace();
			
		}
		
	}
	
	public static void rebuildFTSIndex( Connection connection ) {

		PreparedStatement ps = null;
		
		try {
		
			// The special 'rebuild' insert fills the full-text index from the content table, so
			// rows added through insertEntity become searchable only after this runs.
			String q =  "INSERT INTO "+ENTITY_TABLE_FTS4+"("+ENTITY_TABLE_FTS4+") VALUES('rebuild');";
			ps = connection.prepareStatement(q);
			ps.executeUpdate();
			ps.close();
			
		}catch (SQLException e) {
			
			e.printStackTrace();
			
		}
	
	}
	
	/**
	 * Rows are read through the returned iterator. Each data blob is deserialized and its rank is
	 * stored as the DraraVik value. Null keywords select every row.
	 */
	public static org.draravik.scc.dao.ResultSet<SCC> getSCCs(String keywords, Connection connection) throws Exception {
		
		// The keywords go into the statement builder; null means no full-text join.
		GetSCCIterator getSCC  = new GetSCCIterator(keywords);
		
		SCCReadDAO<ResultSetIterator<SCC>, SCC> sccDAO = new SCCReadDAO<ResultSetIterator<SCC>, SCC>();
		
		 // Each row becomes an SCC wrapping the deserialized object, with the rank column copied
		 // in.
		 Instatiator<SCC> instantiator = new Instatiator<SCC>() {
			
			@Override
			public SCC instantiate(java.sql.ResultSet rs) throws Exception {
				
				byte[] sccBytes = rs.getBytes("data");
				org.draravik.scc.SCC scc = EntitySCCSerializationUtil.read(sccBytes);
			
				double draraVik = rs.getDouble("rank");
								
				SCC sccEx = new SCC(scc);
				sccEx.setDraraVik(draraVik);
				
				return sccEx;
			}
		};
			
		ResultSetIterator<SCC> it = sccDAO.get(getSCC, instantiator, connection);

		@SuppressWarnings("unchecked")
		ResultSetIterable<SCC> iterable = new ResultSetIterable<SCC>(it);
		
		@SuppressWarnings("unchecked")
		org.draravik.scc.dao.ResultSet<SCC> resultSet = new org.draravik.scc.dao.ResultSet<SCC>(iterable);
		
		return resultSet;
	
	}
	
	public static Integer size(Connection liteConnection) throws Exception {
		
		Statement statement = liteConnection.createStatement();
		
		java.sql.ResultSet rs = statement.executeQuery( "Select count(*) as count from "+ENTITY_TABLE );
		
		Integer size = 0;
		
		if( rs.next() ) {
			
			// The count comes back as text and is parsed; an empty result leaves the size at 0.
			size = Integer.valueOf( rs.getString("count") );
		
		}
		
		rs.close();
		statement.close();
		
		return size;
		
	}
	
}
