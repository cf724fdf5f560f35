/*
 * Stores and queries a full-text index of entities through plain JDBC, using PostgreSQL
 * text-search SQL. Every method is static and takes its Connection from the caller, except main
 * and getNewConnection, which open their own. The insert helpers each write one row to a fixed
 * table and report SQL failures only by printing them. The list helpers join search terms into one
 * OR query, match it against tsvector columns and map each row to a QueryParam. getEntity and
 * getEntities read stored bytes back into Entity objects through EntitySerializationUtil, so those
 * tables must already exist and be filled.
 */
package org.drasalio.openqa.starpath.oracle;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.pool.OracleDataSource;

import org.drasalio.openqa.search.index.Entity;
import org.drasalio.openqa.search.index.EntitySerializationUtil;
import org.drasalio.openqa.set.permutation.QueryParam;
import org.drasalio.openqa.starpath.sqlite.WhereClauses;

/**
 * Holds no instance state, so every member is used through the class name.
 */
public class CreateDatabase
{

    /**
     * Holds the same table name that insertEntity writes literally into its SQL.
     */
    private static final String ENTITY_TABLE = "resources";


    /**
     * Standalone setup step: it loads the PostgreSQL driver, connects to the local knowledge_test
     * database and creates the users table, exiting with status 1 if either step fails.
     */
    public static void main(String[] args)
    {
        Statement st = null;
        // Class.forName forces the driver class to load and register with DriverManager; without
        // it on the classpath the program stops before any connection is tried.
        try {
            // Load the PostgreSQL JDBC Driver
            Class.forName("org.postgresql.Driver");
            System.out.println("connect");
        }
        catch (ClassNotFoundException ex) {
            ex.printStackTrace();
            System.out.println("Could not find the JDBC driver!");
            System.exit(1);
        }
         
        Connection conn = null;
        try {
            // The short URL form jdbc:postgresql:knowledge_test names only the database, so the
            // driver uses its default host and port.
            conn = DriverManager.getConnection("jdbc:postgresql:knowledge_test", 
                    "postgres", "<password>");
            
            st = conn.createStatement();
            // IF NOT EXISTS lets main run again against a database that already has the table, and
            // the UNIQUE username makes the database reject a second row with the same name.
            String qs = "CREATE TABLE IF NOT EXISTS users(user_id SERIAL NOT NULL PRIMARY KEY,username varchar(225) NOT NULL UNIQUE,password varchar(225),islogged varchar(10))";
            
            st.executeUpdate(qs);
            
            System.out.println("connect");
            
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            System.out.println("Could not connect");
            System.exit(1);
        }
    }


    /**
     * Writes one (doc_id, property, word) row to doc; like the other insert helpers, a
     * SQLException is printed with the values and swallowed, so the caller continues without
     * knowing the row is missing.
     */
    public static void insert(Connection connection, Long doc, String field, String word)
    {
        PreparedStatement ps = null;
        try
        {
            String qs = "insert into doc (doc_id,property,word) values (?, ?, ?);";
            ps = connection.prepareStatement(qs);
            ps.setLong(1, doc);
            ps.setString(2, field);
            ps.setString(3, word);
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
            System.out.println("Erro inserting doc:" + doc + " field:" + field + " word:" + word);
        }
    }
    
    /**
     * Same single-row pattern as insert, but the row goes to entity_property_object.
     */
    public static void insertPropertyObject(Connection connection, Long doc, String field, String word)
    {
        PreparedStatement ps = null;
        try
        {
            String qs = "insert into entity_property_object (doc_id,property,word) values (?, ?, ?);";
            ps = connection.prepareStatement(qs);
            ps.setLong(1, doc);
            ps.setString(2, field);
            ps.setString(3, word);
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
            System.out.println("Erro inserting doc:" + doc + " field:" + field + " word:" +  word);
        }
    }


