/*
 * Creates a PostgreSQL users table from main, and offers static helpers that write entity,
 * property, triple, label and sentence rows through a connection the caller owns, then read them
 * back as QueryParam lists or as deserialized Entity objects. Each insert helper prepares one
 * parameterized insert and executes it; on SQLException it prints the stack trace and a message
 * instead of rethrowing, so callers get no failure signal. The term lookups join the terms with "
 * | " into one to_tsquery OR-expression, bind it to both CTEs and map each row to a QueryParam; on
 * any exception they return whatever rows were mapped so far. Entities round-trip as bytes:
 * insertEntity stores the bytes, and getEntity and getEntities decode them with
 * EntitySerializationUtil.
 */
package prg.aksw.openqa.starpath.postgis;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.drasalio.openqa.nlp.text.TextNLP2;
import org.drasalio.openqa.search.index.Entity;
import org.drasalio.openqa.search.index.EntitySerializationUtil;
import org.drasalio.openqa.set.permutation.QueryParam;
import org.drasalio.openqa.starpath.sqlite.WhereClauses;

/**
 * Simple program to interact with the Postgres
 */
public class CreateDatabase {

	/**
	 * This is the main method. It creates the users table
	 * if it does not exist yet.
	 * @param args This is not used.
	 */
	public static void main(String[] args) {
		Connection conn = null;

		Statement st = null;

		try {
			// Register the JDBC driver for PostgreSQL.
			Class.forName("org.postgresql.Driver");
			System.out.println("connect");

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			System.out.println("Could not find the JDBC driver!");
			// Exits with status 1 so the connection step never runs without a loaded driver.
			System.exit(1);

		}
		try {

			// The URL form jdbc:postgresql:name connects to database knowledge_test on the
			// driver's default local host and port, as user postgres.
			conn = DriverManager.getConnection("jdbc:postgresql:knowledge_test", "postgres", "YOUR_DB_PASSWORD");
			st = conn.createStatement();
			// IF NOT EXISTS lets the program run again without error, leaving an existing users
			// table and its rows alone; SERIAL auto-generates user_id, and the UNIQUE constraint
			// rejects a second row with the same username when it is inserted.
			String qs = "CREATE TABLE IF NOT EXISTS users(" + "user_id SERIAL NOT NULL PRIMARY KEY,"
					+ "username varchar(225) NOT NULL UNIQUE," + "password varchar(225)," + "islogged varchar(10))";
			st.executeUpdate(qs);
			System.out.println("connect");
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("Could not connect");
			// Exits with status 1 if either the connection or the CREATE TABLE statement fails.
			System.exit(1);
		}

	}

	/**
	 * Writes one (doc_id, property, word) row to the doc table. doc is a boxed Long that setLong
	 * unboxes, so a null doc throws NullPointerException, which the SQLException handler does not
	 * catch.
	 */
	public static void insert(Connection connection, Long doc, String field, String word) {

		PreparedStatement ps = null;

		try {

			String qs = "insert into doc (doc_id,property,word) values (?, ?, ?);";
			ps = connection.prepareStatement(qs);
			ps.setLong(1, doc);
			ps.setString(2, field);
			ps.setString(3, word);

			ps.executeUpdate();

			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("Erro inserting doc:" + doc + " field:" + field + " word:" + word);
		}
	}

	/**
	 * Same row shape as insert, written to entity_property_object; a null doc again fails with an
	 * uncaught NullPointerException on unboxing.
	 */
	public static void insertPropertyObject(Connection connection, Long doc, String field, String word) {

		PreparedStatement ps = null;

		try {

			String qs = "insert into entity_property_object (doc_id,property,word) values (?, ?, ?);";
			ps = connection.prepareStatement(qs);
			ps.setLong(1, doc);
			ps.setString(2, field);
			ps.setString(3, word);

			ps.executeUpdate();

			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("Erro inserting doc:" + doc + " field:" + field + " word:" + word);
		}
	}

	/**
	 * Writes one subject–property–object row to entity_triple under entity_id doc; doc is unboxed
	 * here as well.
	 */
	public static void insertTriple(Connection connection, Long doc, String subject, String property, String object) {

		PreparedStatement ps = null;

		try {

			String qs = "insert into entity_triple(entity_id, subject, property, obj) values (?, ?, ?, ?);";
			ps = connection.prepareStatement(qs);
			ps.setLong(1, doc);
			ps.setString(2, subject);
			ps.setString(3, property);
			ps.setString(4, object);

			ps.executeUpdate();

			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("Erro inserting doc:" + doc + " subject:" + subject + " property:" + property);
		}
	}

