/*
 * Reads triples about dbpedia Person subjects from a local SPARQL endpoint and builds one Lucene
 * document per subject in the kbindex directory. createIndex groups consecutive rows of the same
 * subject into an Entity and a Document. Type and label predicates become numbered fields, and
 * every other predicate is appended to a running "others" string with a position suffix. When the
 * subject changes, storeDocument asks populateInverseEdges for the triples that point at the
 * subject and adds them to the same string. It then stores the serialized Entity and writes the
 * document. The writer stays open until the last document is added; createIndex then closes it and
 * prints the numbered field names.
 */
package org.drasalio.openqa.search.index;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;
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
import org.drasalio.openqa.starpath.lucene.DefaultSimilarity;
import org.drasalio.openqa.starpath.lucene.EntitySimilarity;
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
import org.obmetec.openqa.starpath.lucene.extra.DocScorer;
import org.obmetec.openqa.starpath.lucene.extra.TaggedTermDocScorer;

public class OthersIndexBuilder {

	public static void main(String[] args) throws IOException {
		createIndex();
	}

	/**
	 * Builds the Lucene index of persons read from the SPARQL endpoint
	 * 
	 * @throws IOException
	 */
	private static void createIndex() throws IOException {
		// Collects every numbered field name, such as type0 or type1, used by any document, so
		// they can be printed after the index is closed.
		Set<String> allTerms = new HashSet<String>();

		Directory directory = new SimpleFSDirectory(new File("kbindex"));
		IndexWriter writer = getWriter(directory);
		// Per-subject count of type and label predicates, reset with each new subject. It stays
		// null until the first row, which always starts a new subject because lastSURI is still
		// null then.
		Map<String, Integer> terms = null;

		int pageSize = 100000;
		int offset = 0;

		// Grouping relies on consecutive rows sharing a subject, which the query's ORDER BY ?s
		// gives.
		String lastSURI = null;
		Entity e = null;
		Document doc = null;
		// Next position suffix for the others string. It restarts at 0 for each subject and is
		// handed to populateInverseEdges so that inverse edges continue the numbering.
		Integer propIndx = 0;
		String otherTerms = "";

		boolean loop = true;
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
					+ " FILTER (!regex (?p, 'http://dbpedia.org/ontology/wikiPage', 'i')) "
					+ "FILTER (!regex (?p, 'http://www.w3.org/2002/07/owl#sameAs', 'i'))"
					+ "} ORDER BY ?s LIMIT " + pageSize + " OFFSET " + offset;

			System.out.println("Stored triples ... " + offset);

			ResultSet rs = executeSparql(sparqlQuery);

			while (rs != null && rs.hasNext()) {
				QuerySolution qs = rs.next();
				String sURI = qs.get("s").toString();
				String pURI = qs.get("p").toString();

				System.out.println("Indexing " + sURI + "\t" + pURI);

				// The query requires subject and predicate labels, so these values are read
				// without a null check; the object label is OPTIONAL and is checked below.
				String subject = qs.getLiteral("slabel").getValue().toString();
				String predicate = qs.getLiteral("plabel").getValue()
						.toString();

				String oLabel = null;
				Literal literal = qs.getLiteral("olabel");
				if (literal != null)
					oLabel = qs.getLiteral("olabel").getValue().toString();

				RDFNode oNode = qs.get("o");
				String oURI = null;
				// For a resource object the URI is kept and its optional label is used. For a
				// literal object there is no URI, and the literal's lexical form replaces any
				// label.
				if (!oNode.isLiteral()) {
					oURI = qs.get("o").toString();
				} else {
					oLabel = qs.getLiteral("o").getLexicalForm();
				}

				// A change of subject finishes the previous one before fresh per-subject state is
				// created. On the first row e is still null, so nothing is stored.
				if (!sURI.equals(lastSURI)) {
					if (e != null) {
						System.out.println("Indexing inverse " + lastSURI
								+ "\t" + pURI);
						storeDocument(writer, doc, e, lastSURI, otherTerms, propIndx);
					}

					terms = new HashMap<String, Integer>();
					otherTerms = "";
					doc = new Document();
					e = new Entity(sURI, subject);
					propIndx = 0;
				}
				lastSURI = sURI;

				// The Entity gets the raw labels, before the normalization below, so the
				// serialized entity keeps the label text while the index gets lowercased, stemmed
				// terms.
				e.addProperty(pURI, predicate, oURI, oLabel);

				if (oLabel != null)
					oLabel = TextNLP2.normalize(oLabel, TextNLP2.Filter.LOWER_CASE,
							TextNLP2.Filter.STEM);

				subject = TextNLP2.normalize(subject, TextNLP2.Filter.LOWER_CASE,
						TextNLP2.Filter.STEM);

				// Only the predicate also has stop words removed, and its normalized form decides
				// the branch below.
				predicate = TextNLP2.normalize(predicate,
						TextNLP2.Filter.LOWER_CASE, TextNLP2.Filter.STOP_WORD,
						TextNLP2.Filter.STEM);

				String propertyValue = null;
				// Without an object label, the raw object URI is used as the value text.
				if (oLabel == null) {
					propertyValue = predicate + " " + oURI;
				} else {
					propertyValue = predicate + " " + oLabel;
				}

				// Types and labels go into their own fields, and anything else is appended to
				// others. Example: with propIndx 2, the value text is split on spaces and passed
				// to TextNLP2.addSuffix with the suffix ":2", and propIndx becomes 3.
				if (!predicate.equals("type") && !predicate.equals("label")) {
					String[] tokens = propertyValue.split(" ");
					propertyValue = TextNLP2.addSuffix(Arrays.asList(tokens),
							":" + propIndx);
					otherTerms += propertyValue + " ";
					propIndx++;
				} else {
					// Numbering of repeated predicates starts at 0: the first type row gives field
					// type0, the second type1 and the third type2, each holding its own value
					// text.
					Integer occurrences = terms.get(predicate);
					if (occurrences == null) {
						occurrences = 0;
					} else
						++occurrences;

					terms.put(predicate, occurrences);

					String newPredicate = predicate + occurrences;

					allTerms.add(newPredicate);
					// These fields are indexed but not stored, so they can be searched but not
					// read back from a hit.
					doc.add(new TextField(newPredicate, propertyValue,
							Field.Store.NO));
				}
			}

			// A full page means more rows may follow. A short page, or a failed query giving null
			// and row number 0, ends paging.
			int rowNumber = rs == null ? 0 : rs.getRowNumber();
			loop = (rowNumber == pageSize);
			offset += pageSize;

			// only the first page is processed
			loop = false;
		}

