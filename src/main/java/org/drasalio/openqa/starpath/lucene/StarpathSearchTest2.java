/*
 * Checks the ranking that EntitySimilarity produces on a three-document index of entity facts,
 * with one field per property. Each test calls query, which rebuilds the index through
 * getDirectory_eval1, parses the search text across a fixed list of field names with
 * SimpleAnalyzer, and returns hits ordered by score. The tests then assert which doc ids come
 * back, in what order and how many. Ids follow insertion order: jobim is 0, rio is 1 and movie is
 * 2. The writer and the searcher each get their own instance of EntitySimilarity.
 */
package org.drasalio.openqa.starpath.lucene;

import java.io.IOException;

import junit.framework.Assert;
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

public class StarpathSearchTest2 extends TestCase {

    protected String[] ids = { "1", "2" };
    protected String[] unindexed = { "Netherlands", "Italy" };
    protected String[] unstored = { "Amsterdam has lots of bridges",
            "Venice has lots of canals" };
    protected String[] text = { "Amsterdam", "Venice" };

    private Directory directory;

    /**
     * Documents from the latest getDirectory_eval1 call, added in this order and so given doc ids
     * 0, 1 and 2.
     */
    private Document jobim;
    private Document rio;
    private Document movie;

    protected Directory getDirectory_eval1() throws Exception {
        // A new RAMDirectory on every call, so each query runs against a freshly built index whose
        // doc ids start at 0.
        directory = new RAMDirectory();
        IndexWriter writer = getWriter();

        jobim = new Document();
        TextField t = null;
        jobim.add(new TextField("label",
                "label Antonio Carlos Jobim", Field.Store.YES));

        t = new TextField("birth place", "birth place Rio de Janeiro",
                Field.Store.NO);
        jobim.add(t);
        // The same field object is added twice, so its text is indexed twice under "birth place",
        // doubling the frequency of each of its terms in jobim.
        jobim.add(t);
        jobim.add(new TextField("death place", "death place Rio de Janeiro",
                Field.Store.NO));
        jobim.add(new TextField("prop1", "place Rio de Janeiro", Field.Store.NO));

        jobim.add(new TextField("prop2", "place Rio de Janeiro", Field.Store.NO));
        jobim.add(new TextField("composer", "composer Rio de Janeiro", Field.Store.NO));

        jobim.add(new TextField("birth date", "birth date 1927-07-25", Field.Store.NO));

        // type1 and type2 hold bare words, unlike most other fields, whose values repeat the
        // property name.
        jobim.add(new TextField("type1", "person", Field.Store.NO));
        jobim.add(new TextField("type2", "thing", Field.Store.NO));
        jobim.add(new TextField("homepage", "homepage http://www.tomjobim.com",Field.Store.NO));

        writer.addDocument(jobim);

        rio = new Document();

        t = new TextField("label", "label Rio de Janeiro", Field.Store.YES);
        // Index-time boost; it reaches the stored norm through the similarity the writer was
        // configured with. The field is then added twice, so "label" and the city words each occur
        // twice in rio's label.
        t.setBoost(7.5f);
        rio.add(t);
        rio.add(t);

        rio.add(new TextField("population ", "population 118750", Field.Store.NO));
        rio.add(new TextField("birth date", "birth date 1927-07-25", Field.Store.NO));
        t = new TextField("type1", "place", Field.Store.NO);
        t.setBoost(1.4f);
        rio.add(t);
        rio.add(new TextField("homepage", "homepage http://www.tomjobim.com",Field.Store.YES));
        rio.add(new TextField("type2", "thing", Field.Store.YES));

        writer.addDocument(rio);

        movie = new Document();
        movie.add(new TextField("label", "label The Predator", Field.Store.YES));
        movie.add(new TextField("population", "population 118750", Field.Store.NO));
        movie.add(new TextField("birth date", "birth date 1927-07-25", Field.Store.NO));
        // movie's birth place names a different city, so the words "rio", "de" and "janeiro" match
        // only jobim and rio.
        t = new TextField("birth place", "birth place Sao Paulo", Field.Store.NO);
        movie.add(t);

        t = new TextField("prop1", "place", Field.Store.NO);
        t.setBoost(1.4f);
        movie.add(t);

        t=new TextField("type1",
                "Restaurant", Field.Store.NO);
        movie.add(t);
        movie.add(new TextField("homepage",
                "homepage http://www.tomjobim.com", Field.Store.YES));

        writer.addDocument(movie);

        writer.close();
        return directory;
    }

