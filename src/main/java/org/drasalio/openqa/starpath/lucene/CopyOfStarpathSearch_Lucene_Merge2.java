/*
 * JUnit 3 tests that check how multi-field queries rank three entities held in an index in memory.
 * Each query call rebuilds the index, parses the text with this package's MultiFieldQueryParser
 * subclass and searches with EntitySimilarity, which is also set on the writer. The doc ids 0, 1
 * and 2 come from the order in which the documents are added to a fresh index. Every assertion
 * relies on those ids, so reordering the adds changes what each test expects.
 */
package org.drasalio.openqa.starpath.lucene;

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
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;
import org.obmetec.openqa.starpath.lucene.extra.DocScorer;

/**
 * JUnit 3 test that indexes three entities in memory, Jobim as doc 0, Rio de Janeiro as doc 1 and
 * The Predator as doc 2, and checks their ranking under EntitySimilarity.
 */
public class CopyOfStarpathSearch_Lucene_Merge2 extends TestCase {

	protected String[] ids = { "1", "2", };
	protected String[] unindexed = { "Netherlands", "Italy", };
	protected String[] unstored = { "Amsterdam has lots of bridges",
			"Venice has lots of canals", };
	protected String[] text = { "Amsterdam", "Venice", };

	private Directory directory;
	private Document jobim;

	private Document rio;

	private Document movie;

	/**
	 * Each call makes a new, empty RAMDirectory and stores it in the directory field. The writer
	 * therefore starts a fresh index, and the hit-count helpers read whichever index was built
	 * last.
	 */
	protected Directory getDirectory_eval1() throws Exception {
		directory = new RAMDirectory();
		IndexWriter writer = getWriter();

		jobim = new Document();
		TextField t = null;

		jobim.add(new TextField("label", "label Antonio Carlos Jobim",
				Field.Store.NO));

		t = new TextField("birth place", "birth place Rio de Janeiro",
				Field.Store.NO);
		jobim.add(t);
		jobim.add(new TextField("death place", "death place Rio de Janeiro", Field.Store.NO));
		jobim.add(new TextField("prop1", "place Rio de Janeiro", Field.Store.NO));
		jobim.add(new TextField("prop2", "place Rio de Janeiro", Field.Store.NO));
		jobim.add(new TextField("composer", "composer Rio de Janeiro", Field.Store.NO));
		jobim.add(new TextField("birth date", "birth date 1927-07-25", Field.Store.NO));
		// Type fields get a boost of 5, and the labels of rio and movie get 6. These boosts are
		// applied when the index is written, through the writer's similarity, so changing them
		// changes scores only after a rebuild.
		t = new TextField("type1", "person", Field.Store.NO);
		t.setBoost(5);
		jobim.add(t);
		t = new TextField("type2", "thing", Field.Store.NO);
		t.setBoost(5);
		jobim.add(t);
		jobim.add(new TextField("homepage", "homepage http://www.tomjobim.com", Field.Store.NO));

		writer.addDocument(jobim);

		rio = new Document();

		t = new TextField("label", "label Rio de Janeiro", Field.Store.YES);
		t.setBoost(6);
		rio.add(t);
		rio.add(new TextField("prop2", "place Rio de Janeiro", Field.Store.YES));
		// SimpleAnalyzer does not keep digits, so population 118750 indexes only population, and
		// each birth date field indexes only birth and date.
		rio.add(new TextField("population", "population 118750", Field.Store.NO));
		rio.add(new TextField("birth date", "birth date 1927-07-25", Field.Store.NO));
		t = new TextField("type1", "place", Field.Store.NO);
		t.setBoost(5);
		rio.add(t);
		rio.add(new TextField("homepage", "homepage http://www.tomjobim.com", Field.Store.YES));
		t = new TextField("type2", "thing", Field.Store.YES);
		t.setBoost(5);
		rio.add(t);
		writer.addDocument(rio);

		movie = new Document();
		// SimpleAnalyzer keeps stop words, so this label indexes label, the and predator. That is
		// why a query for the finds this document and no other.
		t = new TextField("label", "label The Predator", Field.Store.YES);
		t.setBoost(6);
		movie.add(t);
		movie.add(new TextField("population", "population 118750", Field.Store.NO));
		movie.add(new TextField("birth date", "birth date 1927-07-25", Field.Store.NO));
		movie.add(new TextField("birth place", "birth place Sao Paulo", Field.Store.NO));
		// This document uses the field type where the others use type1. The parser's field list
		// includes type, so a query word still reaches it.
		t = new TextField("type", "place", Field.Store.NO);
		t.setBoost(5);
		movie.add(t);
		t = new TextField("type1", "Restaurant", Field.Store.NO);
		t.setBoost(5);
		movie.add(t);
		movie.add(new TextField("homepage", "homepage http://www.tomjobim.com", Field.Store.YES));
		writer.addDocument(movie);
		
		writer.close();

		return directory;
	}

	/**
	 * The similarity set here is used when the index is written. The search side in query sets the
	 * same kind.
	 */
	private IndexWriter getWriter() throws IOException {
		IndexWriterConfig indexWriterConfig = new IndexWriterConfig(
				Version.LUCENE_48, new SimpleAnalyzer(Version.LUCENE_48));
		DocScorer docScorer = new DocScorer();
		DefaultSimilarity sim = new EntitySimilarity(docScorer);
		indexWriterConfig.setSimilarity(sim);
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
		// TermQuery does not analyze its text, so searchString must match an indexed lowercase
		// token exactly, for example predator rather than Predator.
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
		// Unfielded words are searched in fieldName after StandardAnalyzer has tokenized them.
		QueryParser parser = new QueryParser(Version.LUCENE_48, fieldName,
				new StandardAnalyzer(Version.LUCENE_48));
		Query query = parser.parse(searchString);

		IndexReader indexReader = DirectoryReader.open(directory);

		IndexSearcher searcher = new IndexSearcher(indexReader);

		int hitCount = TestUtil.hitCount(searcher, query);
		return hitCount;
	}

