/*
 * Inserts entity rows into a local MySQL database through JDBC. main opens a connection with
 * getNewConnection and passes it to insertEntity for one sample row with a two-byte data array and
 * rank 2. It then closes the connection; any exception on that path prints a stack trace and a
 * message and exits with status 1.
 */
package org.drasalio.openqa.starpath.mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class CreateDatabase {
        
    private static final String ENTITY_TABLE = "resources";   
    
    public static void main(String[] args){   
           
        try {
            
            Connection connection = getNewConnection();  

            byte[] entity = new byte[2];
                        
            insertEntity(connection, "", "", entity, 2);
            connection.close();
  
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Could not connect");
            System.exit(1);
        }
    }    
    
    /**
     * Binds uri, keysentences, data and rank as the four parameters in the insert's column order.
     * An SQLException is caught and printed here, so it never reaches the caller, while other
     * exceptions propagate.
     */
    public static void insertEntity(Connection connection, String resourceURI, String keysentences, 
                                    byte[] entity, double rank) throws Exception {
    
        Statement statement = connection.createStatement();    
        
        // Prints the byte length of keysentences in the platform default charset.
        System.out.println(keysentences.getBytes().length);
        
        PreparedStatement ps = null;    
        
               
        try{
           
            String qs = "insert into resources(uri, keysentences, data, rank) values (?,?,?,?);";
            ps = connection.prepareStatement(qs);
            ps.setString(1, resourceURI);
            ps.setString(2, keysentences);       
            ps.setBytes(3, entity);
            ps.setDouble(4, rank);
            ps.executeUpdate();
            ps.close();
           
        }
        catch(SQLException e){
            e.printStackTrace();
            System.out.println("Erro inserting entity:" + resourceURI);          
        }              
 
        statement.close();          
    }             
    
    public static Connection getNewConnection() throws Exception {
        
        // Loading the driver class by name lets it register with DriverManager, which then serves
        // the MySQL connection URL below.
        Class.forName("com.mysql.jdbc.Driver");
        Connection connection = DriverManager.getConnection(
                "jdbc:mysql://localhost/resources?user=root&password=");

        return connection;
    }
    
        
}