    private IndexWriter getWriter() throws IOException {
        IndexWriterConfig indexWriterConfig = new IndexWriterConfig(
                Version.LUCENE_48, new SimpleAnalyzer(Version.LUCENE_48));
        DocScorer docScorer=new DocScorer();
        // This similarity computes norms while documents are written. query sets a new instance of
        // the same class on the searcher so that scoring follows the same rules.
        DefaultSimilarity sim = new EntitySimilarity(docScorer);
        indexWriterConfig.setSimilarity(sim);
        IndexWriter idxWriter = new IndexWriter(directory, indexWriterConfig);
        return idxWriter;
    }

    protected int getHitCountTerm(String fieldName, String searchString)
            throws IOException {
        // Needs getDirectory_eval1 to have run first, since that is the only place the directory
        // field is assigned.
        IndexReader indexReader = DirectoryReader.open(directory);
        IndexSearcher searcher = new IndexSearcher(indexReader);

        // Not analyzed, while indexed terms are lowercase letter runs, so search "label" rather
        // than "Label".
        Term t = new Term(fieldName, searchString);
        Query query = new org.apache.lucene.search.TermQuery(t);

        int hitCount = TestUtil.hitCount(searcher, query);
        return hitCount;
    }

    protected int getHitCountStandard(String fieldName, String searchString)
            throws IOException, ParseException {
        QueryParser parser = new QueryParser(Version.LUCENE_48, fieldName,
                new StandardAnalyzer(Version.LUCENE_48));
        Query query = parser.parse(searchString);

        IndexReader indexReader = DirectoryReader.open(directory);
        IndexSearcher searcher = new IndexSearcher(indexReader);

        int hitCount = TestUtil.hitCount(searcher, query);
        return hitCount;
    }

    public void testHitBirthPlaceProperty() throws Exception {
        // Both words are ORed across the fields. Every document has "birth" in its birth date
        // field, so all three match, and the asserts fix the order 0, 2, 1 with strictly falling
        // scores.
        ScoreDoc[] result = query("birth place");
        Assert.assertEquals(0, result[0].doc);
        Assert.assertEquals(2, result[1].doc);
        Assert.assertEquals(1, result[2].doc);
        Assert.assertTrue(result[0].score>result[1].score && result[1].score>result[2].score);
    }

    public void testHitPropertyOfAllEntities() throws Exception {
        // Every label field contains the word "label". rio's label was added twice and boosted,
        // and the test expects it first. Docs 0 and 2 are expected to tie, and a tie falls back to
        // ascending doc id, so 0 comes before 2.
        ScoreDoc[] result = query("label");
        Assert.assertEquals(1, result[0].doc);
        Assert.assertEquals(0, result[1].doc);
        Assert.assertEquals(2, result[2].doc);
        Assert.assertTrue(result[0].score>result[1].score && result[1].score==result[2].score);
    }

    public void testHitPropertyOfAllEntities2() throws Exception {
        // "birth" occurs once in every birth date field, twice more in jobim's doubled birth place
        // and once more in movie's birth place.
        ScoreDoc[] result = query("birth");
        Assert.assertEquals(2, result[0].doc);
        Assert.assertEquals(0, result[1].doc);
        Assert.assertEquals(1, result[2].doc);
        Assert.assertTrue(result[0].score>result[1].score && result[1].score>result[2].score);
    }

