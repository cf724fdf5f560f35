/*
 * JUnit 3 tests that write one Jobim entity document to an index on disk, run multi-field queries
 * against it and assert the order and scores of the hits. Each call to query rebuilds the index
 * through getDirectory_eval1. That method also sets the directory field, which the two hit-count
 * helpers read, so those helpers only work after an index has been built. An EntitySimilarity
 * wrapping a new DocScorer is set on both the writer config and the searcher.
 */
package org.drasalio.openqa.starpath.lucene;

import java.io.File;
import java.io.IOException;

import junit.framework.TestCase;

import org.apache.lucene.analysis.core.SimpleAnalyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;
import org.obmetec.openqa.starpath.lucene.extra.DocScorer;

public class CopyOfStarpathSearchTest3 extends TestCase {

	protected String[] ids = { "1", "2", };
	protected String[] unindexed = { "Netherlands", "Italy", };
	protected String[] unstored = { "Amsterdam has lots of bridges",
			"Venice has lots of canals", };
	protected String[] text = { "Amsterdam", "Venice", };

	private Directory directory;
	private Document jobim;

	/**
	 * Builds the index in a folder named index, relative to the working directory, and stores the
	 * directory in the field that getWriter needs, so it must run before the writer is made. Each
	 * field name contains spaces, and each field's text repeats that name, so a query word such as
	 * birth matches the field's own text.
	 */
	protected Directory getDirectory_eval1() throws Exception {
		directory = new SimpleFSDirectory(new File("index"));
		IndexWriter writer = getWriter();

		jobim = new Document();
		TextField t = null;

		// Only the label value is stored. The other fields can be searched, but their text cannot
		// be read back from a hit.
		jobim.add(new TextField("label", "label Antonio Carlos Jobim",
				Field.Store.YES));

		t = new TextField("birth place", "birth place Rio de Janeiro",
				Field.Store.NO);
		// The same field instance is added twice, so the birth place field holds two values and
		// each of its terms, such as birth, gets a term frequency of 2 in this document.
		jobim.add(t);
		jobim.add(t);

		jobim.add(new TextField("death place",
				"death place Rio de Janeiro", Field.Store.NO));

		jobim.add(new TextField("prop1", "place Rio de Janeiro", Field.Store.NO));
		jobim.add(new TextField("prop2", "place Rio de Janeiro", Field.Store.NO));

		jobim.add(new TextField("composer",
				"composer Rio de Janeiro", Field.Store.NO));
		// SimpleAnalyzer splits on non-letters and drops them, so 1927-07-25 yields no tokens and
		// this field indexes only birth and date.
		jobim.add(new TextField("birth date", "birth date 1927-07-25",
				Field.Store.NO));

		jobim.add(new TextField("type1", "person", Field.Store.NO));
		jobim.add(new TextField("type2", "thing", Field.Store.NO));

		// The same analyzer splits the URL into http, www, tomjobim and com.
		jobim.add(new TextField("homepage", "homepage http://www.tomjobim.com",
				Field.Store.NO));

		writer.addDocument(jobim);
		// Closing commits the document and releases the write lock for the next call.
		writer.close();

		return directory;
	}

	/**
	 * The writer lowercases text and splits it on non-letters. The similarity set here is used
	 * when the index is written; query sets the same kind on the searcher for scoring.
	 */
	private IndexWriter getWriter() throws IOException {
		IndexWriterConfig indexWriterConfig = new IndexWriterConfig(
				Version.LUCENE_48, new SimpleAnalyzer(Version.LUCENE_48));
		DocScorer docScorer = new DocScorer();
		DefaultSimilarity sim = new EntitySimilarity(docScorer);
		indexWriterConfig.setSimilarity(sim);
		// Each call replaces the index, so documents do not pile up over calls.
		indexWriterConfig.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
		IndexWriter idxWriter = new IndexWriter(directory, indexWriterConfig);
		return idxWriter;
	}

	/**
	 * Searches using a TermQuery
	 * 
	 * @param fieldName
	 * @param searchString
	 * @return hit count
	 * @throws IOException
	 */
	protected int getHitCountTerm(String fieldName, String searchString)
			throws IOException {
		// TermQuery does not analyze its text, so searchString must equal an indexed token
		// exactly: jobim finds the label, but Jobim does not.
		IndexReader indexReader = DirectoryReader.open(directory);

		IndexSearcher searcher = new IndexSearcher(indexReader);

		Term t = new Term(fieldName, searchString);

		Query query = new org.apache.lucene.search.TermQuery(t);

		int hitCount = TestUtil.hitCount(searcher, query);

		return hitCount;
	}