	/**
	 * Writes a property row keyed by property_id; listProperties, listPropertyTerms and
	 * listPropertyObjects search this table through its word_tsvector column.
	 */
	public static void insertProperty(Connection connection, Long id, String word, String uri) {

		PreparedStatement ps = null;

		try {

			String qs = "insert into property (property_id, word, uri) values (?, ?, ?);";
			ps = connection.prepareStatement(qs);
			ps.setLong(1, id);
			ps.setString(2, word);
			ps.setString(3, uri);

			ps.executeUpdate();

			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("Erro inserting property:" + id + " word:" + word + " uri:" + uri);
		}
	}

	/**
	 * Records that an entity has a property URI; entityID is a primitive long, so null is not a
	 * concern here.
	 */
	public static void insertEntityProperty(Connection connection, long entityID, String pURI) {
		PreparedStatement ps = null;

		try {

			String qs = "insert into entity_prop(entity_id, property_uri) values (?,?)";
			ps = connection.prepareStatement(qs);
			ps.setLong(1, entityID);
			ps.setString(2, pURI);

			ps.executeUpdate();

			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("Erro inserting entity:" + entityID + " property:" + pURI);
		}

	}

	/**
	 * Records an entity–property–object URI combination in entity_prop_object.
	 */
	public static void insertEntityPropertyObject(Connection connection, long entityID, String pURI, String oURI) {
		PreparedStatement ps = null;

		try {

			String qs = "insert into entity_prop_object(entity_id, property_uri, object_uri) values (?,?,?)";
			ps = connection.prepareStatement(qs);
			ps.setLong(1, entityID);
			ps.setString(2, pURI);
			ps.setString(3, oURI);

			ps.executeUpdate();

			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("Erro inserting entity:" + entityID + " property:" + pURI + " object:" + oURI);
		}

	}

