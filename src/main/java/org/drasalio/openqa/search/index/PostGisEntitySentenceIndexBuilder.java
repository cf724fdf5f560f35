/*
 * Reads the triples of persons from a SPARQL endpoint page by page, groups rows that share a
 * subject into one Entity, and writes each finished entity to a PostgreSQL database with its label
 * terms, a rank score and a set of term sentences. createIndex drives the loop: personTriplesQuery
 * builds each page, executeSparql runs it, and each row either starts a new entity or adds a
 * property to the current one. storeEntity flushes the previous entity whenever the subject
 * changes, and once more after the last page. The entitySentence set is shared by all rows of one
 * entity: addSentences fills it for rows whose predicate label passes inList, and storeEntity
 * joins and clears it.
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
import java.util.List;
import java.util.Set;

import org.drasalio.openqa.nlp.text.TextNLP2;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.draravik.Knowledgebase;
import org.paukov.combinatorics.Factory;
import org.paukov.combinatorics.Generator;
import org.paukov.combinatorics.ICombinatoricsVector;

import prg.aksw.openqa.starpath.postgis.CreateDatabase;

/**
 * The Class PostGisEntitySentenceIndexBuilder.
 */
public class PostGisEntitySentenceIndexBuilder {

	/**
	 * The main method.
	 *
	 * @param args
	 *            the arguments
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws ClassNotFoundException
	 *             the class not found exception
	 * @throws SQLException
	 *             the SQL exception
	 */
	public static void main(String[] args) throws IOException,
	ClassNotFoundException, SQLException {

		// The command-line arguments are not used.
		createIndex();
	}