    public void testHitCaseInsensitive() throws Exception {
        // SimpleAnalyzer lowercases both the indexed "Predator" and the query, so only movie's
        // label matches.
        ScoreDoc[] result = query("predator");
        Assert.assertEquals(2, result[0].doc);
        Assert.assertEquals(1, result.length);
    }

    public void testHitType() throws Exception {
        // "place" occurs in several of jobim's fields, in rio's boosted type1, and in movie's
        // birth place and boosted prop1.
        ScoreDoc[] result = query("place");
        Assert.assertEquals(1, result[0].doc);
        Assert.assertEquals(2, result[1].doc);
        Assert.assertEquals(0, result[2].doc);
        Assert.assertTrue(result[0].score>result[1].score && result[1].score>result[2].score);
    }

    public void testHitType2() throws Exception {
        // "place" matches all three documents and "thing" matches jobim and rio, so there are
        // exactly three hits.
        ScoreDoc[] result = query("place thing");
        Assert.assertEquals(1, result[0].doc);
        Assert.assertEquals(0, result[1].doc);
        Assert.assertEquals(2, result[2].doc);
        Assert.assertEquals(3, result.length);
        Assert.assertTrue(result[0].score>result[1].score && result[1].score>result[2].score);
    }

    public void testHitStopWord() throws Exception {
        // SimpleAnalyzer removes no stop words, so "the" is searched and matches only movie's
        // label.
        ScoreDoc[] result = query("the");
        Assert.assertEquals(2, result[0].doc);
        Assert.assertEquals(1, result.length);
    }

    public void testHitEntityLabel() throws Exception {
        // The three words are ORed. jobim matches through its place and composer fields and rio
        // through its label, while movie has none of them, so there are two hits.
        ScoreDoc[] result = query("Rio de Janeiro");
        Assert.assertEquals(1, result[0].doc);
        Assert.assertEquals(0, result[1].doc);
        Assert.assertEquals(2, result.length);

    }

    public void testHitProperty2() throws Exception {
        ScoreDoc[] result = query("birth place");

        Assert.assertEquals(0, result[0].doc);
        Assert.assertEquals(2, result[1].doc);
        Assert.assertEquals(3, result.length);
    }

    protected ScoreDoc[] query(String searchString) throws Exception {
        org.apache.lucene.search.BooleanQuery booleanQuery = new org.apache.lucene.search.BooleanQuery();

        // Each term becomes one clause per listed name, ORed together; a name that no document
        // uses adds a clause that matches nothing.
        org.apache.lucene.queryparser.classic.MultiFieldQueryParser parser = new org.apache.lucene.queryparser.classic.MultiFieldQueryParser(
                Version.LUCENE_48, new String[] { "label", "birth date","birth place", "homepage",
                        "type", "population", "composer", "death place","prop2","prop3","type1","type2","prop1"},
                new SimpleAnalyzer(Version.LUCENE_48));
        Query query = parser.parse(searchString);
        booleanQuery.add(query, BooleanClause.Occur.SHOULD);

        // Rebuilds the index on every call, replacing the directory field and the three document
        // fields.
        Directory dir = getDirectory_eval1();
        IndexReader indexReader = DirectoryReader.open(dir);
        IndexSearcher searcher = new IndexSearcher(indexReader);

        DocScorer docScorer=new DocScorer();
        DefaultSimilarity sim = new EntitySimilarity(docScorer);
        searcher.setSimilarity(sim);

        // Up to 100 hits by descending score, with ties ordered by ascending doc id.
        ScoreDoc[] scoreDocs = searcher.search(booleanQuery, 100).scoreDocs;

        for (ScoreDoc doc : scoreDocs) {

            System.out.println("id: " + doc.doc + " score: " + doc.score);
            System.out.println(searcher.explain(booleanQuery, doc.doc)
                    .toString());
        }
        indexReader.close();
        // The array holds only doc ids and scores, so the tests can still read it after the reader
        // is closed.
        return scoreDocs;
    }
}