    /**
     * The doc argument fills the entity_id column, and the other three strings go to subject,
     * property and obj in that order.
     */
    public static void insertTriple(Connection connection, Long doc, String subject, String property, String object) 
    {
        PreparedStatement ps = null;
        try
        {
            String qs = "insert into entity_triple(entity_id, subject, property, obj) values (?, ?, ?, ?);";
            ps = connection.prepareStatement(qs);
            ps.setLong(1, doc);
            ps.setString(2, subject);
            ps.setString(3, property);
            ps.setString(4, object);
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
            System.out.println("Erro inserting doc:" + doc + " subject:" + subject + " property:" +  property);
        }
    }

    /**
     * The caller supplies property_id itself; listProperties and listPropertyObjects later report
     * this number with a "p" prefix, so id 42 comes back as "p42".
     */
    public static void insertProperty(Connection connection, Long id, String word, String uri) 
    {
        PreparedStatement ps = null;
        try
        {
            String qs = "insert into property (property_id, word, uri) values (?, ?, ?);";
            ps = connection.prepareStatement(qs);
            ps.setLong(1, id);
            ps.setString(2, word);
            ps.setString(3, uri);
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
            System.out.println("Erro inserting property:" + id + " word:" + word + " uri:" +  uri);
        }
    }


    /**
     * Records that entity entityID has the property pURI, one row per call; a repeated pair is
     * only rejected if the table itself forbids it.
     */
    public static void insertEntityProperty(Connection connection, long entityID, String pURI)
    {
        PreparedStatement ps = null;
        try
        {
            String qs = "insert into entity_prop(entity_id, property_uri) values (?,?)";
            ps = connection.prepareStatement(qs);
            ps.setLong(1, entityID);
            ps.setString(2, pURI);
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
            System.out.println("Erro inserting entity:" + entityID + " property:" + pURI);
        }

    }


    /**
     * Adds one (entity, property, object) row to entity_prop_object, binding the three arguments
     * in parameter order.
     */
    public static void insertEntityPropertyObject(Connection connection, long entityID, String pURI, String oURI) 
    {
        PreparedStatement ps = null;
        try
        {
            String qs = "insert into entity_prop_object(entity_id, property_uri, object_uri) values (?,?,?)";
            ps = connection.prepareStatement(qs);
            ps.setLong(1, entityID);
            ps.setString(2, pURI);
            ps.setString(3, oURI);
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
            System.out.println("Erro inserting entity:" + entityID + " property:" + pURI + " object:" + oURI);
        }
    }


