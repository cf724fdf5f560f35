/*
 * Builds a token index of entity labels in a local PostgreSQL database from a local SPARQL
 * endpoint. Distinct subject-label pairs are read in ordered pages. Each label is tokenized, and
 * every token is stored with a running numeric entity ID. Paging starts at the given offset and
 * stops after a short page, a failed query, or when the offset reaches the limit. main runs this
 * from a start offset given on the command line and prints the elapsed milliseconds.
 */
package org.drasalio.openqa.search.index;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;
import com.hp.hpl.jena.sparql.engine.http.QueryEngineHTTP;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Date;

import org.drasalio.openqa.nlp.text.TextNLP2;

import prg.aksw.openqa.starpath.postgis.CreateDatabase;

public class EntityLabelIndexBuilder
{
			
	public static void main(String[] args) throws Exception
	{
		Date startDate = new Date();
		
		// The start offset is required; the upper limit is fixed in the call below.
		if(args.length < 1){
			System.out.println(" use <startingFrom> e.g. java - jar entity 2000");
			return;
		}
		
		// The argument is both the first SPARQL offset and the first entity ID, so a resumed run
		// numbers rows by their position in the ordered result.
		createIndex(Integer.parseInt(args[0]), 400000000l, "");
		
		Date endDate = new Date();
		System.out.println(" time indexing " + (endDate.getTime() - startDate.getTime()));
		
	}
	
	public static void createIndex(int startingFrom, long till, String fileName) throws Exception
	{
		Class.forName("org.postgresql.Driver");
		System.out.println("connecting");
		
		int pageSize = 1000000;
		int offset = startingFrom;
		
		boolean loop = true;
		// Advanced once per result row, which keeps it equal to the row's absolute position in the
		// ordered results.
		long entityID = startingFrom;
		
		while (loop && offset < till)
		{
			// Cleared before each page, so a null result from executeSparql ends paging.
			loop = false;
			// A new connection is opened for each page and closed after that page is stored.
			Connection conn = DriverManager.getConnection("jdbc:postgresql:knowledge_test", "postgres", "<password>");
			
			// ORDER BY keeps LIMIT and OFFSET pages consistent between requests. Rows are distinct
			// subject-label pairs, so a subject with two matching labels gets two rows and two
			// IDs.
			String sparqlQuery = " PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>  PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>"+
					" select distinct ?s ?slabel where { "+
					" ?s ?p ?o. "+
					" ?s rdfs:label ?slabel. "+
					" ?p rdfs:label ?plabel. "+
					" OPTIONAL { ?o rdfs:label ?olabel. } "+
					" FILTER (lang(?plabel) = 'en' || lang(?plabel) = '') "+
					" FILTER (lang(?slabel) = 'en' || lang(?slabel) = '') "+
					" FILTER (!bound(?olabel) || lang(?olabel) = 'en' || lang(?olabel) = '') "+
					" FILTER (regex (?s, 'http://dbpedia.org/resource', 'i')) "+
					" FILTER (regex(?p, 'http://dbpedia') || regex(?p, 'http://www.w3')) "+
					" FILTER (!regex (?p, 'http://dbpedia.org/ontology/wikiPage', 'i')) "+
					"FILTER (!regex (?p, 'http://www.w3.org/2002/07/owl#sameAs', 'i'))}"+
					" ORDER BY ?s ?slabel LIMIT "+pageSize+" OFFSET "+offset;
			
			System.out.println("Stored triples ... " + offset);
			
			ResultSet rs = executeSparql(sparqlQuery);
			
			while (rs != null && rs.hasNext())
			{
				QuerySolution qs = rs.next();
				String sURI = qs.get("s").toString();
				String subject = qs.getLiteral("slabel").getValue().toString();
				
				String[] subjectTerms = TextNLP2.tokenize(subject, TextNLP2.Filter.NON);
				                                                
				for(String subjectTerm : subjectTerms){
					// Every token of one label is stored under the same entity ID.
					CreateDatabase.insertEntityLabel(conn, entityID, subjectTerm);
				}
				entityID++;
				System.out.println("label saved");

				System.out.println("Indexing \t" + entityID + "\t" + sURI);
			}
			
			if(rs != null){
				// After the loop has read every row, the row number equals the page's row count.
				int rowNumber = rs.getRowNumber();
				// Only a full page leads to another request. For example, 1,000,000 rows continue
				// and 999,999 rows stop.
				loop = rowNumber == pageSize;
				offset += pageSize;
			}
			
			conn.close();
			System.out.println("offset " + offset);
			
		}
	}

	/**
	 * Exact, case-sensitive match against the three names.
	 */
	public static boolean isBadList(String predicate)
	{
		String[] predicateList = new String[] { "sameAs", "comment", "has abstract" };
		return Arrays.asList(predicateList).contains(predicate);
	}
	
	/**
	 * Returns null instead of throwing, so a failed query ends createIndex's paging. The rows are
	 * copied, so the query execution and its connection are closed here.
	 */
	public static ResultSet executeSparql(String queryString)
	{
		Query query = QueryFactory.create(queryString, "http://en.dbpedia.org");
		QueryEngineHTTP qexec = new QueryEngineHTTP("http://localhost:8890/sparql" , query);
		try
		{
			ResultSet results = ResultSetFactory.copyResults(qexec.execSelect());
			return results;
		}
		catch (Exception e)
		{
			System.out.println("finish by exception " + e.getMessage());
			return null;
		}
		finally
		{
			qexec.close();
		}
	}
	
}
