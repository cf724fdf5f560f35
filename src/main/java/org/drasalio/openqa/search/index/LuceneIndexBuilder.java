package org.drasalio.openqa.search.index;

import com.hp.hpl.jena.query.ParameterizedSparqlString;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.sparql.engine.http.QueryEngineHTTP;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.drasalio.openqa.nlp.text.TextNLP2;
import org.apache.commons.lang3.text.WordUtils;
import org.apache.lucene.analysis.core.SimpleAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;

/**
 * Build a Lucene index of all the entities and their properties This class runs
 * a bunch of SPARQL queries on DBpedia. It stores some predicates of the type
 * human and also rdf_type, rdfs_label.
 * 
 */

public class LuceneIndexBuilder {

	public static void main(String[] args) throws IOException {
		createIndex();
	}

	/**
	 * Pages through every triple whose subject is a dbpedia Person and writes one Lucene document
	 * per subject into the kbindex directory.
	 */
	private static void createIndex() throws IOException {

		// keep track of all the fields
		Set<String> allTerms = new HashSet<String>();

		// create directory
		Directory directory = new SimpleFSDirectory(new File("kbindex"));
		IndexWriter writer = getWriter(directory);

		// A page is only treated as full, and another requested, when it returns exactly pageSize
		// rows.
		boolean loop = true; // tracks if there are more results
		Map<String, Integer> terms = null; // list of terms in entity
		int pageSize = 100000; // LIMIT
		int offset = 0; // OFFSET

		// Starts as null, so the first row always opens a new entity.
		String lastSURI = null;

		Entity e = null;
		Document doc = null;

		// This loop stores the predicates of humans in forward direction
		// like birth place of a person
		while (loop) {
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
			ResultSet rs = executeSparql(sparqlQuery);

			while (rs != null && rs.hasNext()) {

				QuerySolution qs = rs.next();
				String sURI = qs.get("s").toString();
				String pURI = qs.get("p").toString();
				System.out.println("Indexing " + sURI + "\t" + pURI);

				// slabel and plabel are required by the query pattern, so these literals are
				// always bound; only olabel is OPTIONAL and needs the null check.
				String subject = qs.getLiteral("slabel").getValue().toString();
				String predicate = qs.getLiteral("plabel").getValue()
						.toString();

				String oLabel = null; // literal in object
				Literal l = qs.getLiteral("olabel");
				if (l != null) {
					oLabel = qs.getLiteral("olabel").getValue().toString();
				}

				// find object URI
				RDFNode oNode = qs.get("o");
				String oURI = null;

				// For a literal object its lexical form replaces any olabel, and oURI stays null.
				if (!oNode.isLiteral()) {
					oURI = qs.get("o").toString();
				} else {
					// literal presented in object already
					oLabel = qs.getLiteral("o").getLexicalForm();
				}

				// Rows are grouped into documents by a change of subject; the query orders them by
				// subject so that all rows of one subject arrive consecutively.
				if (!sURI.equals(lastSURI)) {
					// This entity is finished

					if (e != null) {
						storeDocument(writer, doc, e);
					}

					// build new document
					terms = new HashMap<String, Integer>();
					// terms is reset with each document, so occurrence numbering restarts per
					// entity.
					doc = new Document();
					// create new knowledge entity
					e = new Entity(sURI, subject);
					lastSURI = sURI;
				}

				// The entity keeps the capitalized labels; the lower-cased, stemmed form below is
				// used only for indexing, so addProperty must run before the normalization.
				String capitalizedPredicate = WordUtils.capitalize(predicate);

				String capitalizedOLabel = null;
				if (oLabel != null) {
					capitalizedOLabel = WordUtils.capitalize(oLabel);
				}

				e.addProperty(pURI, capitalizedPredicate, oURI, capitalizedOLabel);

				if (oLabel != null) {
					oLabel = TextNLP2.normalize(oLabel, TextNLP2.Filter.LOWER_CASE,
							TextNLP2.Filter.STEM);
				}

				// Checked against the raw label before normalization, so the match is exact and
				// case-sensitive.
				if (inList(predicate)) {
					// Now deal with indexing objects so that we can map from
					// objects to predicates and restrict the search capability
					subject = TextNLP2.normalize(subject, TextNLP2.Filter.LOWER_CASE);
					predicate = TextNLP2.normalize(predicate, TextNLP2.Filter.LOWER_CASE);

					String propertyValue = null; // p + o created systematically
													// so that we can retrieve
													// all
													// properties of an object
					if (oLabel == null) {
						// Without any label the object URI text is indexed instead.
						propertyValue = predicate + " " + oURI;
					} else {
						propertyValue = predicate + " " + oLabel;
					}

					String fieldName = predicate;
					// rdf:type and rdfs:label get fixed field names rather than their label text.
					if (pURI.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")) {
						fieldName = "rdf_type";
					} else if (pURI
							.equals("http://www.w3.org/2000/01/rdf-schema#label")) {
						fieldName = "rdfs_label";
					}

					// number occurrences of field pred1, pred2,pred3 etc
					Integer occurrences = terms.get(fieldName);
					if (occurrences == null) {
						occurrences = 0;
					} else {
						occurrences = occurrences + 1;
					}
					terms.put(fieldName, occurrences);

					fieldName = fieldName + occurrences;

					// keep track of all fields
					allTerms.add(fieldName);

					// Store.NO makes the value searchable only. SimpleAnalyzer splits on
					// non-letters and lower-cases, so digits in values produce no tokens; the
					// field name itself is not analyzed.
					doc.add(new TextField(fieldName, propertyValue,
							Field.Store.NO));
				}
			}
			// After the rows are consumed this is the number of rows read from the page.
			int rowNumber = rs == null ? 0 : rs.getRowNumber();
			loop = rowNumber == pageSize;
			offset += pageSize;
			// only the first page is indexed
			loop = false;
		}

		// The last subject read has no following subject to finish it.
		if (e != null) {
			storeDocument(writer, doc, e);
		}

		// Closing commits the added documents to the directory.
		writer.close();

		// final result
		System.out.println("Printing fields");

		// Each field name is printed quoted and comma-terminated, one per line.
		for (String term : allTerms) {
			System.out.println("\"" + term + "\",");
		}

	}

