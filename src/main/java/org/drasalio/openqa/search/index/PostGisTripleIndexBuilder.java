/*
 * Walks a local SPARQL endpoint page by page for triples whose subject is typed as a person,
 * keeping English or untagged labels, and writes selected properties into PostgreSQL through
 * CreateDatabase. Rows arrive ordered by subject, so consecutive rows for one subject share an
 * Entity and a document id. A predicate is stored only when its raw label is in inList's fixed
 * list. populateInverseEdges instead pages the triples that point at one given resource into a
 * caller's Lucene Document. Both loops go through executeSparql, and its null result on failure
 * ends the paging.
 */
package org.drasalio.openqa.search.index;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.sparql.engine.http.QueryEngineHTTP;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.drasalio.openqa.nlp.text.TextNLP2;
import org.drasalio.openqa.nlp.text.TextNLP2.Filter;
import org.apache.commons.lang3.text.WordUtils;
import org.apache.lucene.analysis.core.SimpleAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.util.Version;

import prg.aksw.openqa.starpath.postgis.CreateDatabase;

/**
 * Index all the predicates and their objects of a entity given its uri
 * 
 */

public class PostGisTripleIndexBuilder {
	/**
	 * Entry point that ignores its arguments and runs one full pass of createIndex.
	 */
	public static void main(String args[]) throws IOException, ClassNotFoundException, SQLException {
		createIndex();

	}
	private static void createIndex() throws IOException, SQLException, ClassNotFoundException {
		// Loads the PostgreSQL JDBC driver class so that DriverManager can resolve the
		// jdbc:postgresql URL on the next call.
		Class.forName("org.postgresql.Driver");

		System.out.println("connecting");
		// One connection is opened for the whole run and is handed to every CreateDatabase insert
		// below.
		Connection conn = DriverManager.getConnection("jdbc:postgresql:knowledge_test",
				"postgres", "PASSWORD");
		
		HashSet<String> allTerms = new HashSet<>();
		
		// Each SPARQL page asks for up to this many rows, and the loop condition below compares
		// the returned row count against it.
		int pageSize = 1000000;
		int offset = 0;
		boolean loop = true;
		// lastSURI and e carry over from one row, and from one page, to the next, so a subject
		// whose rows straddle a page boundary keeps the same Entity and docID.
		String lastSURI = null;
		Entity e = null;
		// docID is incremented before its first use, so the first subject gets id 2, the second
		// gets 3, and so on.
		long docID = 1L;
		while(loop){
			// ORDER BY ?s keeps all rows of one subject together, which the subject-change check
			// below relies on, and it gives LIMIT/OFFSET a stable order across pages. Object
			// labels are optional, so objects without a label, including literals, still come
			// back.
			String sparqlQuery = " PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> "
					+" PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>"
					
					+" select ?s ?p ?o ?slabel ?plabel ?olabel "
					+" where { "
					+" ?s ?p ?o. "
					+" ?s rdf:type <"+"http://dbpedia.org/ontology/Person"+"> . "
					+" ?s rdfs:label ?slabel. "
					+" ?p rdfs:label ?plabel. "
					+" OPTIONAL { ?o rdfs:label ?olabel. } "
					+" FILTER (lang(?plabel) = 'en' || lang(?plabel) = '') "
					+" FILTER (lang(?slabel) = 'en' || lang(?slabel) = '') "
					+" FILTER (!bound(?olabel) || lang(?olabel) = 'en' || lang(?olabel) = '') "
					
					// filter of only dbpedia and w3 properties
					+" FILTER (regex(?p, 'http://dbpedia') || regex(?p, 'http://www.w3')) "
					
					+" FILTER (!regex (?p, 'http://dbpedia.org/ontology/wikiPage', 'i'))"
					+" FILTER (!regex (?p, 'http://www.w3.org/2002/07/owl#sameAs', 'i'))"
					+"} ORDER BY ?s LIMIT "+pageSize
					+" OFFSET "+offset;
			System.out.println("Stored triples ... " + (offset));
			
			ResultSet rs = executeSparql(sparqlQuery);
			// A null result from a failed request skips the row loop and is counted as zero rows
			// below.
			while (rs != null && rs.hasNext()) {
				
				QuerySolution qs = rs.next();
				String sURI = qs.get("s").toString();
				String pURI = qs.get("p").toString();
				
				System.out.println("Indexing "+ sURI + "\t"+ pURI);
				String subject = qs.getLiteral("slabel").getValue().toString();
				String predicate = qs.getLiteral("plabel").getValue().toString();
				String oLabel = null;
				// olabel is unbound when the object has no label, so getLiteral returns null and
				// oLabel stays null here.
				Literal literal = qs.getLiteral("olabel");
				if(literal != null)
					oLabel = qs.getLiteral("olabel").getValue().toString();
				RDFNode oNode = qs.get("o");
				
				String oURI = null;
				// For a literal object, its lexical form becomes the label and oURI stays null.
				// For a resource, the URI is kept alongside any label found above.
				if(!oNode.isLiteral())
					oURI = qs.get("o").toString();
				else
					oLabel = qs.getLiteral("o").getLexicalForm();
				
				// A new subject starts a new Entity and a new document id. Rows with the same
				// subject add properties to the current Entity.
				if(!sURI.equals(lastSURI)) {
					e = new Entity(sURI, subject);
					lastSURI = sURI;
					docID++;
				}
				// The Entity receives capitalized display forms, while the database rows below use
				// lower-cased forms of the same labels.
				String capitalizedPredicate = WordUtils.capitalize(predicate);
				String capitalizedOLabel = null;
				if(oLabel != null)
					capitalizedOLabel = WordUtils.capitalize(oLabel);
				
				e.addProperty(pURI, capitalizedPredicate, oURI, capitalizedOLabel);
				
				if(oLabel != null)
					oLabel = TextNLP2.normalize(oLabel, Filter.LOWER_CASE);
				
				// The check uses the raw label before lower-casing, so the comparison is exact and
				// case-sensitive.
				boolean inList = inList(predicate);
				if(inList){

					subject = TextNLP2.normalize(subject, Filter.LOWER_CASE);
					predicate = TextNLP2.normalize(predicate, Filter.LOWER_CASE);
					
					String propertyValue = null;
					// A resource object without a label contributes its URI instead. For example,
					// predicate 'spouse' with no object label gives 'spouse ' followed by the
					// object URI.
					if(oLabel == null){
						propertyValue = predicate +" "+ oURI;
					}else{
						propertyValue = predicate +" "+ oLabel;
					}
					
					CreateDatabase.insertEntityPropertyObject(conn, docID, predicate, oLabel);
					
					// Every token of the combined predicate and object text becomes its own row,
					// keyed by docID and the subject and predicate URIs.
					String[] objectTerms = TextNLP2.tokenize(propertyValue, TextNLP2.Filter.NON);
					
					for(String objectWord : objectTerms) {
						CreateDatabase.insertEntityPropertyObjectWord(conn, docID, sURI, pURI, objectWord);
					}
				}
			}
			// A full page means more rows may follow, and a short or empty page ends the loop.
			// With 2,500,000 matching rows, pages start at offsets 0, 1,000,000 and 2,000,000; the
			// last returns 500,000 rows, so the loop stops. A total that is an exact multiple of
			// pageSize costs one extra empty request.
			int rowNumber = rs == null ? 0 : rs.getRowNumber();
			loop = (rowNumber == pageSize);
			offset+=pageSize;
		}
		
		System.out.println("Printing fields");
		
		for(String term:allTerms){
			System.out.println("\""+term +"\",");
		}
		
		
	}
	