    /**
     * Unlike the other inserters, this one also closes the statement in a finally block, so it is
     * closed even when executeUpdate throws.
     */
    public static void insertEntitySentences(Connection connection, long entityID, String sentence) 
    {
        PreparedStatement ps = null;
        try
        {
            String qs = "insert into entity_sentences(entity_id, sentence) values (?,?)";
            ps = connection.prepareStatement(qs);
            ps.setLong(1, entityID);
            ps.setString(2, sentence);
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
            System.out.println("Erro inserting entity:" + entityID);
        }
        finally {
            // The isClosed check skips a second close after the success path has already closed
            // the statement.
            try {
                if(ps!=null && !ps.isClosed()) {
                    ps.close();
                }
            } catch(SQLException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The parameters land in columns whose names differ from theirs: pValue fills subject, oValue
     * fills property and wValue fills word.
     */
    public static void insertEntityPropertyObjectWord(Connection connection, long entityID, String pValue, String oValue, String wValue) 
    {
        PreparedStatement ps = null;
        try
        {
            String qs = "insert into entity_prop_object_word(entity_id, subject, property, word) values (?,?,?,?)";
            ps = connection.prepareStatement(qs);
            ps.setLong(1, entityID);
            ps.setString(2, pValue);
            ps.setString(3, oValue);
            ps.setString(4, wValue);
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
            System.out.println("Erro inserting entity:" + entityID + " property:" + wValue + " object:" + wValue);
        }
    }


    /**
     * Declares throws Exception because createStatement and the final close sit outside the try;
     * only failures of the insert itself are caught and printed.
     */
    public static void insertEntity(Connection connection, Long id, String resourceURI, String keysentences, byte[] entity, double rank) throws Exception
    {
        Statement statement = connection.createStatement();
        
        // Prints the key sentence size in bytes under the platform default charset, not its
        // character count.
        System.out.println(keysentences.getBytes().length);
        PreparedStatement ps = null;
        
        try
        {
            // Writes to resources with an explicit id, the serialized entity bytes in data and a
            // double rank.
            String qs = "insert into resources(id, uri, keysentences, data, rank) values(?,?,?,?,?)";
            ps = connection.prepareStatement(qs);
            ps.setLong(1, id);
            ps.setString(2, resourceURI);
            ps.setString(3, keysentences);
            ps.setBytes(4, entity);
            ps.setDouble(5, rank);
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
            System.out.println("Erro inserting entity:" + resourceURI);
        }
        statement.close();

    }


    /**
     * Looks up one row of the entity table by id and deserializes its entity column. It returns
     * null both when no row matches and when any exception occurs, so callers cannot tell these
     * cases apart.
     */
    public static Entity getEntity(Connection conn, int entityID)
    {
        Entity e = null;
        
        String qs = "Select * from entity where entity_id = ?";
        
        // Closing the statement also closes its result set.
        try (PreparedStatement ps = conn.prepareStatement(qs)) {
            // The int id widens to long for the bind.
            ps.setLong(1, entityID);
            ResultSet rs = ps.executeQuery();
            
            if (rs.next()) {
                byte[] entity = rs.getBytes("entity");
                
                e = EntitySerializationUtil.read(entity, Entity.class);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return e;
    }


    /**
     * Adds one label word for an entity; listSubjects and listSubjectTerms search these rows
     * through word_tsvector, which this insert does not set.
     */
    public static void insertEntityLabel(Connection conn, long entityID, String subjectTerm) 
    {
        PreparedStatement ps = null;
        try
        {
            String qs = "insert into entity_label(entity_id, word) values (?, ?);";
            ps = conn.prepareStatement(qs);
            ps.setLong(1, entityID);
            ps.setString(2, subjectTerm);
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
            System.out.println("Erro inserting property:" + entityID + " word:" + subjectTerm);
        }
    }


    /**
     * Finds entities whose label rows match any of the terms and returns at most 30 of them as
     * QueryParams, with weight 2 for entities with exactly two matching label rows and weight 1
     * for exactly one.
     */
    public static List<QueryParam> listSubjects(Connection connection, List<String> terms)
    {
        // Builds an OR tsquery from the terms: ["cat","dog"] gives "cat | dog | ", and cutting the
        // last two characters leaves "cat | dog ". An empty list leaves an empty string, which is
        // still bound.
        String queryTerms = "";
        for (String term : terms) {
            queryTerms += term + " | ";
        }
        if (!queryTerms.isEmpty())
            queryTerms = queryTerms.substring(0, queryTerms.length() - 2);
        
        // the tsquery text is bound as a parameter at both placeholders
        String qs = "WITH matched_words_2 as (     " + 
                "select distinct entity_id, 2 as weight, string_agg(word,'') property_t " + 
                "             from entity_label where word_tsvector @@ to_tsquery('english', ?) " + 
                "             group by entity_id having count(entity_id) = 2 limit 30" + 
                "), matched_words_1 as ( " +
                "   select distinct entity_id, 1, string_agg(word,'') property_t " + 
                "            from entity_label where word_tsvector @@ to_tsquery('english', ?)  " + 
                "             group by entity_id having count(entity_id) = 1 limit 30" + 
                ") " + 
                " select * from (Select * from matched_words_2 " + 
                " UNION " + 
                " Select * from matched_words_1) as t limit 30";

        List<QueryParam> propertyQueryParams = new ArrayList<>();
        
        try (PreparedStatement ps = connection.prepareStatement(qs)) {
            ps.setString(1, queryTerms);
            ps.setString(2, queryTerms);
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                // The numeric entity id becomes the QueryParam id as decimal text, for example 17
                // becomes "17".
                String propertyID = rs.getInt("entity_id") + "";
                Integer weight = rs.getInt("weight");
                String label = rs.getString("property_t");

                QueryParam propertyQueryParam = new QueryParam();
                propertyQueryParam.setId(propertyID);
                propertyQueryParam.setWeight(weight);
                propertyQueryParam.setLabel(label);

                propertyQueryParams.add(propertyQueryParam);
            }
            return propertyQueryParams; 
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        
        return propertyQueryParams;
    }


    /**
     * Same two-tier match as listSubjects, but it returns the distinct label texts rather than
     * entities, joins words with a space, and has no limit. The label text serves as both id and
     * label.
     */
    public static List<QueryParam> listSubjectTerms(Connection connection, List<String> terms)
    {
        String queryTerms = "";
        for (String term : terms) {
            queryTerms += term + " | ";
        }
        if (!queryTerms.isEmpty())
            queryTerms = queryTerms.substring(0, queryTerms.length() - 2);
        
        String qs = "WITH matched_words_2 as (     " + 
                "select distinct 2 as weight, string_agg(word,' ') property_t " + 
                "             from entity_label where word_tsvector @@ to_tsquery('english', ?) " + 
                "             group by entity_id having count(entity_id) = 2 " + 
                "), matched_words_1 as ( " + 
                "   select distinct 1 as weight, string_agg(word,' ') property_t " + 
                "            from entity_label where word_tsvector @@ to_tsquery('english', ?)  " + 
                "             group by entity_id having count(entity_id) = 1 " + 
                ") " + 
                " Select distinct property_t, weight from matched_words_2 " + 
                " UNION " + 
                " Select distinct property_t, weight from matched_words_1 ";
        
        List<QueryParam> propertyQueryParams = new ArrayList<>();
        
        try (PreparedStatement ps = connection.prepareStatement(qs)) {
            ps.setString(1, queryTerms);
            ps.setString(2, queryTerms);
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                Integer weight = rs.getInt("weight");
                String label = rs.getString("property_t");

                QueryParam propertyQueryParam = new QueryParam();
                propertyQueryParam.setId(label);
                propertyQueryParam.setWeight(weight);
                propertyQueryParam.setLabel(label);

                propertyQueryParams.add(propertyQueryParam);
            }
            return propertyQueryParams; 
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        
        return propertyQueryParams;
    }


    /**
     * Matches the terms against the property table and returns each property found as a QueryParam
     * with id "p" plus its number, weight 2 for two matching rows and 1 for one.
     */
    public static List<QueryParam> listProperties(Connection connection, List<String> terms)
    {
        String queryTerms = "";
        for (String term : terms) {
            queryTerms += term + " | ";
        }
        if (!queryTerms.isEmpty())
            queryTerms = queryTerms.substring(0, queryTerms.length() - 2);
        
        // disjoint_words_2_1 keeps a one-match property only if its concatenated text is not
        // contained, as found by position() being non-zero, in the text of some different
        // two-match property. For example, a one-match property "name" is dropped when another
        // property matched twice with words concatenated to "birthname".
        String qs = "WITH matched_words_2 as (     " + 
                "select distinct property_id, 2 as weight, string_agg(word,'') property_t " + 
                "             from property where word_tsvector @@ to_tsquery('english', ?) " + 
                "             group by property_id having count(property_id) = 2 " + 
                "), matched_words_1 as ( " +
                "   select distinct property_id, string_agg(word,'') property_t " + 
                "            from property where word_tsvector @@ to_tsquery('english', ?)  " + 
                "             group by property_id having count(property_id) = 1 " + 
                "), disjoint_words_2_1 as ( " + 
                "    select property_id, 1 as weight, property_t from matched_words_1 where property_id not in (select distinct matched_words_1.property_id " + 
                "             from matched_words_1 join matched_words_2 on matched_words_1.property_id != matched_words_2.property_id and position(matched_words_1.property_t in matched_words_2.property_t)!=0 " + 
                "             group by matched_words_1.property_id, matched_words_1.property_t, matched_words_2.property_t " +
                "))" + 
                " Select * from matched_words_2 " + 
                " UNION " + 
                " Select * from disjoint_words_2_1";

        List<QueryParam> propertyQueryParams = new ArrayList<>();
        
        try (PreparedStatement ps = connection.prepareStatement(qs)) {
            ps.setString(1, queryTerms);
            ps.setString(2, queryTerms);
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                // The "p" prefix gives property ids a different form from the bare numeric ids
                // that listSubjects returns.
                String propertyID = "p" + rs.getInt("property_id");
                Integer weight = rs.getInt("weight");
                String label = rs.getString("property_t");

                QueryParam propertyQueryParam = new QueryParam();
                propertyQueryParam.setId(propertyID);
                propertyQueryParam.setWeight(weight);
                propertyQueryParam.setLabel(label);

                propertyQueryParams.add(propertyQueryParam);
            }
            return propertyQueryParams; 
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        
        return propertyQueryParams;
    }


    /**
     * Same filtering as listProperties but done on label text only: a one-match text is dropped
     * when it occurs inside any two-match text. No id is set on the returned QueryParams, only
     * weight and label.
     */
    public static List<QueryParam> listPropertyTerms(Connection connection, List<String> terms)
    {
        String queryTerms = "";
        for (String term : terms) {
            queryTerms += term + " | ";
        }
        if (!queryTerms.isEmpty())
            queryTerms = queryTerms.substring(0, queryTerms.length() - 2);
        
        // Without property_id in the rows, two properties with the same concatenated text merge
        // into one result through DISTINCT and UNION.
        String qs = "WITH matched_words_2 as (     " + 
                "select distinct 2 as weight, string_agg(word,'') property_t " + 
                "             from property where word_tsvector @@ to_tsquery('english', ?) " + 
                "             group by property_id having count(property_id) = 2 " + 
                "), matched_words_1 as ( " +
                "   select distinct string_agg(word,'') property_t " + 
                "            from property where word_tsvector @@ to_tsquery('english', ?)  " + 
                "             group by property_id having count(property_id) = 1 " + 
                "), disjoint_words_2_1 as ( " + 
                "    select 1 as weight, property_t from matched_words_1 where property_t not in (select distinct matched_words_1.property_t " + 
                "             from matched_words_1 join matched_words_2 on position(matched_words_1.property_t in matched_words_2.property_t)!=0 " + 
                "             group by matched_words_1.property_t, matched_words_2.property_t " +
                "))" + 
                " Select * from matched_words_2 " + 
                " UNION " + 
                " Select * from disjoint_words_2_1";

        List<QueryParam> propertyQueryParams = new ArrayList<>();
        
        try (PreparedStatement ps = connection.prepareStatement(qs)) {
            ps.setString(1, queryTerms);
            ps.setString(2, queryTerms);
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                Integer weight = rs.getInt("weight");
                String label = rs.getString("property_t");

                QueryParam propertyQueryParam = new QueryParam();
                propertyQueryParam.setWeight(weight);
                propertyQueryParam.setLabel(label);

                propertyQueryParams.add(propertyQueryParam);
            }
            return propertyQueryParams; 
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        
        return propertyQueryParams;
    }


    /**
     * Runs the same SQL and the same row mapping as listProperties, so both return the same list
     * for the same terms.
     */
    public static List<QueryParam> listPropertyObjects(Connection connection, List<String> terms)
    {
        String queryTerms = "";
        for (String term : terms) {
            queryTerms += term + " | ";
        }
        if (!queryTerms.isEmpty())
            queryTerms = queryTerms.substring(0, queryTerms.length() - 2);
        
        String qs = "WITH matched_words_2 as (     " + 
                "select distinct property_id, 2 as weight, string_agg(word,'') property_t " + 
                "             from property where word_tsvector @@ to_tsquery('english', ?) " + 
                "             group by property_id having count(property_id) = 2 " + 
                "), matched_words_1 as ( " +
                "   select distinct property_id, string_agg(word,'') property_t " + 
                "            from property where word_tsvector @@ to_tsquery('english', ?)  " + 
                "             group by property_id having count(property_id) = 1 " + 
                "), disjoint_words_2_1 as ( " + 
                "    select property_id, 1 as weight, property_t from matched_words_1 where property_id not in (select distinct matched_words_1.property_id " + 
                "             from matched_words_1 join matched_words_2 on matched_words_1.property_id != matched_words_2.property_id and position(matched_words_1.property_t in matched_words_2.property_t)!=0 " + 
                "             group by matched_words_1.property_id, matched_words_1.property_t, matched_words_2.property_t " +
                "))" + 
                " Select * from matched_words_2 " + 
                " UNION " + 
                " Select * from disjoint_words_2_1";

        List<QueryParam> propertyQueryParams = new ArrayList<>();
        
        try (PreparedStatement ps = connection.prepareStatement(qs)) {
            ps.setString(1, queryTerms);
            ps.setString(2, queryTerms);
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                String propertyID = "p" + rs.getInt("property_id");
                Integer weight = rs.getInt("weight");
                String label = rs.getString("property_t");

                QueryParam propertyQueryParam = new QueryParam();
                propertyQueryParam.setId(propertyID);
                propertyQueryParam.setWeight(weight);
                propertyQueryParam.setLabel(label);

                propertyQueryParams.add(propertyQueryParam);
            }
            return propertyQueryParams; 
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        
        return propertyQueryParams;
    }


    /**
     * Returns one page of deserialized entities whose str_vector matches the property tsquery,
     * optionally narrowed by a subject predicate. On an exception it prints it and returns
     * whatever entities were read before the failure.
     */
    public static List<Entity> getEntities(Connection connection, Integer pageSize, Integer currentOffset, WhereClauses whereClause)
    {
        List<Entity> entities = new ArrayList<Entity>();
         
        // The inner subquery picks the matching ids, orders them descending and pages them; the
        // outer join then fetches the serialized entity for each picked id.
        String query = " Select entity.entity from entity join (select entity_id from entity where " +
                " str_vector @@ to_tsquery('english', ?) ";
        
        // pageSize and currentOffset are written into the SQL text; with pageSize 10 and
        // currentOffset 20 the inner query skips the 20 highest matching ids and takes the next
        // 10.
        String suffix =         
                " group by entity_id order by entity_id desc limit " + pageSize + 
                " offset " + currentOffset + " ) as entity_id_list " + 
                " on entity_id_list.entity_id = entity.entity_id";

        // The subject clause is appended right after "and entity_id ", so it must be text that
        // completes a condition on that column.
        String entityQuery = whereClause.getSubjectWhere();
        if (entityQuery != null && !entityQuery.isEmpty()) {
            query += " and entity_id " + entityQuery + suffix;
        }else {
            query += suffix;
        }
        
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            // String.valueOf turns the property clause into the tsquery text that fills the single
            // placeholder.
            ps.setString(1, String.valueOf(whereClause.getPropertyWhere()));
            ResultSet rs = ps.executeQuery();
            
            
            while (rs.next()) {
                byte[] entityBytes = rs.getBytes("entity");
                Entity e = EntitySerializationUtil.read(entityBytes, Entity.class);
                entities.add(e);
            }
            rs.close();
        }catch (Exception e1) {
            e1.printStackTrace();
        }
        
        
        return entities;
    }


    /**
     * Opens a new Oracle connection through the thin driver each time it is called, using a fixed
     * URL for a listener on localhost port 1521; the caller owns the connection and must close it.
     */
    public static Connection getNewConnection() throws SQLException
    {

        OracleDataSource  ods = new OracleDataSource();
        ods.setURL("jdbc:oracle:thin:system/<password>@//localhost:1521/orcl");
        Connection conn = ods.getConnection();
        
        return conn;
    }
    
}