	/**
	 * Creates the index.
	 *
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws SQLException
	 *             the SQL exception
	 * @throws ClassNotFoundException
	 *             the class not found exception
	 */
	private static void createIndex() throws IOException, SQLException,
	ClassNotFoundException {

		// Loading the driver class lets DriverManager resolve the jdbc:postgresql URL; if the
		// class is absent, main fails with ClassNotFoundException.
		Class.forName("org.postgresql.Driver");

		System.out.println("connecting");
		// This one connection is passed to every insert for the whole run.
		Connection conn = DriverManager
				.getConnection("jdbc:postgresql:knowledge_test", "postgres",
						"PASSWORD");

		// The loop goes on only while a page comes back full, so this size also decides when
		// paging ends.
		int pageSize = 1000000;

		int offset = 0;

		boolean loop = true;

		// The counter is raised before each entity is created, so the first entity gets ID 1.
		long docID = 0;

		// With null here, the first row always counts as a new subject.
		String lastSURI = null;

		// Stays null until the first row, so no entity is stored before one has been built.
		Entity e = null;

		// Being a set, it keeps one copy of a term or joined sentence that several triples of the
		// same entity produce.
		Set<String> entitySentence = new HashSet<String>();
		while (loop) {

			// Paging uses LIMIT and OFFSET on the same query text, ordered by subject so that
			// every request sees the rows in the same order.
			String sparqlQuery = personTriplesQuery(pageSize, offset);

			System.out.println("Stored triples ... " + offset);
			ResultSet rs = executeSparql(sparqlQuery);

			while (rs != null && rs.hasNext()) {

				QuerySolution qs = rs.next();

				// ?s, ?p, ?slabel and ?plabel are outside the OPTIONAL block and always bound;
				// only ?olabel may be missing, hence the null check below.
				String sURI = qs.get("s").toString();

				String pURI = qs.get("p").toString();

				String subject = qs.getLiteral("slabel").getValue().toString();

				String oLabel = null;
				Literal literal = qs.getLiteral("olabel");

				if (literal != null) {
					oLabel = qs.getLiteral("olabel").getValue().toString();
				}

				RDFNode oNode = qs.get("o");

				String oURI = null;
				String predicate = qs.getLiteral("plabel").getValue()
									.toString();
				// For a resource object, its URI is kept and oLabel is its optional label; for a
				// literal object, oURI stays null and the lexical form replaces any label.
				if (!oNode.isLiteral()) {
					oURI = qs.get("o").toString();
				} else {
					oLabel = qs.getLiteral("o").getLexicalForm();
				}

				// Rows of one subject must arrive one after another (the query orders them by
				// subject), because a new entity starts whenever the subject URI differs from the
				// previous row. lastSURI and e outlive a
				// page, so a subject whose rows cross a page boundary continues as the same
				// entity.
				if(!sURI.equals(lastSURI) )
				{
					
					if(e != null){
						// The previous entity is flushed under the current docID before the
						// counter moves on to the new subject.
						storeEntity(conn, docID, lastSURI, e, entitySentence);
					}
					docID = docID + 1;
					e = new Entity(sURI, subject);
					// The entity keeps the ID as an int, while the database calls receive the
					// long.
					e.setDocID((int) docID);
					// put subject labels
					subject = TextNLP2.normalize(subject,
							TextNLP2.Filter.LOWER_CASE);
					System.out.println("label saving");
					// Label terms are lowercased by normalize and split without stop-word removal
					// or stemming; each term is inserted as its own row under docID. The
					// lowercased subject is also what addSentences receives for this row.
					String[] subjectTerms = TextNLP2.tokenize(subject,
							TextNLP2.Filter.NON);
					for (String subjectTerm : subjectTerms) {
						CreateDatabase
						.insertEntityLabel(conn, docID,
								subjectTerm);

					}

					System.out.println("label saved");

					lastSURI = sURI;

				} 
				System.out.println("Indexing\t" + docID + "\t" + sURI + "\t"
						+ pURI);

				// Only the stored property gets capitalized text, e.g. "birth place" becomes
				// "Birth Place"; inList and addSentences still see the raw label.
				String capitalizedPredicate = WordUtils.capitalize(predicate);
				String capitalizedOLabel = null;
				if(oLabel !=null){
					capitalizedOLabel = WordUtils.capitalize(oLabel);
				}

				// Every row adds a property, whether or not its predicate passes inList.
				e.addProperty(pURI, capitalizedPredicate, oURI,
						capitalizedOLabel);

				// Sentences come only from predicates whose raw label is in the fixed list.
				if (inList(predicate)) {
					addSentences(entitySentence, subject, predicate, oLabel);
				}

			}// end while

			if (rs == null) {
				// the query failed, no further pages can be read
				break;
			}
			// A short page ends paging: after 1000000 rows the next offset is 1000000, while a
			// page of 420 rows stops the loop. A last page of exactly pageSize rows costs one more
			// request, which returns no rows and then stops.
			int rowNumber = rs.getRowNumber();
			loop = rowNumber == pageSize;
			offset = offset + pageSize;

		}// end while loop

		// The last subject read has no following subject to finish it.
		if (e != null) {
			storeEntity(conn, docID, lastSURI, e, entitySentence);
		}
	}

	/**
	 * One page of the triples of persons, ordered by subject.
	 */
	static String personTriplesQuery(int pageSize, int offset) {
		// Keeps triples whose subject is typed Person and whose subject and predicate labels are
		// English or untagged; an object label is optional but, if bound, must be English or
		// untagged. Predicates must contain one of the two URI prefixes, with wikiPage properties
		// (case-insensitive) and sameAs dropped. ORDER BY ?s keeps each subject's rows together
		// and makes OFFSET paging stable.
		return " PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> "
				+ " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
				+ "select distinct ?s ?slabel ?p ?plabel ?o ?olabel where { "
				+ " ?s ?p ?o. "
				+ " ?s rdf:type <http://dbpedia.org/ontology/Person> . "
				+ " ?s rdfs:label ?slabel. "
				+ " ?p rdfs:label ?plabel. "
				+ " OPTIONAL { ?o rdfs:label ?olabel. } "
				+ " FILTER (lang(?plabel) = 'en' || lang(?plabel) = '')"
				+ " FILTER (lang(?slabel) = 'en' || lang(?slabel) = '')"
				+ " FILTER (!bound(?olabel) || lang(?olabel) = 'en' || lang(?olabel) = '')"
				+ " FILTER (regex(?p, 'http://dbpedia') || regex(?p, 'http://www.w3'))"
				+ " FILTER (!regex (?p, 'http://dbpedia.org/ontology/wikiPage', 'i'))"
				+ " FILTER (!regex (?p, 'http://www.w3.org/2002/07/owl#sameAs', 'i'))"
				+ "} ORDER BY ?s LIMIT " + pageSize + " OFFSET " + offset;
	}

