/*
 * Prints English or untagged rdfs:label values of DBpedia properties used on Person subjects, one
 * per line in the form "label", so the output reads as Java string-array elements. main runs only
 * listPropLabels. Both listing methods send a query through executeSparql and print only the
 * plabel column. listOntologyLabels covers every DBpedia ontology or W3C property, ordered by use.
 * listPropLabels covers a fixed set of dbp: properties.
 */
package org.drasalio.openqa.search.index;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;
import com.hp.hpl.jena.sparql.engine.http.QueryEngineHTTP;

import java.io.IOException;

public class LabelVectorBulider
{

	public static void main(String[] args) throws IOException
	{
		listPropLabels();

	}

	/**
	 * Counts triples for each property and label pair, most-used first. A property with both an
	 * English and an untagged label is printed twice, once at each pair's rank.
	 */
	private static void listOntologyLabels() throws IOException
	{
		String sparqlQuery =   "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> "+
				" PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>"+
				" PREFIX dbp: <http://dbpedia.org/property/>"+
				" select ?p ?plabel (count(?p) as ?op)  where { "+
				" ?s ?p ?o. "+
				" ?s rdf:type <http://dbpedia.org/ontology/Person> . "+
				" ?s rdfs:label ?slabel. "+
				" ?p rdfs:label ?plabel. "+
				" OPTIONAL { ?o rdfs:label ?olabel. } "+
				" FILTER (regex(?p, 'http://dbpedia.org/ontology/') || regex(?p, 'http://www.w3')) "+
				" FILTER ((lang(?plabel) = 'en') || (lang(?plabel) = '')) "+
				" FILTER ((lang(?slabel) = 'en') || (lang(?slabel) = '')) "+
				" FILTER (!regex (?p, 'http://dbpedia.org/ontology/wikiPage', 'i')) " + 
				"group by ?p ?plabel order by desc(?op) ";
			

		ResultSet rs = executeSparql(sparqlQuery);
		
		while (rs != null && rs.hasNext())
		{
			QuerySolution qs = rs.next();
			String pLabel = qs.getLiteral("plabel").getValue().toString();
			// Quoted with a trailing comma; for example, the label birth name prints as "birth
			// name",.
			System.out.println("\"" + pLabel + "\",");

		}
		
	

	}
	
	/**
	 * SELECT DISTINCT on the label alone prints each label once, even when several listed
	 * properties share it.
	 */
	private static void listPropLabels() throws IOException
	{
		String sparqlQuery = "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> "+
				" PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>"+
				" PREFIX dbp: <http://dbpedia.org/property/>"+
				" select distinct ?plabel "+
				" where { "+
				" ?s ?p ?o. "+
				" ?s rdf:type <http://dbpedia.org/ontology/Person> . "+
				" ?p rdfs:label ?plabel. "+
				" FILTER ((lang(?plabel) = 'en') || (lang(?plabel) = '')) "+
				" FILTER (?p = dbp:strength || ?p = dbp:ign || ?p = dbp:date || ?p = dbp:fifaMin || ?p = dbp:country || ?p = dbp:portrayer || ?p = dbp:satelliteOf || ?p = dbp:dateOfDeath || ?p = dbp:highlights || "+
				"?p = dbp:timezone || ?p = dbp:beginningDate || ?p = dbp:starring || ?p = dbp:country || " + 
				"?p = dbp:breed || ?p = dbp:residence || ?p = dbp:designer || ?p = dbp:designer || ?p = dbp:brewery || ?p = dbp:foundation || ?p = dbp:beginningDate || ?p = dbp:strength || " +
				"?p = dbp:residence || ?p = dbp:designer || ?p = dbp:foundation || " +
				"?p = dbp:mother || ?p = dbp:assembly || ?p = dbp:year || ?p = dbp:ethnicity || ?p = dbp:artist || ?p = dbp:author || ?p = dbp:father || " +
				"?p = dbp:postalabbreviation || ?p = dbp:religion || ?p = dbp:nickname || " +
				"?p = dbp:birthName || ?p = dbp:length || ?p = dbp:timezone || " +
				"?p = dbp:admittancedate || ?p = dbp:shipNamesake || ?p = dbp:spouse || " +
				"?p = dbp:abode || ?p = dbp:governor || ?p = dbp:governor || ?p = dbp:founded || ?p = dbp:leaderParty || ?p = dbp:admittancedate)"+
				"} ";
			

		ResultSet rs = executeSparql(sparqlQuery);
		
		// A null result from executeSparql is skipped, so nothing is printed.
		while (rs != null && rs.hasNext())
		{
			QuerySolution qs = rs.next();
			String pLabel = qs.getLiteral("plabel").getValue().toString();
			System.out.println("\"" + pLabel + "\",");

		}
	}
	
	/**
	 * The second argument to QueryFactory.create is the base IRI for relative IRIs in the query.
	 * The query runs against the local SPARQL endpoint. On any failure this prints the error and
	 * returns null, which the callers' loops treat as an empty result. The rows are copied, so the
	 * query execution and its connection are closed here.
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
			System.out.println("finish by exeption " + e.getMessage());
			// Unlike the copy in EntityLabelIndexBuilder, this one also prints the full stack
			// trace.
			e.printStackTrace();

			return null;
		}
		finally
		{
			qexec.close();
		}
	}
	
}