	/**
	 * Returns true only when the label equals one of the fixed entries exactly, including case and
	 * spacing. Entries listed twice have no extra effect. The array is rebuilt and scanned
	 * linearly on each call.
	 */
	public static boolean inList(String predicate){
		String predicateList[]={"type", "birth place", "team",
			"label", "career station", "birth date", "occupation",
			"thumbnail", "death place", "death date", "position",
			"active years start year", "genre", "former team",
			"weight (kg)", "height (cm)", "birth year", "nationality",
			"active years start date", "height (\u00ce\u00bc)", "alma mater",
			"award", "associated band", "associated musical artist",
			"battle", "successor", "active years end date",
			"term period", "party", "instrument", "office", "number",
			"manager club", "weight (g)", "current member",
			"residence", "birth name", "active years end year",
			"record label", "home town", "death year", "background",
			"order in office", "known for", "religion", "field",
			"spouse", "parent", "military branch", "state of origin",
			"military command", "region", "country", "coached team",
			"influenced by", "alias", "statistic label", "allegiance",
			"service start year", "batting side", "throwing side",
			"resting place", "statistic value", "service end year",
			"education", "title", "draft year", "military unit",
			"college", "profession", "race", "seeAlso", "creator",
			"league", "child", "squad number", "influenced",
			"debut team", "shoots", "prime minister", "draft team",
			"president", "draft", "draft pick", "relative",
			"draft round", "movement", "predecessor", "venerated in",
			"training", "doctoral student", "relation",
			"overall record", "monarch", "ethnicity", "employer",
			"status", "citizenship", "notable work", "portrayer",
			"doctoral advisor", "club", "trainer", "death cause",
			"person function", "race horse", "main interest",
			"first appearance", "undrafted year", "military rank",
			"plays", "sport", "career prize money ($)", "series",
			"governor", "school", "pseudonym", "significant building",
			"other party", "voice", "television series", "highschool",
			"former coach", "billed", "last appearance", "institution",
			"philosophicalSchool", "coach", "appointer", "discipline",
			"election majority", "lieutenant", "major shrine", "mission",
			"university", "deputy", "year", "language", "former partner",
			"significant project", "associate", "board", "era", "wins",
			"selection", "notableIdea", "time in space (m)",
			"choreographer", "partner", "networth ($)",
			"number of films", "notable student", "academic advisor",
			"first race", "championships", "last race",
			"vice president", "races", "podiums", "fastest lap", "poles",
			"type", "former choreographer", "buried place",
			"prospect team", "prospect league", "debut", "species",
			"committee", "current record", "current partner",
			"canonized by", "place of burial", "beatified by",
			"bowl record", "time in space (s)", "national team",
			"beatified date", "waist size (\u00ce\u00bc)", "hip size (\u00ce\u00bc)",
			"canonized date", "location", "depiction description (caption)",
			"honours", "service number", "resting place position",
			"eye color", "bust size (\u00ce\u00bc)", "beatified place", "opponent",
			"hair color", "tournament record", "canonized place",
			"salary ($)", "governor general", "portfolio", "hall of fame",
			"wha draft team", "wha draft", "highest rank", "highest break",
			"gender", "statistic year", "chancellor", "rating", "seniority",
			"best ranking finish", "associated act", "spike", "incumbent",
			"election date", "block", "body discovered", "price money ($)",
			"sport country", "last win", "first win",
			"year of world champion title", "event", "other wins",
			"current rank", "significant design", "nominee", "voice type",
			"state delegate", "century breaks", "coaching record",
			"former highschool", "heir", "ranking wins", "royal anthem",
			"picture", "last position", "supplemental draft round",
			"supplemental draft year", "speaker", "call sign",
			"vice prime minister", "ESPN id", "wins at majors",
			"feast day", "running mate", "wins at challenges", "wins at pga",
			"shoe number", "wins at ASIA", "individualised PND number",
			"wins in Europe", "wins at championships", "date of burial",
			"wins at LPGA", "wins at japan", "wins at other tournaments",
			"wins at NWIDE", "wins at AUS", "wins at pro tournaments",
			"majority leader", "career points", "strength", "date", "country",

			"portrayer", "satellite of", "DATE OF DEATH", "highlights", "TimeZone",
			"starring", "breed", "residence", "designer", "foundation", "mother", 
			"assembly", "year", "ethnicity", "Artist", "author", "father", 
			"religion", "Nickname", "birth name", "Length", "Ship namesake", "spouse",
			"Abode", "Governor", "founded"
			
			};
		return Arrays.asList(predicateList).contains(predicate);
	}