	/**
	 * Stores a finished entity under docID with its trends rank, then its sentences, and clears
	 * the sentences for the next entity.
	 */
	private static void storeEntity(Connection conn, long docID, String lastSURI, Entity e,
			Set<String> entitySentence) throws IOException {
		// The entity is stored as the bytes produced by EntitySerializationUtil.
		byte[] bytes = EntitySerializationUtil
				.write(e);

		// The score is looked up by the subject URI; rank returns 0 on any failure.
		double score = rank(lastSURI);

		System.out.println("Entity saving");
		CreateDatabase.insertEntity(conn, docID, lastSURI, bytes, score);
		System.out.println("Entity saved");

		// Terms are joined with single spaces in HashSet iteration order, so their order in the
		// stored text is not fixed.
		String entitySentences = StringUtils.join(entitySentence," ");

		System.out.println("Sentence saving");
		CreateDatabase.insertEntitySentences(conn, docID,
				entitySentences);
		System.out.println("Sentence saved");

		// The caller passes the same set for every entity, so clearing here keeps one entity's
		// sentences out of the next.
		entitySentence.clear();
	}

	/**
	 * The entity's trends rank, 0 when it has none. A failed rank lookup is only logged, and the
	 * entity is then stored with score 0.
	 */
	static double rank(String uri) {
		org.draravik.Entity entity = null;
		try {
			// Any exception from this lookup is printed and leaves entity null, so the score stays
			// 0.
			entity = Knowledgebase.DBpedia39
					.getEntity(uri);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		double score = 0;
		if (entity != null) {
			// A missing rank on a found entity also gives 0.
			Double entityScore = entity.getDatabaseRank();
			if (entityScore != null){
				score = entity.getDatabaseRank();
			}
		}
		return score;
	}

	/**
	 * Adds the sentences of one accepted triple: its stemmed terms and every subset of them
	 * joined together.
	 */
	static void addSentences(Set<String> entitySentence, String subject, String predicate,
			String oLabel) throws IOException {

		String[] objectTermsAll = null;
		// Object labels of 200 characters or more are never tokenized, so they take the
		// subject-and-predicate branch below.
		if (oLabel != null && oLabel.length() < 200) {
			objectTermsAll = TextNLP2.tokenize(oLabel,
					TextNLP2.Filter.LOWER_CASE,
					TextNLP2.Filter.STOP_WORD,
					TextNLP2.Filter.STEM);
		}

		// An object of fewer than 5 terms after stop-word removal and stemming joins the subject
		// and predicate in one token list; a null label, a long label or 5 or more object terms
		// leave only subject and predicate. A label made only of stop words gives 0 terms and
		// still takes this branch.
		if (objectTermsAll != null && objectTermsAll.length < 5) {

			String[] subjectPropertyObjectTerms = TextNLP2.tokenize(subject
					+ " "
					+ predicate + " " + oLabel, TextNLP2.Filter.LOWER_CASE,
					TextNLP2.Filter.STOP_WORD,
					TextNLP2.Filter.STEM);
			// The single terms go in first; the subset loop below adds them again as one-term
			// subsets, which the set ignores.
			entitySentence.addAll(Arrays.asList(subjectPropertyObjectTerms));

			final ICombinatoricsVector<String> initialSet = Factory
					.createVector(subjectPropertyObjectTerms);

			final Generator<String> gen = Factory
					.createSubSetGenerator(initialSet);

			// The generator yields all 2^n subsets of the n terms, so the work doubles with each
			// added term. Subsets of 7 or more terms are skipped, and each kept subset is
			// concatenated with no separator, e.g. terms john, born and berlin give john, johnborn
			// and johnbornberlin among the sentences.
			for (final ICombinatoricsVector<String> subSet : gen) {
				List<String> terms = subSet.getVector();
				String termSentence = "";
				if (terms.size() < 7) {
					for (String term : terms) {
						termSentence = termSentence + term;
					}
					if (termSentence != null) {
						entitySentence.add(termSentence);
					}

				}

			}

			return;
		} else {

			// Here the single terms are not added directly, but the one-term subsets below still
			// put each of them in the set.
			String[] subjectPropertyObjectTerms = TextNLP2.tokenize(subject
					+ " "
					+ predicate, TextNLP2.Filter.LOWER_CASE,
					TextNLP2.Filter.STOP_WORD,
					TextNLP2.Filter.STEM);

			final ICombinatoricsVector<String> initialSet = Factory
					.createVector(subjectPropertyObjectTerms);

			final Generator<String> gen = Factory
					.createSubSetGenerator(initialSet);

			for (final ICombinatoricsVector<String> subSet : gen) {
				List<String> terms = subSet.getVector();
				String termSentence = "";
				if (terms.size() < 7) {
					for (String term : terms) {
						termSentence = termSentence + term;
					}
					if (termSentence != null) {
						entitySentence.add(termSentence);
					}

				}

			}
		}
	}

	/**
	 * In list.
	 *
	 * @param predicate
	 *            the predicate
	 * @return true, if successful
	 */
	public static boolean inList(String predicate) {
		// Matching is exact and case-sensitive against the raw predicate label; entries that
		// appear twice, such as "type", do not change the result.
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
				"choreographer", "partner", "networth ($)",
				"number of films", "notable student", "academic advisor",
				"first race", "championships", "last race", "vice president",
				"races", "podiums", "fastest lap", "poles", "type",
				"former choreographer", "buried place", "prospect team",
				"prospect league", "debut", "species", "committee",
				"current record", "current partner", "canonized by",
				"place of burial", "beatified by", "bowl record",
				"time in space (s)", "national team", "beatified date",
				"waist size (\u00ce\u00bc)", "hip size (\u00ce\u00bc)", "canonized date",
				"location", "depiction description (caption)", "honours",
				"service number", "resting place position", "eye color",
				"bust size (\u00ce\u00bc)", "beatified place", "opponent",
				"hair color", "tournament record", "canonized place",
				"salary ($)", "governor general", "portfolio", "hall of fame",
				"wha draft team", "wha draft", "highest rank", "highest break",
				"gender", "statistic year", "chancellor", "rating",
				"seniority", "best ranking finish", "associated act", "spike",
				"incumbent", "election date", "block", "body discovered",
				"price money ($)", "sport country", "last win", "first win",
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
				"wins at japan", "wins at other tournaments",
				"wins at NWIDE", "wins at AUS", "wins at pro tournaments",
				"majority leader", "career points", "strength", "date",
				"country", "portrayer", "satellite of", "DATE OF DEATH",
				"highlights", "TimeZone", "starring", "breed", "residence",
				"designer", "foundation", "mother", "assembly", "year",
				"ethnicity", "Artist", "author", "father", "religion",
				"Nickname", "birth name", "Length", "Ship namesake", "spouse",
				"Abode", "Governor", "founded" };

		return Arrays.asList(predicateList).contains(predicate);
	}

	public static ResultSet executeSparql(String queryString) {
		// The second argument is the base URI used to resolve relative IRIs in the query text.
		Query query = QueryFactory.create(queryString,
				"http://en.dbpedia.org");

		// Each call opens a request to a SPARQL endpoint on the local host at port 8890.
		QueryEngineHTTP qexec = new QueryEngineHTTP(
				"http://localhost:8890/sparql", query);

		ResultSet results;
		try {

			// If running the query throws, the message and stack trace are printed and null is
			// returned; createIndex treats null as the end of paging.
			results = qexec.execSelect();

			return results;

		} catch (Exception e) {
			System.out.println("finish by exeption " + e.getMessage());
			e.printStackTrace();
			return null;
		}

	}

}