	/**
	 * Adds the serialized entity and its URI to the subject's document and writes it.
	 */
	private static void storeDocument(IndexWriter writer, Document doc, Entity e) throws IOException {
		// create Knowledge Entity object and store it in index
		FieldType dataType = new FieldType();
		// Stored but not indexed, so the field can be read back from a hit but
		// never matched by a search.
		dataType.setIndexed(false);
		dataType.setStored(true);
		dataType.freeze();

		// store entity
		doc.add(new Field("ENTITY", EntitySerializationUtil
				.write(e), dataType));

		FieldType uriType = new FieldType();
		uriType.setIndexed(false);
		uriType.setStored(true);
		uriType.freeze();

		// Store URI separately
		doc.add(new Field("URI", e.getUri(), uriType));

		// add document to lucene index
		writer.addDocument(doc);
	}

	/**
	 * Exact, case-sensitive lookup by list scan; entries listed twice have no extra effect.
	 */
	public static boolean inList(String predicate) {
		String predicateList[] = /* Dbpedia predicates already filtered for */
		{ "type", "birth place", "team", "label", "career station",
				"birth date", "occupation", "thumbnail", "death place",
				"death date", "position", "active years start year", "genre",
				"former team", "weight (kg)", "height (cm)", "birth year",
				"nationality", "active years start date", "height (Î¼)",
				"alma mater", "award", "associated band",
				"associated musical artist", "battle", "successor",
				"active years end date", "term period", "party", "instrument",
				"office", "number", "manager club", "weight (g)",
				"current member", "residence", "birth name",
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
				"waist size (Î¼)", "hip size (Î¼)", "canonized date",
				"location", "depiction description (caption)", "honours",
				"service number", "resting place position", "eye color",
				"bust size (Î¼)", "beatified place", "opponent", "hair color",
				"tournament record", "canonized place", "salary ($)",
				"governor general", "portfolio", "hall of fame",
				"wha draft team", "wha draft", "highest rank",
				"highest break", "gender", "statistic year", "chancellor",
				"rating", "seniority", "best ranking finish",
				"associated act", "spike", "incumbent", "election date",
				"block", "body discovered", "price money ($)",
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
				"career points", "strength", "date", "country", "portrayer",
				"satellite of", "DATE OF DEATH", "highlights", "TimeZone",
				"starring", "breed", "residence", "designer", "foundation",
				"mother", "assembly", "year", "ethnicity", "Artist", "author",
				"father", "religion", "Nickname", "birth name", "Length",
				"Ship namesake", "spouse", "Abode", "Governor", "founded" };

		return Arrays.asList(predicateList).contains(predicate);

	}