	/**
	 * Adds to doc one unstored text field per inverse edge, that is, per triple whose object is
	 * subjectURI and whose predicate label is in inList. terms counts how often each normalized
	 * predicate was seen and is changed in place, so sharing the map across calls continues the
	 * numbering. allTerms collects every generated field name.
	 */
	public static void populateInverseEdges(String subjectURI, Document doc, Map<String, Integer> terms,
			Set<String> allTerms) {
		int pageSize = 100000;
		int offset = 0;
		boolean loop = true;
		System.out.println("Populating inverse edges of "+ subjectURI);
		while (loop) {
			// Sorting on all four variables gives OFFSET paging a fixed row order.
			String sparqlQuery = " PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> " + " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>" +

			" select ?s ?p ?slabel ?plabel " + " where { " + " ?s ?p <" + subjectURI + ">. " +

			" ?s rdfs:label ?slabel. " + " ?p rdfs:label ?plabel. " +

			" FILTER (lang(?plabel) = 'en' || lang(?plabel) = '') " + " FILTER (lang(?slabel) = 'en' || lang(?slabel) = '') " +

			" FILTER (regex(?p, 'http://dbpedia') || regex(?p, 'http://www.w3')) " +

			" FILTER (!regex (?p, 'http://dbpedia.org/ontology/wikiPage', 'i'))" +

			" FILTER (!regex (?p, 'http://www.w3.org/2002/07/owl#sameAs', 'i'))" +

			"} ORDER BY ?s ?p ?slabel ?plabel LIMIT " + pageSize + " OFFSET " + offset;

			System.out.println("Inverse Stored triples ... " + (offset));

			ResultSet rs = executeSparql(sparqlQuery);
			while (rs != null && rs.hasNext()) {

				QuerySolution qs = rs.next();
				String sURI = qs.get("s").toString();
				String pURI = qs.get("p").toString();
				System.out.println("Indexing " + sURI + "\t" + pURI);
				String subject = qs.getLiteral("slabel").getValue().toString();
				String predicate = qs.getLiteral("plabel").getValue().toString();

				boolean inList = inList(predicate);
				if (inList) {
					// If normalization fails, the raw labels are kept and the field is still
					// added.
					try {
						predicate = TextNLP2.normalize(predicate, Filter.LOWER_CASE, Filter.STOP_WORD, Filter.STEM);
						subject = TextNLP2.normalize(subject, Filter.LOWER_CASE, Filter.STEM);
					} catch (IOException e) {
						e.printStackTrace();
					}

					String propertyValue = predicate + " " + subject;
					// The first sighting of a predicate stores 0 and later ones increment it. A
					// normalized predicate p seen three times therefore yields fields p0, p1 and
					// p2, each holding the predicate followed by the subject label.
					Integer occurrences = terms.get(predicate);
					if (occurrences == null)
						occurrences = 0;
					else {
						occurrences++;
					}

					terms.put(predicate, occurrences);
					String newPredicate = predicate + occurrences;
					allTerms.add(newPredicate);

					// Field.Store.NO makes the value searchable but not retrievable from the
					// index.
					doc.add(new TextField(newPredicate, propertyValue, Field.Store.NO));
				}
			}

			// This uses the same stopping rule as createIndex: only a full page of 100,000 rows
			// triggers another request.
			int rowNumber = rs == null ? 0 : rs.getRowNumber();
			loop = (rowNumber == pageSize);
			offset += pageSize;
		}
	}
	/**
	 * Builds a writer on the given directory. Its SimpleAnalyzer splits text at non-letters and
	 * lower-cases it, using Lucene 4.8 matching behaviour.
	 */
	private static IndexWriter getWriter(Directory directory) throws IOException {
		IndexWriterConfig indexWriterConfig = new IndexWriterConfig(Version.LUCENE_48,
				new SimpleAnalyzer(Version.LUCENE_48));
		IndexWriter idxWriter = new IndexWriter(directory, indexWriterConfig);
		return idxWriter;
	}
	/**
	 * Parses the query against the given base URI and sends it to the SPARQL endpoint on local
	 * port 8890. Errors during execution are printed and turned into a null result, which both
	 * paging loops treat as an empty final page. A query that fails to parse throws from
	 * QueryFactory before the try block.
	 */
	public static ResultSet executeSparql(String queryString) {
		Query query = QueryFactory.create(queryString, "http://en.dbpedia.org");

		QueryEngineHTTP qexec = new QueryEngineHTTP("http://localhost:8890/sparql", query);
		try {
			ResultSet results = qexec.execSelect();

			return results;
		} catch (Exception e) {
			System.out.println("finish by exeption " + e.getMessage());
			e.printStackTrace();
			return null;
		}

	}
}
