/*
 * Fills a Postgres property table from a SPARQL endpoint. createPropertyIndex pages through
 * distinct pairs of predicate URI and English or untagged label and skips labels that isBadList
 * rejects. It tokenizes each remaining label with lowercase, accent, stemming and stop-word
 * filters and writes every token, with a running property id and the URI, through
 * CreateDatabase.insertProperty. executeSparql copies each page into memory and returns null on
 * failure, which ends paging, and the collected labels are printed at the end.
 */
package org.drasalio.openqa.search.index;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;
import com.hp.hpl.jena.sparql.engine.http.QueryEngineHTTP;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;

import org.drasalio.openqa.nlp.text.TextNLP2;
import org.drasalio.openqa.nlp.text.TextNLP2.Filter;

import prg.aksw.openqa.starpath.postgis.CreateDatabase;

public class PostGisIndexProperty {

	public static void main(String[] args) throws IOException,
			ClassNotFoundException, SQLException {
		createPropertyIndex();
	}

	private static void createPropertyIndex() throws IOException, SQLException,
			ClassNotFoundException {

		/*
		 * Load PostGreSQL driver
		 */
		Class.forName("org.postgresql.Driver");

		System.out.println("connecting to Postgres");
		// One connection is used for all inserts and is closed after the last page.
		Connection conn = DriverManager.getConnection(
				"jdbc:postgresql:knowledge_test", "postgres", "PASSWORD");

		HashSet<String> allTerms = new HashSet<String>();

		/*
		 * The following block loads sparql result
		 */
		int pageSize = 100000;
		// The offset advances by pageSize after each page: 0, then 100000, then 200000.
		int offset = 0;
		boolean loop = true;

		// propertyID grows only for accepted labels, so all tokens of one label share one id.
		// Because the query is distinct on the pair ?p ?plabel, a property with two accepted
		// labels gets two ids.
		long propertyID = 1;

		while (loop) {

			// ORDER BY ?p ?plabel gives a stable order so successive OFFSET pages neither repeat
			// nor skip rows. The filters keep only dbpedia and w3 predicates and drop wiki page
			// and sameAs predicates.
			String sparqlQuery = " PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> "
							+ " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
							+ "select distinct ?p ?plabel where { "
							+ " ?s ?p ?o. "
							+ " ?p rdfs:label ?plabel. "
							+ " OPTIONAL { ?o rdfs:label ?olabel. } "
							+ " FILTER (lang(?plabel) = 'en' || lang(?plabel) = '') "
							+ " FILTER (regex(?p, 'http://dbpedia') || regex(?p, 'http://www.w3')) "
							+ " FILTER (!regex (?p, 'http://dbpedia.org/ontology/wikiPage', 'i'))"
							+ " FILTER (!regex (?p, 'http://www.w3.org/2002/07/owl#sameAs', 'i'))"
							+ "} ORDER BY ?p ?plabel LIMIT " + pageSize + " OFFSET " + offset;

			System.out.println("Stored triples ... " + offset);

			ResultSet rs = executeSparql(sparqlQuery);

			/*
			 * This block indexes the given resultset
			 */
			while (rs != null && rs.hasNext()) {

				QuerySolution qs = rs.next();

				String pURI = qs.get("p").toString();
				System.out.println("Indexing property " + pURI);

				String predicate = qs.getLiteral("plabel").getValue()
						.toString();

				// The test is on the raw label with exact case, so "type" is skipped but "Type" is
				// not.
				if (!isBadList(predicate)) {

					// allTerms collects raw labels, not tokens, and as a set it prints a label
					// shared by several properties only once.
					allTerms.add(predicate);
					String[] propertyTerms = TextNLP2.tokenize(predicate,
							Filter.LOWER_CASE, Filter.ACCENT, Filter.STEM,
							Filter.STOP_WORD);

					// Each token left after the filters becomes a separate row (propertyID, token,
					// pURI), so a multi-word label gives several rows with the same id and URI.
					for (String propertyWord : propertyTerms) {
						CreateDatabase.insertProperty(conn, propertyID, propertyWord, pURI);
					}

					propertyID++;
				}
			}

			// Because the page is a copy, getRowNumber after iteration is the row count. A full
			// page of 100000 rows asks for the next one, while a shorter page or a null result
			// stops the loop.
			loop = rs != null && rs.getRowNumber() == pageSize;
			offset = offset + pageSize;
		}
		conn.close();

		/*
		 * Print each fields
		 */
		System.out.println("Printing fields");
		for (String field : allTerms) {
			System.out.println("\"" + field + "\",");
		}
	}

