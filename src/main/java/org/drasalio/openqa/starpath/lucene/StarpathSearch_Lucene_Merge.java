/*
 * Tests entity search over a small in-memory Lucene index of three entity documents. Each document
 * is a set of property fields whose text repeats the property name before its value. query()
 * rebuilds the index through getDirectory_eval1, which opens its writer via getWriter. It then
 * parses the search string across a fixed list of fields with SimpleAnalyzer and runs it with the
 * same EntitySimilarity used at indexing time. Each test calls query() and checks the order, count
 * and relative scores of hits by document number: 0 for jobim, 1 for rio and 2 for movie.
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
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;
import org.obmetec.openqa.starpath.lucene.extra.DocScorer;

public class StarpathSearch_Lucene_Merge extends TestCase {
    
    protected String[] ids = {"1", "2"};
    protected String[] unindexed = {"Netherlands", "Italy"};
    protected String[] unstored = 
        { "Amsterdam has lots of bridges", "Venice has lots of canals" };
    protected String[] text = {"Amsterdam", "Venice"};
    /**
     * Set by getDirectory_eval1 and read by getWriter and the hit-count helpers, so it is null
     * until an index has been built.
     */
    private Directory directory;
    private Document jobim;
    private Document rio;
    private Document movie;
    
    /**
     * Documents entities: 0 (Jobim), 1 (Rio), 2 (Predator)
     */    
    protected Directory getDirectory_eval1() throws Exception
    {

        // A new RAMDirectory on every call drops any earlier index, so each query runs against
        // exactly these three documents.
        this.directory = new RAMDirectory();
        IndexWriter writer = this.getWriter();
        TextField t = null;
        
        this.jobim = new Document();  
        // Each value starts with its property name, so a query for a word like birth or place
        // matches any entity with such a property, not only ones whose value holds that word.
        this.jobim.add(new TextField("label" ,"label Antonio Carlos Jobim", Field.Store.NO));
        
        t = new TextField("birth place", "birth place Rio de Janeiro", Field.Store.NO); 
        this.jobim.add(t);    
        this.jobim.add(new TextField("death place", "death place Rio de Janeiro", Field.Store.NO));
        this.jobim.add(new TextField("prop1", "place Rio de Janeiro", Field.Store.NO));
        this.jobim.add(new TextField("prop2", "place Rio de Janeiro", Field.Store.NO));
        this.jobim.add(new TextField("composer", "composer Rio de Janeiro", Field.Store.NO));
        // SimpleAnalyzer keeps only runs of letters, so this value gives the tokens birth and date
        // and no digits.
        this.jobim.add(new TextField("birth date", "birth date 1927-07-25", Field.Store.NO));      
        
        t = new TextField("type1","person", Field.Store.NO);
        // Field boosts are handed to the similarity when the field's norm is written at index
        // time.
        t.setBoost(5.0f);      
        this.jobim.add(t);        
        
        t = new TextField("type2","thing", Field.Store.NO);
        t.setBoost(5.0f);
        this.jobim.add(t);
        
        this.jobim.add(new TextField("homepage", "homepage http://www.tomjobim.com", Field.Store.NO));
        
        // Added first to a fresh index, so it becomes document number 0.
        writer.addDocument(jobim);
        
        
        this.rio = new Document();
        
        // Store.YES only makes the value retrievable from a hit; matching works the same as with
        // Store.NO.
        t = new TextField("label","label Rio de Janeiro", Field.Store.YES);
        t.setBoost(6.0f);
        this.rio.add(t);
            
        t = new TextField("prop2","place Rio de Janeiro", Field.Store.YES);
        this.rio.add(t);
    
        this.rio.add(new TextField("population ", "population 118750", Field.Store.NO));
        this.rio.add(new TextField("birth date", "birth date 1927-07-25", Field.Store.NO));
        t = new TextField("type1","place", Field.Store.NO);
        t.setBoost(5.0f);
        this.rio.add(t); 
        
        this.rio.add(new TextField("homepage", "homepage http://www.tomjobim.com", Field.Store.YES));
        
        t = new TextField("type2", "thing", Field.Store.YES);
        t.setBoost(5.0f);
        this.rio.add(t);
     
        // Becomes document number 1.
        writer.addDocument(rio);
        
        this.movie = new Document();
        
        // The only document containing The and Predator, which testHitStopWord and
        // testHitCaseInsensitive rely on.
        t = new TextField("label", "label The Predator", Field.Store.YES);
        t.setBoost(6.0f);
        this.movie.add(t);
        
        this.movie.add(new TextField("population", "population 118750", Field.Store.NO));
        this.movie.add(new TextField("birth date", "birth date 1927-07-25", Field.Store.NO));
        t = new TextField("birth place", "birth place Sao Paulo", Field.Store.NO);
        this.movie.add(t);
        
        // Only this document has a field named type among the searched fields; the others use
        // type1 and type2.
        t = new TextField("type","place", Field.Store.NO);
        t.setBoost(5.0f);
        this.movie.add(t);   
        
        t = new TextField("type1","Restaurant", Field.Store.NO);
        t.setBoost(5.0f);    
        this.movie.add(t);             
        
        this.movie.add(new TextField("homepage", "homepage http://www.tomjobim.com", Field.Store.YES));
              
        // Becomes document number 2.
        writer.addDocument(movie);
        
        // Closing commits the added documents, so readers opened afterwards in query() see all
        // three.
        writer.close();         
        
        return this.directory;
                
    }
    
    /**
     * Builds a writer on the current directory with SimpleAnalyzer, so indexed tokens are
     * lowercased letter runs, and with EntitySimilarity, which computes the norms written for each
     * field.
     */
    private IndexWriter getWriter() throws IOException 
    {
        IndexWriterConfig indexWriterConfig = 
            new IndexWriterConfig(Version.LUCENE_48, new SimpleAnalyzer(Version.LUCENE_48));
        
        DocScorer docScorer = new DocScorer();
        DefaultSimilarity sim = new EntitySimilarity(docScorer); 
        indexWriterConfig.setSimilarity(sim);  
        
        IndexWriter idxWriter = new IndexWriter(this.directory, indexWriterConfig);
        
        return idxWriter;
    }
 
    /**
     * TermQuery skips analysis, so searchString must equal an indexed token, for example rio
     * rather than Rio; counts stop at 100 because TestUtil fetches only the top 100.
     */
    protected int getHitCountTerm(String fieldName, String searchString)
            throws IOException 
    {
        IndexReader indexReader = DirectoryReader.open(this.directory);
        IndexSearcher searcher = new IndexSearcher(indexReader);
        Term t = new Term(fieldName, searchString);
        Query query = new TermQuery(t);
        int hitCount = TestUtil.hitCount(searcher, query);
        return hitCount;
        
    }
  
    /**
     * The query text goes through StandardAnalyzer, which, unlike the indexing SimpleAnalyzer,
     * drops English stop words and keeps numbers.
     */
    protected int getHitCountStandard(String fieldName, String searchString)
            throws IOException, ParseException 
    {
        QueryParser parser = new QueryParser(Version.LUCENE_48, fieldName, new StandardAnalyzer(Version.LUCENE_48));
        Query query = parser.parse(searchString);
        IndexReader indexReader = DirectoryReader.open(this.directory);
        IndexSearcher searcher = new IndexSearcher(indexReader);
        int hitCount = TestUtil.hitCount(searcher, query);
        return hitCount;
    }   
    
    public void testHitBirthPlaceProperty() throws Exception {     
        
        // Documents 0 and 2 both have a birth place field and must tie ahead of document 1, which
        // has birth only in birth date and place in prop2 and type1.
        ScoreDoc[] result = query("birth place");
        assertEquals(0, result[0].doc); 
        assertEquals(2, result[1].doc);
        assertEquals(1, result[2].doc);
        assertTrue(result[0].score == result[1].score && result[1].score > result[2].score);
    }     

    public void testHitPropertyOfAllEntities() throws Exception {     
        
        // Trailing asterisks turn each word into a prefix query; label* reaches all three
        // documents through their label field.
        ScoreDoc[] result = query("label* pre*");
        assertEquals(0, result[0].doc); 
        assertEquals(1, result[1].doc); 
        assertEquals(2, result[2].doc); 
        assertTrue(result[0].score == result[1].score && result[1].score == result[2].score);
    } 
    
    public void testHitPropertyOfAllEntities2() throws Exception {     
        
        // All three documents have a birth date field containing birth, so all match; tied scores
        // are returned in document-number order.
        ScoreDoc[] result = query("birth");
        assertEquals(0, result[0].doc); 
        assertEquals(1, result[1].doc); 
        assertEquals(2, result[2].doc);
        assertTrue(result[0].score == result[1].score && result[1].score == result[2].score);
    }    
    
    public void testHitCaseInsensitive() throws Exception {     
        
        // Finds Predator in document 2 because SimpleAnalyzer lowercases both the indexed label
        // and the query.
        ScoreDoc[] result = query("predator");
        assertEquals(2, result[0].doc);
        assertEquals(1, result.length);
    }    
    
    public void testHitType() throws Exception {     
        
        // Document 1 has place in type1 and prop2, and document 2 in type and birth place.
        // Document 0 has it in birth place, death place, prop1 and prop2, yet is expected to score
        // below the two that tie.
        ScoreDoc[] result = query("place");
        assertEquals(1, result[0].doc);
        assertEquals(2, result[1].doc);
        assertEquals(0, result[2].doc);
        assertTrue(result[0].score == result[1].score && result[1].score > result[2].score);
    }     

    /**
     * Just to check the score of the documents
     * @throws Exception
     */
    public void testHitType2() throws Exception {     
        
        // The two words are ORed. Document 1 holds both, document 0 holds thing in type2 and place
        // elsewhere, and document 2 has only place, so all three come back in strictly falling
        // score order.
        ScoreDoc[] result = query("place thing");
        assertEquals(1, result[0].doc);
        assertEquals(0, result[1].doc);
        assertEquals(2, result[2].doc);
        assertEquals(3, result.length);
        assertTrue(result[0].score > result[1].score && result[1].score > result[2].score);
    }   

    /**
     * Stop word not ignored. Stop word results in a score bigger than 0.
     * @throws Exception
     */
    public void testHitStopWord() throws Exception {     
        
        // SimpleAnalyzer has no stop-word list, so the stays a term and matches only the label of
        // document 2.
        ScoreDoc[] result = query("the");
        assertEquals(2, result[0].doc);
        assertEquals(1, result.length);
    } 
    
    /**
     * Test term containing spaces
     */    
    
    public void testHitEntityLabel() throws Exception {     
        
        // The text splits into rio, de and janeiro, each ORed over the fields; document 2 holds
        // none of them, so only two hits come back.
        ScoreDoc[] result = query("Rio de Janeiro");        
        assertEquals(1, result[0].doc);
        assertEquals(0, result[1].doc);                 
        assertEquals(2, result.length);
    }    
    
    /**
     * Parses the search string over all entity fields, searches a freshly
     * built index and prints each hit with its explanation.
     */     
    protected ScoreDoc[] query(String searchString) throws Exception {    
        // The parsed query is the single SHOULD clause, so a document matches exactly when the
        // parsed query does.
        BooleanQuery booleanQuery = new BooleanQuery();        
        // Each term expands into one clause per listed field, ORed together, and the null boost
        // map leaves fields unboosted. A listed field that no document has, such as prop3, simply
        // never matches.
        MultiFieldQueryParser parser = new MultiFieldQueryParser(Version.LUCENE_48, 
                new String[] { "label",  "birth date", "birth place", "homepage", "type", 
                			   "population", "composer", "death place", "prop2", "prop3",
                			   "type1", "type2", "prop1" }, 
               new SimpleAnalyzer(Version.LUCENE_48), null);
        Query query = parser.parse(searchString);        
        booleanQuery.add(query, BooleanClause.Occur.SHOULD);    
        
        Directory dir = this.getDirectory_eval1();
        IndexReader indexReader = DirectoryReader.open(dir);
        IndexSearcher searcher = new IndexSearcher(indexReader); 
        DocScorer docScorer = new DocScorer();
        DefaultSimilarity sim = new EntitySimilarity(docScorer); 
        // Replacing the searcher's default similarity makes every score here go through
        // EntitySimilarity.
        searcher.setSimilarity(sim);
        // At most 100 hits, highest score first, with ties in document-number order.
        ScoreDoc[] scoreDocs = searcher.search(booleanQuery, 100).scoreDocs;
        
        for(ScoreDoc doc : scoreDocs)
        {
        	 System.out.println("id: " + doc.doc + " score: " + doc.score);
             // Prints how each score was built, which helps when an asserted ordering fails.
             System.out.println(searcher.explain(booleanQuery, doc.doc).toString());        	
        }
        
        return scoreDocs;
    }
    
}