	/**
	 * Unlike the other inserts, the finally block closes ps if it is still open, which covers the
	 * path where executeUpdate throws after prepareStatement succeeded.
	 */
	public static void insertEntitySentences(Connection connection, long entityID, String sentence) {
		PreparedStatement ps = null;

		try {

			String qs = "insert into entity_sentences(entity_id, sentence) values (?,?)";
			ps = connection.prepareStatement(qs);
			ps.setLong(1, entityID);
			ps.setString(2, sentence);

			ps.executeUpdate();

			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("Erro inserting entity:" + entityID);
		}finally {
			try {
				if(ps != null && !ps.isClosed())
					ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The parameters map to columns by position, not by name: pValue goes to subject, oValue to
	 * property and wValue to word.
	 */
	public static void insertEntityPropertyObjectWord(Connection connection, long entityID, String pValue,
			String oValue, String wValue) {
		PreparedStatement ps = null;

		try {

			String qs = "insert into entity_prop_object_word(entity_id, subject, property, word) values (?,?,?,?)";
			ps = connection.prepareStatement(qs);
			ps.setLong(1, entityID);
			ps.setString(2, pValue);
			ps.setString(3, oValue);
			ps.setString(4, wValue);

			ps.executeUpdate();

			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("Erro inserting entity:" + entityID + " property:" + wValue + " object:" + wValue);
		}

	}
	
	/**
	 * entity holds the serialized Entity bytes that getEntity and getEntities later decode, and
	 * rank is stored as a double next to the entity's URI.
	 */
	public static void insertEntity(Connection conn, long docID, String sURI, byte[] entity, double rank) {

		PreparedStatement ps = null;

		try {

			String qs = "insert into entity(entity_id, uri, entity, rank) values (?,?,?,?);";
			ps = conn.prepareStatement(qs);
			ps.setLong(1, docID);
			ps.setString(2, sURI);
			ps.setBytes(3, entity);
			ps.setDouble(4,rank);

			ps.executeUpdate();

			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("Erro inserting subject:" + sURI);
		}

	}
	
	/**
	 * Widens the int id to long for the query and decodes only the first matching row. It returns
	 * null when no row matches or when any exception is raised, whether by the query or by
	 * deserialization.
	 */
	public static Entity getEntity(Connection conn, int entityID) {
		String qs = "Select * from entity where entity_id = ?";
		Entity e = null;
		try {
			PreparedStatement ps = conn.prepareStatement(qs);
			ps.setLong(1, entityID);
			ResultSet rs = ps.executeQuery();
			if(rs.next()) {
				byte[] entity = rs.getBytes("entity");
				e = EntitySerializationUtil.read(entity, Entity.class);
			}
				
		}catch (Exception e1) {
			e1.printStackTrace();
		}
		return e;
	}
	
	public static void insertEntityLabel(Connection conn, long entityID, String subjectTerm) {
		PreparedStatement ps = null;

		try {

			String qs = "insert into entity_label(entity_id, word) values (?, ?);";
			ps = conn.prepareStatement(qs);
			ps.setLong(1, entityID);
			ps.setString(2, subjectTerm);

			ps.executeUpdate();

			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("Erro inserting property:" + entityID + " word:" + subjectTerm);
		}
	}
	
	
	/**
	 * matched_words_2 groups the entity_label rows that match the OR query by entity_id and keeps
	 * entities with exactly two matching rows, giving weight 2 and their words concatenated with
	 * no separator. matched_words_1 does the same for exactly one match with weight 1; the UNION
	 * takes its column names from the first branch, so that value is read as weight. Each CTE and
	 * the final result are capped at 30 rows. Example: terms ["birth","place"] become "birth |
	 * place", and an entity whose two label rows both match comes back with weight 2.
	 */
	public static List<QueryParam> listSubjects(Connection connection, List<String> terms){
		
		String queryTerms = TextNLP2.join(terms, " | ");
		
		String qs = "WITH matched_words_2 as ( "+
		    "    select distinct entity_id, 2 as weight, string_agg(word,'') property_t "+
		    "             from entity_label where word_tsvector @@ to_tsquery('english', ?) "+
		    "             group by entity_id having count(entity_id) = 2 limit 30"+
		    "), matched_words_1 as ( "+
		    "   select distinct entity_id, 1, string_agg(word,'') property_t "+
		    "            from entity_label where word_tsvector @@ to_tsquery('english', ?)  "+
		    "             group by entity_id having count(entity_id) = 1 limit 30"+

		")  select * from (Select * from matched_words_2 "+

		" UNION " +

		" Select * from matched_words_1) as t limit 30";
		
		List<QueryParam> propertyQueryParams = new ArrayList<>();
		
		try {
			PreparedStatement ps = connection.prepareStatement(qs);
			// The same joined string fills both placeholders, one per CTE.
			ps.setString(1, queryTerms);
			ps.setString(2, queryTerms);
			ResultSet rs = ps.executeQuery();
			
			while(rs.next()) {
				// The id is the bare entity_id as a decimal string, for example "42", with no
				// prefix, unlike the "p" ids from listProperties.
				String propertyID = ""+rs.getInt("entity_id");
				Integer weight = rs.getInt("weight");
				String label = rs.getString("property_t");
				
				QueryParam propertyQueryParam = new QueryParam();
				propertyQueryParam.setId(propertyID);
				propertyQueryParam.setWeight(weight);
				propertyQueryParam.setLabel(label);
				
				propertyQueryParams.add(propertyQueryParam);
			}
			
			return propertyQueryParams;
		}catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return propertyQueryParams;
	}

	/**
	 * Runs the same two-match and one-match grouping as listSubjects, with each CTE capped at 10
	 * rows, but selects only the label and weight. The UNION merges equal (label, weight) pairs
	 * coming from different entities. The returned QueryParams carry no id.
	 */
	public static List<QueryParam> listSubjectTerms(Connection connection, List<String> terms){
		
		String queryTerms = TextNLP2.join(terms, " | ");
		
		String qs = "WITH matched_words_2 as ( "+
	    "    select distinct 2 as weight, string_agg(word, '') property_t "+
	    "             from entity_label where word_tsvector @@ to_tsquery('english', ?) " + 
	    "             group by entity_id having count(entity_id) = 2 limit 10" + 
	    "), matched_words_1 as ( "+
	    "   select distinct 1 as weight, string_agg(word, '') property_t "+
	    "            from entity_label where word_tsvector @@ to_tsquery('english', ?)  "+
	    "             group by entity_id having count(entity_id) = 1 limit 10" + 
			") " + 
			" Select distinct property_t, weight" +
			" from matched_words_2" +
		" UNION " +
	" Select distinct property_t, weight" +
			" from matched_words_1";
			
		
		List<QueryParam> propertyQueryParams = new ArrayList<>();
		
		try {
			PreparedStatement ps = connection.prepareStatement(qs);
			ps.setString(1, queryTerms);
			ps.setString(2, queryTerms);
			ResultSet rs = ps.executeQuery();
			
			while(rs.next()) {
				Integer weight = rs.getInt("weight");
				String label = rs.getString("property_t");
				
				QueryParam propertyQueryParam = new QueryParam();
				propertyQueryParam.setWeight(weight);
				// The label is lower-cased and run through accent, stop-word and stem filtering,
				// so it can be compared with other normalized terms.
				propertyQueryParam.setLabel(TextNLP2.normalize(label, TextNLP2.Filter.ACCENT, TextNLP2.Filter.LOWER_CASE, TextNLP2.Filter.STOP_WORD, TextNLP2.Filter.STEM));
				if(!label.startsWith("label")) {
					propertyQueryParam.setLabel(propertyQueryParam.getLabel());
				}
				propertyQueryParams.add(propertyQueryParam);
			}
			
			return propertyQueryParams;
		}catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return propertyQueryParams;
	}

	/**
	 * Weight-2 rows are properties with exactly two matching property rows. disjoint_words_2_1
	 * keeps a one-match property at weight 1 only if its concatenated text is not contained, by
	 * position() returning nonzero, in the text of a different two-match property. Example:
	 * one-match property 5 with text "birth" and two-match property 9 with "birthplace": position
	 * finds "birth", so property 5 is dropped and only property 9 is returned. The CTEs have no
	 * row limit.
	 */
	public static List<QueryParam> listProperties(Connection connection, List<String> terms){
		
		String queryTerms = TextNLP2.join(terms, " | ");
		
		String qs = "WITH matched_words_2 as ( "+
		    "    select distinct property_id, 2 as weight, string_agg(word,'') property_t "+
		    "             from property where word_tsvector @@ to_tsquery('english', ?) "+
		    "             group by property_id having count(property_id) = 2"+
		    "), matched_words_1 as ( "+
		    "   select distinct property_id, string_agg(word,'') property_t "+
		    "            from property where word_tsvector @@ to_tsquery('english', ?)  "+
		    "             group by property_id having count(property_id) = 1"+
		    "), disjoint_words_2_1 as ( "+
		    "    select property_id, 1 as weight, property_t from matched_words_1 where property_id not in (select distinct matched_words_1.property_id "+
		    "             from matched_words_1 join matched_words_2 on matched_words_1.property_id != matched_words_2.property_id and position(matched_words_1.property_t in matched_words_2.property_t)!=0 "+
		    "             group by matched_words_1.property_id, matched_words_1.property_t, matched_words_2.property_t "+   
		    "))"+

		" Select * from matched_words_2"+

		" UNION " +

		" Select * from disjoint_words_2_1";
		
		List<QueryParam> propertyQueryParams = new ArrayList<>();
		
		try {
			PreparedStatement ps = connection.prepareStatement(qs);
			ps.setString(1, queryTerms);
			ps.setString(2, queryTerms);
			ResultSet rs = ps.executeQuery();
			
			while(rs.next()) {
				// Prefixes the id with "p", so property_id 12 becomes "p12".
				String propertyID = "p"+rs.getInt("property_id");
				Integer weight = rs.getInt("weight");
				String label = rs.getString("property_t");
				
				QueryParam propertyQueryParam = new QueryParam();
				propertyQueryParam.setId(propertyID);
				propertyQueryParam.setWeight(weight);
				propertyQueryParam.setLabel(label);
				
				propertyQueryParams.add(propertyQueryParam);
			}
			
			return propertyQueryParams;
		}catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return propertyQueryParams;
	}
	
	/**
	 * Each matched word is unaccented and stemmed with ts_lexize on the english_stem dictionary;
	 * ts_lexize returns a text array, and concat renders it in braces, which the replace calls
	 * strip before string_agg joins the stems. The containment filter compares stemmed texts
	 * alone, with no id check, and the rows carry no property_id, so results are deduplicated by
	 * text. unaccent requires that PostgreSQL extension to be installed.
	 */
	public static List<QueryParam> listPropertyTerms(Connection connection, List<String> terms){
		
		String queryTerms = TextNLP2.join(terms, " | ");
		
		String qs = "WITH matched_words_2 as ( "+
	    "    select distinct 2 as weight, string_agg(replace(replace(concat(ts_lexize('english_stem', unaccent(word))), '{', ''), '}', ''),'') property_t "+
	    "             from property where word_tsvector @@ to_tsquery('english', ?) " +
	    "             group by property_id having count(property_id) = 2 "+
	    "), matched_words_1 as ( "+
	    "   select distinct string_agg(replace(replace(concat(ts_lexize('english_stem', unaccent(word))), '{', ''), '}', ''),'') property_t "+
	    "            from property where word_tsvector @@ to_tsquery('english', ?)  "+
	    "             group by property_id having count(property_id) = 1 "+
	    "), disjoint_words_2_1 as ( "+
	    "    select 1 as weight, property_t from matched_words_1 where property_t not in (select distinct matched_words_1.property_t "+
	    "             from matched_words_1 join matched_words_2 on position(matched_words_1.property_t in matched_words_2.property_t)!=0 "+
	    "             group by matched_words_1.property_t, matched_words_2.property_t "+   
	    "))"+
	    " Select * from matched_words_2 "+
	    " UNION " +
	    " Select * from disjoint_words_2_1";
		
		List<QueryParam> propertyQueryParams = new ArrayList<>();
		
		try {
			PreparedStatement ps = connection.prepareStatement(qs);
			ps.setString(1, queryTerms);
			ps.setString(2, queryTerms);
			ResultSet rs = ps.executeQuery();
			
			while(rs.next()) {
				Integer weight = rs.getInt("weight");
				String label = rs.getString("property_t");
				
				QueryParam propertyQueryParam = new QueryParam();
				propertyQueryParam.setWeight(weight);
				// The label is already stemmed in SQL, so no TextNLP2 normalization is applied
				// here, unlike listSubjectTerms.
				propertyQueryParam.setLabel(label);
				
				propertyQueryParams.add(propertyQueryParam);
			}
			
			return propertyQueryParams;
		}catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return propertyQueryParams;
	}
	
	/**
	 * Runs the same query as listProperties, differing only in whitespace, and maps rows the same
	 * way, with "p"-prefixed ids and weights 2 or 1.
	 */
	public static List<QueryParam> listPropertyObjects(Connection connection, List<String> terms){
		
		String queryTerms = TextNLP2.join(terms, " | ");
		
		String qs = "WITH matched_words_2 as ( "+
		    "    select distinct property_id, 2 as weight, string_agg(word,'') property_t "+
		    "             from property where word_tsvector @@ to_tsquery('english', ?) "+
		    
		    "             group by property_id having count(property_id) = 2 "+
		    "), matched_words_1 as ( "+
		    "   select distinct property_id, string_agg(word,'') property_t "+
		    "            from property where word_tsvector @@ to_tsquery('english', ?)  "+
		    "             group by property_id having count(property_id) = 1 "+
		    "), disjoint_words_2_1 as ( "+
		    "    select property_id, 1 as weight, property_t from matched_words_1 where property_id not in (select distinct matched_words_1.property_id "+
		    "             from matched_words_1 join matched_words_2 on matched_words_1.property_id != matched_words_2.property_id and position(matched_words_1.property_t in matched_words_2.property_t)!=0 "+
		    "             group by matched_words_1.property_id, matched_words_1.property_t, matched_words_2.property_t "+   
		    "))"+

		" Select * from matched_words_2 "+

		" UNION " +

		" Select * from disjoint_words_2_1";
		
		List<QueryParam> propertyQueryParams = new ArrayList<>();
		
		try {
			PreparedStatement ps = connection.prepareStatement(qs);
			ps.setString(1, queryTerms);
			ps.setString(2, queryTerms);
			ResultSet rs = ps.executeQuery();
			
			while(rs.next()) {
				String propertyID = "p"+rs.getInt("property_id");
				Integer weight = rs.getInt("weight");
				String label = rs.getString("property_t");
				
				QueryParam propertyQueryParam = new QueryParam();
				propertyQueryParam.setId(propertyID);
				propertyQueryParam.setWeight(weight);
				propertyQueryParam.setLabel(label);
				
				propertyQueryParams.add(propertyQueryParam);
			}
			
			return propertyQueryParams;
		}catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return propertyQueryParams;
	}
	
	/**
	 * Sends one fixed query whose result is a single row of eleven EXISTS booleans; the parameters
	 * do not change the SQL and only choose which columns are read. The parameter at list position
	 * i keeps its place in the result when column i+1 is true. With more than eleven parameters,
	 * reading column 12 throws SQLException, and like every other failure here it propagates to
	 * the caller.
	 */
	public static List<QueryParam> getExistentPropertyObject(Connection connection, List<QueryParam> queryParams) throws Exception{
		List<QueryParam> propertyQueryParams = new ArrayList<>();
		
		Statement statement = connection.createStatement();
		
		ResultSet rs = statement.executeQuery("Select "
				+ "(EXISTS (Select resourceURI from ENTITY_TABLE_RANK_INDX limit 1)) as teste1, "
				+ "(EXISTS (Select resourceURI from ENTITY_TABLE_RANK_INDX WHERE keysentences MATCH '(((ayrtonsenna birthplacesao)))' limit 1)) as teste2, "
				+ "(EXISTS (Select resourceURI from ENTITY_TABLE_RANK_INDX WHERE keysentences MATCH '(((lua)))' limit 1)) as teste3, "
				+ "(EXISTS (Select resourceURI from ENTITY_TABLE_RANK_INDX WHERE keysentences MATCH '(((santana)))' limit 1)) as teste4, "
				+ "(EXISTS (Select resourceURI from ENTITY_TABLE_RANK_INDX WHERE keysentences MATCH '(((jackson)))' limit 1)) as teste5, "
				+ "(EXISTS (Select resourceURI from ENTITY_TABLE_RANK_INDX WHERE keysentences MATCH '(((maria)))' limit 1)) as teste6, "
				+ "(EXISTS (Select resourceURI from ENTITY_TABLE_RANK_INDX WHERE keysentences MATCH '(((paulo)))' limit 1)) as teste7, "
				+ "(EXISTS (Select resourceURI from ENTITY_TABLE_RANK_INDX WHERE keysentences MATCH '(((brain)))' limit 1)) as teste8, "
				+ "(EXISTS (Select resourceURI from ENTITY_TABLE_RANK_INDX WHERE keysentences MATCH '(((karl)))' limit 1)) as teste9, "
				+ "(EXISTS (Select resourceURI from ENTITY_TABLE_RANK_INDX WHERE keysentences MATCH '(((marx)))' limit 1)) as teste10, "
				+ "(EXISTS (Select resourceURI from ENTITY_TABLE_RANK_INDX WHERE keysentences MATCH 'bornplaceriodejaneiro' limit 1)) as teste11"
				);
		
		while(rs.next()) {
			for(QueryParam param : queryParams) {
				// Result set columns count from 1.
				if(rs.getBoolean(queryParams.indexOf(param) + 1)) {
					propertyQueryParams.add(param);
				}
			}
		}
		
		return propertyQueryParams;
	}
	
	/**
	 * The inner select finds entity_ids whose str_vector matches the property tsquery bound as the
	 * single parameter, pages them by descending entity_id, then joins back to entity to fetch the
	 * serialized bytes. Example: pageSize 20 and currentOffset 40 return the 41st to 60th ids in
	 * descending order. The outer join itself sets no order on the returned rows.
	 */
	public static List<Entity> getEntities(Connection connection, Integer pageSize, Integer currentOffset, WhereClauses whereClause){
		List<Entity> entities = new ArrayList<>();
		String query = " Select entity.entity from entity join (select entity_id from entity where "
				+ " str_vector @@ to_tsquery('english', ?) ";
		
		// pageSize and currentOffset are concatenated into the SQL text, not bound as parameters.
		String suffix = " group by entity_id order by entity_id desc limit " 
				+ pageSize + 
				" offset " + currentOffset +
				" ) as entity_id_list " +
				" on entity_id_list.entity_id = entity.entity_id";
		
		// The subject clause is appended right after "entity_id", so it has to be SQL text that
		// continues that column, such as an IN (...) list.
		String entityQuery = whereClause.getSubjectWhere();
		

		// A null or empty subject clause leaves the entity ids unfiltered, so only the tsquery
		// restricts them.
		if(entityQuery != null && !entityQuery.isEmpty()) {
			query += " and entity_id " + entityQuery + suffix;
		}else {
			query += suffix;
		}
		
		try {
			PreparedStatement ps = connection.prepareStatement(query);
			ps.setString(1, whereClause.getPropertyWhere());
			ResultSet rs = ps.executeQuery();
			
			while(rs.next()) {
				byte[] entityBytes = rs.getBytes("entity");
				Entity e = EntitySerializationUtil.read(entityBytes, Entity.class);
				entities.add(e);
			}
			rs.close();
				
		}catch (Exception e) {
			// After an exception the method returns the entities decoded before it, which may be
			// an empty list.
			e.printStackTrace();
		}
		
		return entities;
	}
	
}
