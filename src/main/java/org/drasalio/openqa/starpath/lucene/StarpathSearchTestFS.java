/*
 * Builds a Lucene index on disk holding one composer document and runs multi-field searches
 * against it, printing each hit's score and explanation. Each call to query parses the search
 * string over a fixed list of field names and rebuilds the index through getDirectory_eval1. It
 * then searches with an EntitySimilarity around a DocScorer, the same kind the writer was given.
 * The hit-count helpers read the directory field, so getDirectory_eval1 must have run first to set
 * it.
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
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Explanation;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;
import org.obmetec.openqa.starpath.lucene.extra.DocScorer;

public class StarpathSearchTestFS extends TestCase {
	
	protected String[] ids = { "1", "2" };
	protected String[] unindexed = { "Netherlands", "Italy" };
	protected String[] unstored = { "Amsterdam has lots of bridges", "Venice has lots of canals" };
	protected String[] text = { "Amsterdam", "Venice" };
	
	/**
	 * Set by getDirectory_eval1 and read by the hit-count helpers; it stays null until the index
	 * has been built once.
	 */
	private Directory directory;

	private Document jobim;
		
	/**
	 * The index lives in a directory named "index" under the working directory. The writer opens
	 * it in create mode, so an existing index there is replaced rather than appended to.
	 */
	protected Directory getDirectory_eval1() throws Exception {
		directory = new SimpleFSDirectory(new File("index"));
		IndexWriter writer = getWriter();
		
		// SimpleAnalyzer splits on non-letters and lower-cases, so the date value yields only
		// "birth" and "date". The homepage value yields "homepage", "http", "www", "tomjobim" and
		// "com". Only label is stored.
		jobim = new Document();
        TextField t = null;

		jobim.add(new TextField("label", "label Antonio Carlos Jobim", Field.Store.YES));
		// The same field object is added twice, so the document carries two "birth place" values,
		// and each of their terms occurs twice in that field.
		t = new TextField("birth place", "birth place Rio de Janeiro", Field.Store.NO);	
		jobim.add(t);
		jobim.add(t);
		jobim.add(new TextField("death place", "death place Rio de Janeiro", Field.Store.NO));
		jobim.add(new TextField("prop1", "place Rio de Janeiro", Field.Store.NO));
		jobim.add(new TextField("prop2", "place Rio de Janeiro", Field.Store.NO));		
		jobim.add(new TextField("composer", "composer Rio de Janeiro", Field.Store.NO));
		jobim.add(new TextField("birth date", "birth date 1927-07-25", Field.Store.NO));
		jobim.add(new TextField("type1", "person", Field.Store.NO));
		jobim.add(new TextField("type2", "thing", Field.Store.NO));
		jobim.add(new TextField("homepage", "homepage http://www.tomjobim.com", Field.Store.NO));
		
		writer.addDocument(jobim);
		// Closing commits the document and releases the write lock for the next call.
		writer.close();
		
		return directory;
	}

    private IndexWriter getWriter()
            throws IOException {
        // Index and query both use SimpleAnalyzer, so their tokens line up. The similarity set
        // here governs the norms written at index time.
        IndexWriterConfig indexWriterConfig = new IndexWriterConfig(Version.LUCENE_48, new SimpleAnalyzer(Version.LUCENE_48));
        
        DocScorer docScorer = new DocScorer();
        DefaultSimilarity sim = new EntitySimilarity(docScorer);
        indexWriterConfig.setSimilarity(sim);
        indexWriterConfig.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
        
        IndexWriter idxWriter = new IndexWriter(directory, indexWriterConfig);        
        return idxWriter;
    }
    
    /**
     * Builds a TermQuery, so searchString is not analyzed. It must already be one lower-case token
     * to find text indexed by SimpleAnalyzer.
     */
    protected int getHitCountTerm(String fieldName, String searchString)
            throws IOException {
        IndexReader indexReader = DirectoryReader.open(directory);
        IndexSearcher searcher = new IndexSearcher(indexReader);
        Term t = new Term(fieldName, searchString);
        Query query = new TermQuery(t);
        int hitCount = TestUtil.hitCount(searcher, query);
        return hitCount;
    }

    /**
     * Parses with StandardAnalyzer over one default field. No custom similarity is set, so the
     * searcher scores with Lucene's default.
     */
    protected int getHitCountStandard(String fieldName, String searchString)
            throws IOException, ParseException {
        QueryParser parser = new QueryParser(Version.LUCENE_48, fieldName, new StandardAnalyzer(Version.LUCENE_48));
        Query query = parser.parse(searchString);
        IndexReader indexReader = DirectoryReader.open(directory);
        IndexSearcher searcher = new IndexSearcher(indexReader);
        int hitCount = TestUtil.hitCount(searcher, query);
        return hitCount;
    }
    
    public void testHitBirthPlaceProperty() throws Exception {
    	ScoreDoc[] result = query("birth place");	
        assertEquals(0, result[0].doc);
        assertEquals(2, result[1].doc);
        assertEquals(1, result[2].doc);
        assertTrue(result[0].score > result[1].score && 
        		   result[1].score > result[2].score);
    }
    
    public void testHitPropertyOfAllEntities() throws Exception {
    	ScoreDoc[] result = query("label");    
        assertEquals(1, result[0].doc);
        assertEquals(0, result[1].doc);
        assertEquals(2, result[2].doc);
        assertTrue(result[0].score > result[1].score && 
        		   result[1].score == result[2].score);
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
	 * Each word becomes a disjunction over all listed fields, and the words are OR-ed, so "birth
	 * place" matches any field holding either word. Listed names the document lacks, such as
	 * "population", add no hits.
	 */
	protected ScoreDoc[] query(String searchString) throws Exception {
        BooleanQuery booleanQuery = new BooleanQuery();        
        
        MultiFieldQueryParser parser = new MultiFieldQueryParser(
        	Version.LUCENE_48, 
        	new String[] { 
        		"label",
        		"birth date", 
        		"birth place",
        		"homepage",
        		"type",
        		"population",
        		"composer", 
        		"death place",
        		"prop2",
        		"prop3",
        		"type1",
        		"type2",        		
        		"prop1",       		
        	},
        	new SimpleAnalyzer(Version.LUCENE_48)
        );
        
        Query query = parser.parse(searchString);
        
        // The parsed query is the lone SHOULD clause, so a hit must still match it.
        booleanQuery.add(query, BooleanClause.Occur.SHOULD);
        
        // The index is rebuilt on every call, so each test searches fresh contents regardless of
        // test order.
        Directory dir = getDirectory_eval1();
        IndexReader indexReader = DirectoryReader.open(dir);
        IndexSearcher searcher = new IndexSearcher(indexReader);
        
        DocScorer docScorer = new DocScorer();
        // A fresh instance of the writer's similarity kind, so scoring reads norms the way they
        // were written.
        DefaultSimilarity sim = new EntitySimilarity(docScorer);
        searcher.setSimilarity(sim);
                
        // Returns at most the 100 best hits, highest score first, and prints each one with its
        // explanation.
        ScoreDoc scoreDocs[] = searcher.search(booleanQuery, 100).scoreDocs;
        for (ScoreDoc doc : scoreDocs) {	
        	System.out.println("id: " + doc.doc + " score: " + doc.score);
        	Explanation expl = searcher.explain(booleanQuery, doc.doc);
        	System.out.println(expl.toString());
        }
        return scoreDocs;
    }
}
