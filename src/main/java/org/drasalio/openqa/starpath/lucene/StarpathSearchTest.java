/*
 * Builds small in-memory Lucene indexes, then runs JUnit checks and exploratory queries against
 * them. Before each test, setUp writes two documents into the shared directory field, and the
 * writer test, the reader test and both hit-count helpers open that directory. getDirectory_eval1
 * builds a separate three-document index in which every fact goes into the one multi-valued field
 * "1", and it reassigns the directory field to that index. query parses text across fields "0" to
 * "6", runs it against that index and prints each hit's score with its explanation.
 */
package org.drasalio.openqa.starpath.lucene;

import java.io.IOException;

import junit.framework.TestCase;

import org.apache.lucene.analysis.core.SimpleAnalyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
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

public class StarpathSearchTest extends TestCase {

    /**
     * Parallel arrays indexed by document position: entry i of each array becomes one field of
     * document i in setUp, so all four must have the same length as ids.
     */
    protected String[] ids = { "1", "2" };
    protected String[] unindexed = { "Netherlands", "Italy" };
    protected String[] unstored = { "Amsterdam has lots of bridges",
            "Venice has lots of canals" };
    protected String[] text = { "Amsterdam", "Venice" };

    private Directory directory;

    @Override
    protected void setUp() throws Exception {
        // A fresh RAMDirectory per test means each test starts from an empty index before the two
        // documents are written.
        directory = new RAMDirectory();
        IndexWriter writer = getWriter();
        for (int i = 0; i < ids.length; i++) {
            Document doc = new Document();
            // StringField indexes the whole value as one untokenized term, so id and city match
            // only exact, case-sensitive terms such as "Amsterdam". Of the four fields, only city
            // is stored and retrievable.
            doc.add(new StringField("id", ids[i], Field.Store.NO));
            // TextField values pass through the writer's SimpleAnalyzer, which splits on
            // non-letters and lowercases, so "Netherlands" is indexed as "netherlands".
            doc.add(new TextField("country", unindexed[i], Field.Store.NO));
            doc.add(new TextField("contents", unstored[i], Field.Store.NO));
            doc.add(new StringField("city", text[i], Field.Store.YES));
            writer.addDocument(doc);
        }
        // Closing commits both documents, so readers opened afterwards see them.
        writer.close();
    }

    protected Directory getDirectory_eval1() throws Exception {
        // Reassigns the shared directory field, so getHitCountTerm and getHitCountStandard called
        // after this search the three-document index instead of the setUp one.
        directory = new RAMDirectory();
        IndexWriter writer = getWriter();
        Document doc = new Document();

        // Each add under the name "1" appends another value to the same field. SimpleAnalyzer
        // keeps only runs of letters, so digit-only values such as the date and the population
        // produce no terms, and a web address splits into its letter words.
        doc.add(new TextField("1", "label Antonio Carlos Jobim",
                Field.Store.NO));

        doc.add(new TextField("1", "birth place Rio de Janeiro", Field.Store.NO));

        doc.add(new TextField("1", "birth date 1927-07-25", Field.Store.NO));

        doc.add(new TextField("1", "type person", Field.Store.NO));
        doc.add(new TextField("1", "type thing", Field.Store.NO));
        doc.add(new TextField("1", "home page http://www.tomjobim.com",
                Field.Store.NO));

        writer.addDocument(doc);

        doc = new Document();
        doc.add(new TextField("1", "label Rio de Janeiro", Field.Store.NO));
        doc.add(new TextField("1", "population 118750", Field.Store.NO));
        doc.add(new TextField("1", "birth date 1927-07-25", Field.Store.NO));
        doc.add(new TextField("1", "type place", Field.Store.NO));
        doc.add(new TextField("1", "type thing", Field.Store.NO));

        writer.addDocument(doc);

        doc = new Document();
        doc.add(new TextField("1", "label The Predator", Field.Store.NO));
        doc.add(new TextField("1", "population 118750", Field.Store.NO));
        doc.add(new TextField("1", "birth date 1927-07-25", Field.Store.NO));
        doc.add(new TextField("1", "type place", Field.Store.YES));

        doc.add(new TextField("1", "type homepage http://www.tomjobim.com",
                Field.Store.YES));
        doc.add(new TextField("1", "type thing", Field.Store.YES));
        writer.addDocument(doc);
        writer.close();
        return directory;
    }