	public void testHitBirthPlaceProperty() throws Exception {
		// Worked case: birth hits both the birth place and the birth date fields of docs 0 and 2,
		// but only the birth date field of doc 1. Place also hits doc 1 through prop2 and type1.
		ScoreDoc[] result = query("birth place");
		assertEquals(0, result[0].doc);
		assertEquals(2, result[1].doc);
		assertEquals(1, result[2].doc);

		// assert order: equal scores
		assertTrue(result[0].score == result[1].score && result[1].score > result[2].score);

	}

	public void testHitPropertyOfAllEntities() throws Exception {
		// b* and p* become prefix queries built by this package's parser, which sets Lucene's
		// constant-score auto rewrite on them. Hits with equal scores come back in ascending doc
		// id, giving the asserted order 0, 1, 2.
		ScoreDoc[] result = query("b* p*");
		assertEquals(0, result[0].doc);
		assertEquals(1, result[1].doc);
		assertEquals(2, result[2].doc);

		// assert score
		assertTrue(result[0].score == result[1].score && result[1].score == result[2].score);
	}

	public void testHitPropertyOfAllEntities2() throws Exception {
		// Every document has a birth date field, so all three match. With equal scores, the tie is
		// broken by doc id.
		ScoreDoc[] result = query("birth");
		assertEquals(0, result[0].doc);
		assertEquals(1, result[1].doc);
		assertEquals(2, result[2].doc);
		// assert score
		assertTrue(result[0].score == result[1].score && result[1].score == result[2].score);
	}

	public void testHitCaseInsensitive() throws Exception {
		// Predator in the label matches the query predator because SimpleAnalyzer lowercases text
		// both when indexing and when parsing.
		ScoreDoc[] result = query("predator");
		assertEquals(2, result[0].doc);
		assertEquals(1, result.length);
	}

	public void testHitType() throws Exception {
		ScoreDoc[] result = query("place");
		// Docs 1 and 2 hold place in a type field boosted by 5 (type1 and type). Doc 0 holds it
		// only in fields without a boost, such as birth place and prop1.
		assertEquals(1, result[0].doc);
		assertEquals(2, result[1].doc);
		assertEquals(0, result[2].doc);

		// assert order: equal scores
		assertTrue(result[0].score == result[1].score && result[1].score > result[2].score);
	}

	public void testHitType2() throws Exception {
		// Thing occurs only in type2, in docs 0 and 1. Doc 1 matches both words in boosted type
		// fields, doc 0 matches thing there, and doc 2 matches only place.
		ScoreDoc[] result = query("place thing");
		assertEquals(1, result[0].doc);
		assertEquals(0, result[1].doc);
		assertEquals(2, result[2].doc);
		
		assertEquals(3, result.length);

		// assert order: descending scores
		assertTrue(result[0].score > result[1].score && result[1].score > result[2].score);

	}

	public void testHitStopWord() throws Exception {
		ScoreDoc[] result = query("the");
		assertEquals(2, result[0].doc);
		assertEquals(1, result.length);
	}

	public void testHitEntityLabel() throws Exception {
		ScoreDoc[] result = query("Rio de Janeiro");
		// Doc 2 contains none of rio, de or janeiro, so only two hits come back. Doc 1 holds them
		// in its label, which has a boost of 6.
		assertEquals(1, result[0].doc);
		assertEquals(0, result[1].doc);
		assertEquals(2, result.length);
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

		BooleanQuery booleanQuery = new BooleanQuery();
		
		// The unqualified MultiFieldQueryParser is this package's subclass. It is given a null
		// DocScorer, which its newPrefixQuery passes to every PrefixQuery it builds.
		MultiFieldQueryParser parser = new MultiFieldQueryParser(Version.LUCENE_48,
				new String[]{"label", "birth date", "birth place", "homepage", "type", "population", "composer", "death place", "prop2", "prop3", "type1", "type2", "prop1"},
				new SimpleAnalyzer(Version.LUCENE_48), null);

		
		Query query = parser.parse(searchString);
		
		booleanQuery.add(query, BooleanClause.Occur.SHOULD);

		// The index is rebuilt in a new RAMDirectory on every call, so tests do not see one
		// another's documents.
		Directory dir = getDirectory_eval1();
		IndexReader indexReader = DirectoryReader.open(dir);
		IndexSearcher searcher = new IndexSearcher(indexReader);
		DocScorer docScorer = new DocScorer();
		DefaultSimilarity sim = new EntitySimilarity(docScorer);
		searcher.setSimilarity(sim);

		// Returns up to 100 hits, sorted by descending score, with ties in ascending doc id. That
		// tie order is what the equal-score tests depend on.
		ScoreDoc[] scoreDocs = searcher.search(booleanQuery, 100).scoreDocs;

		for (ScoreDoc doc : scoreDocs) {
			System.out.println("id: " + doc.doc + " score: " + doc.score);

			System.out.println(searcher.explain(booleanQuery, doc.doc)
					.toString());
		}

		return scoreDocs;
	}

}
