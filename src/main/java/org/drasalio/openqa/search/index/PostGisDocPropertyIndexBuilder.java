/*
 * Reads triples about dbpedia Person subjects from a local SPARQL endpoint and stores them in a
 * PostgreSQL database through CreateDatabase. createIndex walks the rows ordered by subject and
 * gives each new subject the next numeric ID. It inserts that subject's lowercased label tokens
 * right away. While reading a subject's rows, it inserts an object row for each predicate accepted
 * by inList and builds up an Entity. When the next subject appears, or after the last page,
 * storeEntity writes the serialized Entity with a rank. Label and property rows for an ID
 * therefore reach the database before its entity row.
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

import org.drasalio.openqa.nlp.text.TextNLP2;
import org.apache.commons.lang3.text.WordUtils;

import prg.aksw.openqa.starpath.postgis.CreateDatabase;

public class PostGisDocPropertyIndexBuilder {


	public static void main(String[] args) throws IOException,
			ClassNotFoundException, SQLException {
		createIndex();
	}

	/**
	 * Stores the persons read from the SPARQL endpoint in the PostgreSQL database
	 * 
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	private static void createIndex() throws IOException, SQLException,
			ClassNotFoundException {
		// Loads the PostgreSQL driver class so that DriverManager can open the connection below.
		Class.forName("org.postgresql.Driver");
		System.out.println("connecting");
		Connection conn = DriverManager.getConnection(
				"jdbc:postgresql:knowledge_test", "postgres", "<db-password>");

		// Pages of 1000000 rows; paging continues while a page comes back full.
		int pageSize = 1000000;
		int offset = 0;

		boolean loop = true;
		// IDs start at 1 because entityID is incremented before its first use. For subjects A, A,
		// B, the A rows use ID 1; on the first B row, A is stored with ID 1 before the counter
		// moves to 2.
		long entityID = 0;
		// lastSURI and e live outside the paging loop, so a subject whose rows cross a page
		// boundary keeps adding to the same Entity and ID.
		String lastSURI = null;
		Entity e = null;
		while (loop) {
			// distinct drops repeated rows, and ORDER BY ?s keeps the rows of one subject together
			// and gives OFFSET a fixed order.
			String sparqlQuery = " PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> "
					+ " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
					+ "select distinct ?s ?slabel ?p ?plabel ?o ?olabel"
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
					+ " FILTER (!regex (?p, 'http://dbpedia.org/ontology/wikiPage', 'i')) "
					+ "FILTER (!regex (?p, 'http://www.w3.org/2002/07/owl#sameAs', 'i'))"
					+ "} ORDER BY ?s LIMIT " + pageSize + " OFFSET " + offset;

			System.out.println("Stored triples ... " + offset);

			ResultSet rs = executeSparql(sparqlQuery);

			while (rs != null && rs.hasNext()) {
				QuerySolution qs = rs.next();
				String sURI = qs.get("s").toString();
				String pURI = qs.get("p").toString();

				String subject = qs.getLiteral("slabel").getValue().toString();

				String oLabel = null;
				Literal literal = qs.getLiteral("olabel");

				if (literal != null)
					oLabel = qs.getLiteral("olabel").getValue().toString();

				RDFNode oNode = qs.get("o");
				String oURI = null;
				String predicate = qs.getLiteral("plabel").getValue()
						.toString();

				// A literal object has no URI: oURI stays null for it, and its lexical form
				// replaces any label.
				if (!oNode.isLiteral()) {
					oURI = qs.get("o").toString();
				} else {
					oLabel = qs.getLiteral("o").getLexicalForm();
				}

				if (!sURI.equals(lastSURI)) {
					if (e != null) {
						storeEntity(conn, entityID, lastSURI, e);
					}

					entityID++;
					e = new Entity(sURI, subject);
					// setDocID takes an int, so the long ID is narrowed; values above
					// Integer.MAX_VALUE would not survive the cast.
					e.setDocID((int)entityID);
					// The label is only lowercased, without stemming, and then split into tokens.
					// Each token gets its own label row for this ID, so a word that appears twice
					// in a label is inserted twice.
					subject =TextNLP2.normalize(subject,
							TextNLP2.Filter.LOWER_CASE);

					String subjectTerms[] = TextNLP2.tokenize(subject,
							TextNLP2.Filter.NON);

					
					for (String subjectTerm : subjectTerms)
						CreateDatabase
								.insertEntityLabel(conn, entityID, subjectTerm);

				}
				lastSURI = sURI;
				System.out.println("Indexing \t" + entityID + "\t" + sURI
						+ "\t" + pURI);
				
				// WordUtils.capitalize upper-cases the first letter of each space-separated word,
				// so "birth place" becomes "Birth Place". The Entity gets these forms, while
				// inList is checked against the original predicate.
				String capitalizedPredicate = WordUtils.capitalize(predicate);
				
				String capitalizedOLabel=null;
				if (oLabel != null)
					capitalizedOLabel = WordUtils.capitalize(oLabel);
				
				
				e.addProperty(pURI, capitalizedPredicate, oURI, capitalizedOLabel);

				// inList matches exact, case-sensitive strings. For a literal object oURI is null,
				// so the row is inserted with a null object.
				if (inList(predicate)) {
					CreateDatabase.insertEntityPropertyObject(conn, entityID,
							pURI, oURI);
				}

			}

			// After the rows are read, getRowNumber gives how many rows this page had. A null
			// result counts as 0 and ends paging.
			int rowNumber = rs == null ? 0 : rs.getRowNumber();
			loop = (rowNumber == pageSize);

			offset += pageSize;

		}

		// The last subject read has no following subject to finish it.
		if (e != null) {
			storeEntity(conn, entityID, lastSURI, e);
		}
	}

	/**
	 * Stores a finished entity with its trends rank; the score stays 0.0 when the lookup throws,
	 * finds no entity, or the entity has no rank.
	 */
	private static void storeEntity(Connection conn, long entityID, String lastSURI, Entity e)
			throws IOException {
		// The Entity is serialized only after all its rows have been added, so the stored bytes
		// hold every property read for that subject.
		byte[] bytes = EntitySerializationUtil.write(e);
		double score = PostGisEntitySentenceIndexBuilder.rank(lastSURI);
		CreateDatabase.insertEntity(conn, entityID, lastSURI,
				bytes, score);
	}

	/**
	 * Builds the list on every call and scans it linearly with equals, so matching is exact and
	 * case-sensitive. Names listed twice, such as type or country, change nothing.
	 */
	public static boolean inList(String predicate) {
		String[] predicateList = { "type", "birth place", "team", "label",
				"career station", "largest city", "birth date", "occupation",
				"thumbnail", "death place", "death date", "position",
				"active years start year", "genre", "former team",
				"weight (kg)", "height (cm)", "birth year", "nationality",
				"active years start date", "height (Î¼)", "alma mater", "award",
				"associated band", "associated musical artist", "battle",
				"successor", "active years end date", "term period", "party",
				"instrument", "office", "number", "manager club",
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
				"selection", "notableIdea", "time in space (m)", "choreographer",
				"partner", "networth ($)", "number of films", "notable student",
				"academic advisor", "first race", "championships", "last race",
				"vice president", "races", "podiums", "fastest lap", "poles",
				"type", "former choreographer", "buried place", "prospect team",
				"prospect league", "debut", "species", "committee",
				"current record", "current partner", "canonized by",
				"place of burial", "beatified by", "bowl record",
				"time in space (s)", "national team", "beatified date",
				"waist size (Î¼)", "hip size (Î¼)", "canonized date",
				"location", "depiction description (caption)", "honours",
				"service number", "resting place position", "eye color",
				"bust size (Î¼)", "beatified place", "opponent", "hair color",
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
				"vice prime minister", "ESPN id", "wins at majors", "feast day",
				"running mate", "wins at challenges", "wins at pga",
				"shoe number", "wins at ASIA", "individualised PND number",
				"wins in Europe", "wins at championships", "date of burial",
				"wins at LPGA", "wins at japan", "wins at other tournaments",
				"wins at NWIDE", "wins at AUS", "wins at pro tournaments",
				"majority leader", "career points", "strength", "date", "country",
				"portrayer", "satellite of", "DATE OF DEATH", "highlights",
				"TimeZone", "starring", "breed", "residence", "designer",
				"foundation", "mother", "assembly", "year", "ethnicity",
				"Artist", "author", "father", "religion", "Nickname",
				"birth name", "Length", "Ship namesake", "spouse", "Abode",
				"Governor", "founded" };

		return (Arrays.asList(predicateList).contains(predicate));
	}

	/**
	 * Returns the live result set without copying it. The execution is left open because the
	 * caller reads rows from it while iterating. A query failure is printed and gives null, which
	 * callers treat as an empty last page.
	 */
	public static ResultSet executeSparql(String queryString) {
		Query query = QueryFactory.create(queryString, "http://en.dbpedia.org");
		QueryEngineHTTP qexec = new QueryEngineHTTP(
				"http://localhost:8890/sparql", query);
		ResultSet results = null;
		try {
			results = qexec.execSelect();
		} catch (Exception e) {
			System.out.println("finish by exeption " + e.getMessage());
			e.printStackTrace();
		}
		return results;
	}
}
