/*
 * Builds a Postgres term table for DBpedia persons from a SPARQL endpoint. createIndex pages
 * through person triples whose subject and predicate labels are English or untagged, sorted by
 * subject, and gives each subject a running document id. For predicates whose raw label passes
 * inList, it writes each token of "predicate label + object text" as a row keyed by document id
 * and field name through CreateDatabase.insert. executeSparql runs every query and returns null on
 * failure, which ends the paging loops. populateInverseEdges adds the incoming edges of one
 * resource as Lucene fields, and getWriter builds a Lucene writer for a directory.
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

public class PostGisIndexBuilder {

	public static void main(String[] args) throws IOException,
			ClassNotFoundException, SQLException {
		createIndex();
	}

	/**
	 * Indexes the triples of DBpedia persons into the Postgres database.
	 * 
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 */
	private static void createIndex() throws IOException, SQLException,
			ClassNotFoundException {

		/*
		 * Load PostGreSQL driver
		 */
		Class.forName("org.postgresql.Driver");

		System.out.println("connecting");
		// One connection serves every insert of the run.
		Connection conn = DriverManager
				.getConnection(
						"jdbc:postgresql:knowledge_test", "postgres", "PASSWORD");

		/*
		 * Field names seen while indexing
		 */
		HashSet<String> allTerms = new HashSet<String>();

		/*
		 * The following block loads sparql result
		 */
		int pageSize = 1000000;
		// The offset advances by pageSize after each page, so with pageSize 1,000,000 the second
		// query uses OFFSET 1000000.
		int offset = 0;
		boolean loop = true;

		// lastSURI and e live outside the page loop, so a subject whose triples straddle two pages
		// keeps the same Entity and document id.
		String lastSURI = null;
		Entity e = null;
		// docID is incremented before its first use, so the first subject is written under 2, the
		// next under 3, and so on.
		long docID = 1;

		while (loop) {

			// ORDER BY ?s makes OFFSET paging repeatable and keeps all rows of one subject
			// adjacent, which the subject-change check below relies on. The OPTIONAL object label
			// lets rows with unlabeled or literal objects through, and the last two filters drop
			// wiki page predicates and sameAs links.
			String sparqlQuery = " PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> "
							+ " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
							+ "select ?s ?p ?o ?slabel ?plabel ?olabel "
							+ " where { "
							+ " ?s ?p ?o. "
							+ " ?s rdf:type <http://dbpedia.org/ontology/Person> . "
							+ " ?s rdfs:label ?slabel. "
							+ " ?p rdfs:label ?plabel. "
							+ " OPTIONAL { ?o rdfs:label ?olabel. } "
							+ " FILTER (lang(?plabel) = 'en' || lang(?plabel) = '') "
							+ " FILTER (lang(?slabel) = 'en' || lang(?slabel) = '') "
							+ " FILTER (!bound(?olabel) || lang(?olabel) = 'en' || lang(?olabel) = '') "
							+ " FILTER (regex(?p, 'http://dbpedia') || regex(?p, 'http://www.w3')) "
							+ " FILTER (!regex (?p, 'http://dbpedia.org/ontology/wikiPage', 'i'))"
							+ " FILTER (!regex (?p, 'http://www.w3.org/2002/07/owl#sameAs', 'i'))"
							+ "} ORDER BY ?s LIMIT " + pageSize + " OFFSET " + offset;

			System.out.println("Stored triples ... " + offset);

			// A null result set ends both the inner loop and the paging loop, so after a failed
			// query the run goes on to print the fields and returns.
			ResultSet rs = executeSparql(sparqlQuery);

			/*
			 * This block indexes the given resultset
			 */
			while (rs != null && rs.hasNext()) {

				QuerySolution qs = rs.next();

				String sURI = qs.get("s").toString();
				String pURI = qs.get("p").toString();

				System.out.println("Indexing " + sURI + "\t" + pURI);

				String subject = qs.getLiteral("slabel").getValue().toString();
				String predicate = qs.getLiteral("plabel").getValue()
						.toString();
				String oLabel = null;
				Literal literal = qs.getLiteral("olabel");
				if (literal != null) {
					oLabel = qs.getLiteral("olabel").getValue().toString();
				}

				// For a literal object, the object text replaces any label and oURI stays null.
				// For a resource, oURI holds its URI and oLabel its optional label, so oLabel is
				// null only for a resource without an English or untagged label.
				RDFNode oNode = qs.get("o");
				String oURI = null;
				if (!oNode.isLiteral()) {
					oURI = qs.get("o").toString();
				} else {
					oLabel = qs.getLiteral("o").getLexicalForm();
				}

				// Because rows arrive sorted by subject, a change of URI means a new person: a
				// fresh Entity is started and the document id advances.
				if (!sURI.equals(lastSURI)) {
					e = new Entity(sURI, subject);
					lastSURI = sURI;
					docID++;
				}

				String capitalizedPredicate = WordUtils.capitalize(predicate);
				String capitalizedOLabel = null;
				if (oLabel != null) {
					capitalizedOLabel = WordUtils.capitalize(oLabel);
				}
				// The Entity receives the capitalized forms, so a predicate label "birth place"
				// arrives as "Birth Place".
				e.addProperty(pURI, capitalizedPredicate, oURI, capitalizedOLabel);

				
				// Lowercasing happens only after the Entity call, so the Entity keeps the
				// capitalized text while the database rows get the lowercased text.
				if (oLabel != null) {
					oLabel = TextNLP2.normalize(oLabel, Filter.LOWER_CASE);
				}

				// inList is checked on the raw label before normalization, so matching is exact
				// and case-sensitive: "birth place" is indexed but "Birth place" is not.
				if (inList(predicate)) {
					// allowed predicates to index.

					subject = TextNLP2.normalize(subject, Filter.LOWER_CASE);
					predicate = TextNLP2.normalize(predicate,
							Filter.LOWER_CASE);

					String propertyValue = null;
					if (oLabel == null) {
						// When the object is a resource without a label, its URI is used as the
						// object text.
						propertyValue = predicate + " " + oURI;
					} else {
						propertyValue = predicate + " " + oLabel;
					}

					// The field name is the lowercased predicate label, except rdf:type and
					// rdfs:label, which get fixed names so all type and label rows share one field
					// whatever their label text.
					String fieldName = predicate;
					if (pURI.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")) {
						fieldName =  "rdf_type";
					} else if(pURI.equals("http://www.w3.org/2000/01/rdf-schema#label")) {
						fieldName =  "rdfs_label";
					}
					
					allTerms.add(fieldName);
					
				
					// For predicate "birth place" and object label "berlin", the string is "birth
					// place berlin". Each token that tokenize returns from it becomes its own row
					// (docID, "birth place", token).
					String[] objectTerms = TextNLP2.tokenize(propertyValue, Filter.NON);
					for(String objectWord : objectTerms) {
						CreateDatabase.insert(conn,docID,fieldName,objectWord);
					}

				}
			}

			// After full iteration, getRowNumber is the number of rows read, so only a full page
			// asks for another. With 1,000,000 rows paging continues, with 400 it stops, and a
			// total that is an exact multiple of the page size costs one extra empty query.
			loop = rs != null && rs.getRowNumber() == pageSize;
			offset = offset + pageSize;
		}

		/*
		 * Print each fields
		 */
		System.out.println("Printing fields");
		// Field names are printed as quoted, comma-terminated lines, a form that can be pasted
		// into a Java string array.
		for (String field : allTerms) {
			System.out.println("\"" + field + "\",");
		}
	}

	/**
	 * Checks whether the predicate label is one of the predicates to index.
	 * 
	 * @param predicate
	 * @return
	 */
	public static boolean inList(String predicate) {

		// The array is rebuilt on each call and searched linearly with String.equals, so case and
		// spacing must match the label exactly. Repeated entries such as "type" do not change the
		// result.
		String[] predicateList = { "type", "birth place", "team", "label",
				"career station", "birth date", "occupation", "thumbnail",
				"death place", "death date", "position",
				"active years start year", "genre", "former team",
				"weight (kg)", "height (cm)", "birth year", "nationality",
				"active years start date", "height (\u00ce\u00bc)", "alma mater",
				"award", "associated band", "associated musical artist",
				"battle", "successor", "active years end date", "term period",
				"party", "instrument", "office", "number", "manager club",
				"weight (g)", "current member", "residence", "birth name",
				"active years end year", "record label", "home town",
				"death year", "background", "order in office", "known for",
				"religion", "field", "spouse", "parent",
				"military branch", "state of origin",
				"military command", "region", "country", "coached team",
				"influenced by", "alias", "statistic label", "allegiance",
				"service start year", "batting side", "throwing side",
				"resting place", "statistic value", "service end year",
				"education", "title", "draft year", "military unit", "college",
				"profession", "race", "seeAlso", "creator", "league", "child",
				"squad number", "influenced", "debut team", "shoots",
				"prime minister", "draft team", "president", "draft",
				"draft pick", "relative", "draft round", "movement",
				"predecessor", "venerated in", "training", "doctoral student",
				"relation", "overall record", "monarch", "ethnicity",
				"employer", "status", "citizenship", "notable work",
				"portrayer", "doctoral advisor", "club", "trainer",
				"death cause", "person function", "race horse",
				"main interest", "first appearance", "undrafted year",
				"military rank", "plays", "sport", "career prize money ($)",
				"series", "governor", "school", "pseudonym",
				"significant building", "other party", "voice",
				"television series", "highschool", "former coach", "billed",
				"last appearance", "institution", "philosophicalSchool",
				"coach", "appointer", "discipline", "election majority",
				"lieutenant", "major shrine", "mission", "university",
				"deputy", "year", "language", "former partner",
				"significant project", "associate", "board", "era", "wins",
				"selection", "notableIdea", "time in space (m)",
				"choreographer", "partner", "networth ($)", "number of films",
				"notable student", "academic advisor", "first race",
				"championships", "last race", "vice president", "races",
				"podiums", "fastest lap", "poles", "type", "former choreographer",
				"buried place", "prospect team", "prospect league", "debut", "species",
				"committee", "current record", "current partner", "canonized by",
				"place of burial", "beatified by", "bowl record", "time in space (s)",
				"national team", "beatified date", "waist size (\u00ce\u00bc)", "hip size (\u00ce\u00bc)",
				"canonized date", "location", "depiction description (caption)",
				"honours", "service number", "resting place position", "eye color",
				"bust size (\u00ce\u00bc)", "beatified place", "opponent", "hair color",
				"tournament record", "canonized place",
				"salary ($)", "governor general", "portfolio",
				"hall of fame", "wha draft team", "wha draft",
				"highest rank", "highest break", "gender", "statistic year",
				"chancellor", "rating", "seniority", "best ranking finish",
				"associated act", "spike", "incumbent", "election date",
				"block", "body discovered", "price money ($)", "sport country",
				"last win", "first win", "year of world champion title", "event",
				"other wins", "current rank", "significant design", "nominee", "voice type",
				"state delegate", "century breaks", "coaching record", "former highschool",
				"heir", "ranking wins", "royal anthem", "picture", "last position",
				"supplemental draft round", "supplemental draft year", "speaker",
				"call sign", "vice prime minister", "ESPN id", "wins at majors",
				"feast day", "running mate", "wins at challenges", "wins at pga",
				"shoe number", "wins at ASIA", "individualised PND number", "wins in Europe",
				"wins at championships", "date of burial", "wins at LPGA", "wins at japan",
				"wins at other tournaments", "wins at NWIDE", "wins at AUS",
				"wins at pro tournaments", "majority leader", "career points", "strength",

				"date", "country", "portrayer", "satellite of", "DATE OF DEATH",
				"highlights", "TimeZone", "starring", "breed",
				"residence", "designer", "foundation", "mother", "assembly",
				"year", "ethnicity", "Artist", "author", "father",
				"religion", "Nickname", "birth name", "Length",
				"Ship namesake", "spouse", "Abode", "Governor", "founded" };

		return Arrays.asList(predicateList).contains(predicate);

	}

	/**
	 * Adds the edges pointing to the given resource as fields of the document.
	 * 
	 * @param subjectURI
	 * @param doc
	 * @param terms
	 * @param allTerms
	 */
	public static void populateInverseEdges(String subjectURI, Document doc,
			Map<String, Integer> terms, Set<String> allTerms) {

		// Incoming edges use smaller pages of 100,000 rows.
		int pageSize = 100000;
		int offset = 0;

		boolean loop = true;

		System.out.println("Populating inverse edges of " + subjectURI);
		while (loop) {

			// subjectURI is placed between angle brackets as given, so it must be a full URI. The
			// query reads triples whose object is that resource, keeping sources and predicates
			// that have English or untagged labels.
			String sparqlQuery = " PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> "
							+ " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
							+ "select ?s ?p ?slabel ?plabel "
							+ " where { "
							+ " ?s ?p <" + subjectURI + ">. "
							+ " ?s rdfs:label ?slabel. "
							+ " ?p rdfs:label ?plabel. "
							+ " FILTER (lang(?plabel) = 'en' || lang(?plabel) = '') "
							+ " FILTER (lang(?slabel) = 'en' || lang(?slabel) = '') "
							+ " FILTER (regex(?p, 'http://dbpedia') || regex(?p, 'http://www.w3')) "
							+ " FILTER (!regex (?p, 'http://dbpedia.org/ontology/wikiPage', 'i'))"
							+ " FILTER (!regex (?p, 'http://www.w3.org/2002/07/owl#sameAs', 'i'))"
							+ "} ORDER BY ?s ?p ?slabel ?plabel LIMIT " + pageSize + " OFFSET " + offset;

			System.out.println("Inverse Stored triples ... " + offset);
			ResultSet rs = executeSparql(sparqlQuery);
			while (rs != null && rs.hasNext()) {
				QuerySolution qs = rs.next();

				String sURI = qs.get("s").toString();
				String pURI = qs.get("p").toString();

				System.out.println("Indexing " + sURI + "\t" + pURI);

				String subject = qs.getLiteral("slabel").getValue().toString();
				String predicate = qs.getLiteral("plabel").getValue()
						.toString();

				if (inList(predicate)) {

					try {
						// Labels are normalized more strongly here than in createIndex, with
						// stemming and, for the predicate, stop-word removal. If normalize throws,
						// the exception is printed and the labels assigned so far are used, so the
						// predicate may be normalized while the subject is not.
						predicate = TextNLP2.normalize(predicate,
								Filter.LOWER_CASE, Filter.STOP_WORD,
								Filter.STEM);
						subject = TextNLP2.normalize(subject, Filter.LOWER_CASE, Filter.STEM);
					} catch (IOException e) {
						e.printStackTrace();
					}

					String propertyValue = predicate + " " + subject;

					// terms counts repeats per predicate so each incoming edge gets its own field:
					// the first edge with predicate p goes into field "p0", the second into "p1",
					// the third into "p2".
					Integer occurrences = terms.get(predicate);
					if (occurrences == null) {
						occurrences = 0;
					} else {
						occurrences = occurrences + 1;
					}
					terms.put(predicate, occurrences);
					String newPredicate = predicate + occurrences;

					allTerms.add(newPredicate);

					// Store.NO makes the "predicate subject" text searchable in the Lucene
					// document without it being retrievable from the document.
					doc.add(new TextField(newPredicate, propertyValue,
							Field.Store.NO));

				}
			}

			// Same full-page test as in createIndex, here with pages of 100,000 rows.
			loop = rs != null && rs.getRowNumber() == pageSize;
			offset = offset + pageSize;
		}
	}

	private static IndexWriter getWriter(Directory directory)
			throws IOException {
		// The config and the analyzer are both pinned to LUCENE_48, and SimpleAnalyzer splits on
		// non-letters and lowercases. The caller owns the returned writer and must close it so the
		// changes are committed.
		@SuppressWarnings("deprecation")
		IndexWriterConfig indexWriterConfig = new IndexWriterConfig(
				Version.LUCENE_48, new SimpleAnalyzer(Version.LUCENE_48));

		IndexWriter idxWriter = new IndexWriter(directory, indexWriterConfig);
		return idxWriter;

	}

	/**
	 * Runs a select query against the local SPARQL endpoint.
	 * 
	 * @param queryString
	 * @return the results, or null if the query failed
	 */
	public static ResultSet executeSparql(String queryString) {

		// The second argument is the base URI used to resolve relative IRIs in the query text.
		Query query = QueryFactory.create(queryString, "http://en.dbpedia.org");
		QueryEngineHTTP qexec = new QueryEngineHTTP(
				"http://localhost:8890/sparql", query);

		try {

			// The result is read from the live HTTP execution, so qexec is left open here; closing
			// it before the caller iterates would cut the rows off.
			ResultSet results = qexec.execSelect();
			return results;
		} catch (Exception e) {
			System.out.println("finish by exeption " + e.getMessage());
			e.printStackTrace();
		}

		return null;
	}
}