	// retrieve backward links
	public static void populateInverseEdges(String subjectURI, Document doc,
			Map<String, Integer> terms, Set<String> allTerms) {
		// Indexes triples pointing at subjectURI, storing the pointing resource's label under the
		// predicate field. Shares terms with the caller, so suffixes continue after forward fields
		// of the same name.
		int pageSize = 100000;
		int offset = 0;
		boolean loop = true;
		System.out.println("Populating inverse edges of " + subjectURI);

		// no object to store here just store
		// ?s
		while (loop) {
			ParameterizedSparqlString queryTemplate = new ParameterizedSparqlString(
					" PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> "
					+ " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
					+ "select ?s ?p ?slabel ?plabel "
					+ " where { "
					+ " ?s ?p ?subject. "
					+ " ?s rdfs:label ?slabel. "
					+ " ?p rdfs:label ?plabel. "
					+ " FILTER (lang(?plabel) = 'en' || lang(?plabel) = '') "
					+ " FILTER (lang(?slabel) = 'en' || lang(?slabel) = '') "
					+ " FILTER (regex(?p, 'http://dbpedia') || regex(?p, 'http://www.w3')) "
					+ " FILTER (!regex (?p, 'http://dbpedia.org/ontology/wikiPage', 'i'))"
					+ " FILTER (!regex (?p, 'http://www.w3.org/2002/07/owl#sameAs', 'i'))"
					+ "} ORDER BY ?s ?p ?slabel ?plabel LIMIT " + pageSize + " OFFSET " + offset);
			// bind the subject as an IRI instead of pasting it into the query text
			queryTemplate.setIri("subject", String.valueOf(subjectURI));
			// The bound IRI replaces ?subject in the rendered query text.
			String sparqlQuery = queryTemplate.toString();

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

					// if the predicate was needed in forward direction, we need
					// it in backward direction, hence duplicating
					try {
						// Predicates here also drop stop words and are stemmed, unlike the forward
						// pass. If normalizing the subject throws, the predicate is already
						// normalized and the subject label stays raw.
						predicate = TextNLP2
								.normalize(predicate, TextNLP2.Filter.LOWER_CASE,
										TextNLP2.Filter.STOP_WORD, TextNLP2.Filter.STEM);
						// object based search so subject is the object here
						subject = TextNLP2.normalize(subject, TextNLP2.Filter.LOWER_CASE,
								TextNLP2.Filter.STEM);
					} catch (IOException e1) {
						e1.printStackTrace();
					}

					String propertyValue = predicate + " " + subject;

					// number occurrences of field pred1, pred2,pred3 etc
					Integer occurrences = terms.get(predicate);
					if (occurrences == null) {
						occurrences = 0;
					} else {
						occurrences = occurrences + 1;
					}
					terms.put(predicate, occurrences);

					String newPredicate = predicate + occurrences;

					// keep track of all fields
					allTerms.add(newPredicate);

					// create a field newPredicate + value
					doc.add(new TextField(newPredicate, propertyValue,
							Field.Store.NO));
				}
			}
			int rowNumber = rs == null ? 0 : rs.getRowNumber();
			loop = rowNumber == pageSize;
			offset += pageSize;
		}
	}

	/**
	 * 
	 * @param directory
	 *            where the index is stored
	 * @return a writer on the given directory
	 * @throws IOException
	 *             if the writer cannot be opened
	 */
	private static IndexWriter getWriter(Directory directory)
			throws IOException {

		// The config and the analyzer must use the same Lucene version.
		IndexWriterConfig indexWriterConfig = new IndexWriterConfig(
				Version.LUCENE_48, new SimpleAnalyzer(Version.LUCENE_48));
		IndexWriter idxWriter = new IndexWriter(directory, indexWriterConfig);
		return idxWriter;
	}

	/**
	 * query sparql end point, hard coded
	 * 
	 * @param queryString
	 * @return the results, or null if the query failed
	 */
	public static ResultSet executeSparql(String queryString) {

		// The second argument is the base IRI used to resolve relative IRIs in the query.
		Query query = QueryFactory.create(queryString,
				"http://en.dbpedia.org");
		QueryEngineHTTP qexec;
		// The endpoint is fixed; every query goes to the local SPARQL service.
		qexec = new QueryEngineHTTP("http://localhost:8890/sparql", query);

		// Any failure is printed and reported to callers as a null result.
		try {
			ResultSet results = qexec.execSelect();
			return results;
		} catch (Exception e) {
			System.out.println("finish by exeption " + e.getMessage());
			e.printStackTrace();
		}

		return null;

	}

}