		// The last subject read has no following subject to finish it.
		if (e != null) {
			storeDocument(writer, doc, e, lastSURI, otherTerms, propIndx);
		}

		// Closing commits the added documents, so every storeDocument call must happen before
		// this.
		writer.close();

		System.out.println("Printing fields");
		// Each name is printed in double quotes with a trailing comma, one per line.
		for (String term : allTerms)
			System.out.println("\"" + term + "\",");
	}

	/**
	 * Finishes a subject's document: its inverse edges, the "others" text and the serialized
	 * entity, then writes it.
	 */
	private static void storeDocument(IndexWriter writer, Document doc, Entity e,
			String lastSURI, String otherTerms, Integer propIndx) throws IOException {
		// Inverse edges are fetched only now, once the subject's forward rows are complete, and
		// they continue from the caller's propIndx. Example: after forward properties :0 to :3,
		// propIndx is 4 and the first inverse edge gets :4.
		otherTerms = populateInverseEdges(lastSURI, e, doc,
				otherTerms, propIndx);

		// The others text is both indexed and stored, unlike the type and label fields.
		doc.add(new TextField("others", otherTerms,
				Field.Store.YES));

		// A stored-only field type: the serialized entity can be read back from a hit but is not
		// searchable. freeze makes the type unchangeable once set.
		FieldType dataType = new FieldType();
		dataType.setIndexed(false);
		dataType.setStored(true);
		dataType.freeze();
		doc.add(new Field("entity", EntitySerializationUtil
				.write(e), dataType));

		writer.addDocument(doc);
	}

	/**
	 * Queries the triples whose object is subjectURI in pages of 100000 rows, in a fixed order so
	 * that OFFSET paging stays consistent. For each row it appends "predicate subject" text,
	 * suffixed with positions counting up from propIndx. It returns the extended others text. The
	 * Integer parameter is only reassigned locally, so the caller's count does not change.
	 */
	public static String populateInverseEdges(String subjectURI, Entity e,
			Document doc, String otherTerms, Integer propIndx) {

		int pageSize = 100000;
		int offset = 0;
		boolean loop = true;
		System.out.println("Populating inverse edges of " + subjectURI);

		while (loop) {
			// The subject URI is written directly between angle brackets in the query text.
			String sparqlQuery = " PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> "
					+ " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
					+ "select ?s ?p ?slabel ?plabel "
					+ " where { "
					+ " ?s ?p <"
					+ subjectURI
					+ ">. "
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
				// If normalization throws, the error is printed and the row is still added with
				// whichever labels were not yet normalized.
				try {
					predicate = TextNLP2.normalize(predicate,
							TextNLP2.Filter.LOWER_CASE,
							TextNLP2.Filter.STOP_WORD, TextNLP2.Filter.STEM);
					subject =TextNLP2.normalize(subject, TextNLP2.Filter.LOWER_CASE,
							TextNLP2.Filter.STEM);
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				String propertyValue = predicate + " " + subject;

				String[] tokens = propertyValue.split(" ");
				propertyValue = TextNLP2.addSuffix(Arrays.asList(tokens),
						":" + propIndx);
				otherTerms += propertyValue + " ";

				propIndx++;
			}

			int rowNumber = rs == null ? 0 : rs.getRowNumber();
			// Paging stops at the first page shorter than 100000 rows, or on a failed query.
			loop = (rowNumber == pageSize);
			offset += pageSize;
		}
		return otherTerms;
	}

	/**
	 * The analyzer is SimpleAnalyzer, and the similarity is an EntitySimilarity built on a
	 * TaggedTermDocScorer for the others field. A Lucene similarity set on the writer is also used
	 * when norms are written at indexing time.
	 */
	private static IndexWriter getWriter(Directory directory)
			throws IOException {
		IndexWriterConfig indexWriterConfig = new IndexWriterConfig(
				Version.LUCENE_48, new SimpleAnalyzer(Version.LUCENE_48));

		DocScorer docScorer = new TaggedTermDocScorer(true, "others",
				null);
		DefaultSimilarity sim = new EntitySimilarity(docScorer);
		indexWriterConfig.setSimilarity(sim);
		IndexWriter idxWriter = new IndexWriter(directory, indexWriterConfig);

		return idxWriter;
	}

	/**
	 * Returns null when the query fails at the endpoint. Callers treat null as a page with no
	 * rows. The rows are copied, so the query execution and its connection are closed here.
	 */
	public static ResultSet executeSparql(String queryString) {
		// The second argument is the base URI used to resolve relative IRIs in the query text.
		Query query = QueryFactory.create(queryString, "http://en.dbpedia.org");
		QueryEngineHTTP qexec = new QueryEngineHTTP(
				"http://localhost:8890/sparql", query);
		ResultSet results = null;
		try {
			results = ResultSetFactory.copyResults(qexec.execSelect());
		} catch (Exception e) {
			System.out.println("finish by exeption " + e.getMessage());
			e.printStackTrace();
		} finally {
			qexec.close();
		}
		return results;
	}
}