	/**
	 * Searches using a QueryParser to parse the given search string.
	 * 
	 * @param fieldName
	 *            used to parse search string
	 * @param searchString
	 * @return hit count
	 * @throws IOException
	 * @throws ParseException
	 */
	protected int getHitCountStandard(String fieldName, String searchString)
			throws IOException, ParseException {
		// Unfielded words in searchString are searched in fieldName, after StandardAnalyzer has
		// tokenized them.
		QueryParser parser = new QueryParser(Version.LUCENE_48, fieldName,
				new StandardAnalyzer(Version.LUCENE_48));
		Query query = parser.parse(searchString);

		IndexReader indexReader = DirectoryReader.open(directory);

		IndexSearcher searcher = new IndexSearcher(indexReader);

		int hitCount = TestUtil.hitCount(searcher, query);
		return hitCount;
	}

	public void testHitBirthPlaceProperty() throws Exception {
		// Each query word is expanded over every listed field, so birth matches both the birth
		// place and the birth date fields.
		ScoreDoc[] result = query("birth place");
		assertEquals(0, result[0].doc);
		assertEquals(2, result[1].doc);
		assertEquals(1, result[2].doc);

		// assert order: descending scores
		assertTrue(result[0].score > result[1].score && result[1].score > result[2].score);

	}

	public void testHitPropertyOfAllEntities() throws Exception {
		ScoreDoc[] result = query("label");
		assertEquals(1, result[0].doc);
		assertEquals(0, result[1].doc);
		assertEquals(2, result[2].doc);

		// assert score
		assertTrue(result[0].score >  result[1].score && result[1].score == result[2].score);
	}

	public void testHitPropertyOfAllEntities2() throws Exception {
		ScoreDoc[] result = query("birth");
		assertEquals(0, result[0].doc);
	}

	public void testHitType() throws Exception {
		ScoreDoc[] result = query("place");
		assertEquals(0, result[0].doc);
	}

	public void testHitType2() throws Exception {
		ScoreDoc[] result = query("place thing");
		assertEquals(0, result[0].doc);

	}

	public void testHitEntityLabel() throws Exception {
		ScoreDoc[] result = query("Rio de Janeiro");
		assertEquals(0, result[0].doc);
	}
	
	public void testHitProperty2() throws Exception {
		ScoreDoc[] result = query("birth place");
		assertEquals(0, result[0].doc);

	}

	/**
	 * Method to parse a search query and perform search. It returns the
	 * found docs with their scores.
	 * 
	 * @param searchString
	 *            query to search
	 * @return array with the scored hits
	 * @throws Exception
	 */
	protected ScoreDoc[] query(String searchString) throws Exception {

		// Lucene's own BooleanQuery and parser are used here. The parsed query is the only SHOULD
		// clause, so a document matches exactly when the parsed query matches it.
		org.apache.lucene.search.BooleanQuery booleanQuery = new org.apache.lucene.search.BooleanQuery();
		
		// Each unfielded word becomes an OR over one term per listed field, and words are ORed
		// together, so place thing matches a document that holds either word in any listed field.
		org.apache.lucene.queryparser.classic.MultiFieldQueryParser parser = new org.apache.lucene.queryparser.classic.MultiFieldQueryParser(Version.LUCENE_48,
				new String[]{"label", "birth date", "birth place", "homepage", "type", "population", "composer", "death place", "prop2", "prop3", "type1", "type2", "prop1"},
				new SimpleAnalyzer(Version.LUCENE_48));

		Query query = parser.parse(searchString);
		
		booleanQuery.add(query, BooleanClause.Occur.SHOULD);

		// The index is rebuilt on every call, and OpenMode.CREATE replaces the old one, so each
		// test starts from the same single document.
		Directory dir = getDirectory_eval1();
		IndexReader indexReader = DirectoryReader.open(dir);
		IndexSearcher searcher = new IndexSearcher(indexReader);
		DocScorer docScorer = new DocScorer();
		DefaultSimilarity sim = new EntitySimilarity(docScorer);
		searcher.setSimilarity(sim);

		// Returns up to 100 hits, sorted by descending score, with ties in ascending doc id. The
		// loop prints each hit's score explanation for inspection.
		ScoreDoc[] scoreDocs = searcher.search(booleanQuery, 100).scoreDocs;

		for (ScoreDoc doc : scoreDocs) {
			System.out.println("id: " + doc.doc + " score: " + doc.score);

			System.out.println(searcher.explain(booleanQuery, doc.doc)
					.toString());
		}

		return scoreDocs;
	}

}