    private IndexWriter getWriter() throws IOException {
        IndexWriterConfig indexWriterConfig = new IndexWriterConfig(
                Version.LUCENE_48, new SimpleAnalyzer(Version.LUCENE_48));
        org.apache.lucene.search.similarities.DefaultSimilarity sim = new org.apache.lucene.search.similarities.DefaultSimilarity();
        indexWriterConfig.setSimilarity(sim);
        // The default open mode appends to any index already in the directory, which lets
        // testIndexWriter see the documents setUp wrote.
        IndexWriter idxWriter = new IndexWriter(directory, indexWriterConfig);
        return idxWriter;
    }

    protected int getHitCountTerm(String fieldName, String searchString)
            throws IOException {
        // Opens a new reader on whichever index the directory field holds at call time; the count
        // itself comes from TestUtil.hitCount.
        IndexReader indexReader = DirectoryReader.open(directory);
        IndexSearcher searcher = new IndexSearcher(indexReader);

        // TermQuery is not analyzed, so the search string must equal an indexed term exactly:
        // "Amsterdam" on city, but "amsterdam" on contents.
        Term t = new Term(fieldName, searchString);
        Query query = new org.apache.lucene.search.TermQuery(t);

        int hitCount = TestUtil.hitCount(searcher, query);
        return hitCount;
    }

    protected int getHitCountStandard(String fieldName, String searchString)
            throws IOException, ParseException {
        // QueryParser runs plain terms through StandardAnalyzer and, by default, lowercases
        // wildcard terms without analyzing them.
        QueryParser parser = new QueryParser(Version.LUCENE_48, fieldName,
                new StandardAnalyzer(Version.LUCENE_48));
        Query query = parser.parse(searchString);

        IndexReader indexReader = DirectoryReader.open(directory);
        IndexSearcher searcher = new IndexSearcher(indexReader);

        int hitCount = TestUtil.hitCount(searcher, query);
        return hitCount;
    }

    public void testIndexWriter() throws IOException {
        IndexWriter writer = getWriter();
        // The writer counts documents already in the directory, so this equals ids.length (2) only
        // because setUp wrote them first.
        assertEquals(ids.length, writer.numDocs());
        writer.close();
    }

    public void testIndexReader() throws IOException {
        IndexReader reader = DirectoryReader.open(directory);
        // With no deletions, maxDoc and numDocs are both 2.
        assertEquals(ids.length, reader.maxDoc());
        assertEquals(ids.length, reader.numDocs());
        reader.close();
    }

    public void testHitCount() throws Exception {
        // "I*" becomes the prefix "i" on country, which matches "italy" but not "netherlands", so
        // this prints 1.
        int hits = getHitCountStandard("country", "I*");
        System.out.println(hits);
    }

    public void testHit2Count() throws Exception {
        // The two words are ORed. In the eval index, "type" occurs in all three documents and
        // "person" only in doc 0.
        query("type person");
    }

    protected void query(String searchString) throws Exception {
        // The parsed query becomes the only, optional clause, so the same documents match as with
        // the parsed query alone.
        org.apache.lucene.search.BooleanQuery booleanQuery = new org.apache.lucene.search.BooleanQuery();

        // Each term expands into one clause per listed field, ORed together. Field "1" is the only
        // one of these that getDirectory_eval1 writes.
        org.apache.lucene.queryparser.classic.MultiFieldQueryParser parser = new org.apache.lucene.queryparser.classic.MultiFieldQueryParser(
                Version.LUCENE_48, new String[] { "0", "1", "2", "3", "4",
                        "5", "6" }, new SimpleAnalyzer(Version.LUCENE_48));
        Query query = parser.parse(searchString);
        booleanQuery.add(query, BooleanClause.Occur.SHOULD);

        Directory dir = getDirectory_eval1();
        IndexReader indexReader = DirectoryReader.open(dir);
        IndexSearcher searcher = new IndexSearcher(indexReader);
        org.apache.lucene.search.similarities.DefaultSimilarity sim = new org.apache.lucene.search.similarities.DefaultSimilarity();
        searcher.setSimilarity(sim);

        // Returns up to 100 hits by descending score; doc ids follow insertion order 0, 1, 2 in
        // the freshly built index.
        ScoreDoc[] scoreDocs = searcher.search(booleanQuery, 100).scoreDocs;

        for (ScoreDoc doc : scoreDocs) {

            System.out.println("id: " + doc.doc + " score: " + doc.score);
            // explain recomputes the score breakdown for that one document.
            System.out.println(searcher.explain(booleanQuery, doc.doc)
                    .toString());
        }
        indexReader.close();
    }
}