	/**
	 * Four labels are excluded by exact, case-sensitive match, and the array is rebuilt on each
	 * call.
	 */
	public static boolean isBadList(String predicate) {

		String[] predicateList = { "type", "sameAs", "comment", "has abstract" };

		return Arrays.asList(predicateList).contains(predicate);

	}

	public static boolean inList(String predicate) {

		// The membership test is exact and case-sensitive over a fixed label list that is rebuilt
		// and searched linearly on every call. Repeated entries do not change the answer.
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
				"religion", "field", "spouse", "parent", "military branch",
				"state of origin", "military command", "region", "country",
				"coached team", "influenced by", "alias", "statistic label",
				"allegiance", "service start year", "batting side",
				"throwing side", "resting place", "statistic value",
				"service end year", "education", "title", "draft year",
				"military unit", "college", "profession", "race", "seeAlso",
				"creator", "league", "child", "squad number", "influenced",
				"debut team", "shoots", "prime minister", "draft team",
				"president", "draft", "draft pick", "relative", "draft round",
				"movement", "predecessor", "venerated in", "training",
				"doctoral student", "relation", "overall record", "monarch",
				"ethnicity", "employer", "status", "citizenship",
				"notable work", "portrayer", "doctoral advisor", "club",
				"trainer", "death cause", "person function", "race horse",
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
				"podiums", "fastest lap", "poles", "type",
				"former choreographer", "buried place", "prospect team",
				"prospect league", "debut", "species", "committee",
				"current record", "current partner", "canonized by",
				"place of burial", "beatified by", "bowl record",
				"time in space (s)", "national team", "beatified date",
				"waist size (\u00ce\u00bc)", "hip size (\u00ce\u00bc)", "canonized date",
				"location", "depiction description (caption)", "honours",
				"service number", "resting place position", "eye color",
				"bust size (\u00ce\u00bc)", "beatified place", "opponent", "hair color",
				"tournament record", "canonized place", "salary ($)",
				"governor general", "portfolio", "hall of fame",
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

				"feast day", "running mate", "wins at challenges",
				"wins at pga", "shoe number", "wins at ASIA",
				"individualised PND number", "wins in Europe",
				"wins at championships", "date of burial", "wins at LPGA",
				"wins at japan", "wins at other tournaments", "wins at NWIDE",
				"wins at AUS", "wins at pro tournaments", "majority leader",
				"career points", "strength",

				"date", "country", "portrayer", "satellite of", "DATE OF DEATH",
				"highlights", "TimeZone", "starring", "breed", "residence",
				"designer", "foundation", "mother", "assembly", "year",
				"ethnicity", "Artist", "author", "father", "religion",
				"Nickname", "birth name", "Length", "Ship namesake", "spouse",
				"Abode", "Governor", "founded" };

		return Arrays.asList(predicateList).contains(predicate);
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

		// The whole page, up to 100,000 rows, is held in memory before the method returns.
		try {

			// The rows are copied, so the query execution and its connection can be closed.
			ResultSet results = ResultSetFactory.copyResults(qexec.execSelect());

			return results;
		} catch (Exception e) {
			// Errors during execution are printed and become null. A parse error from
			// QueryFactory.create is thrown before the try and reaches the caller.
			System.out.println("finish by exeption " + e.getMessage());
			e.printStackTrace();
		} finally {
			// The finally block closes qexec on both success and failure, after the copy has been
			// made.
			qexec.close();
		}

		return null;
	}

}
