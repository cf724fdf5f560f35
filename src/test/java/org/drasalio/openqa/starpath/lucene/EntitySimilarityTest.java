/*
 * Builds a three-document in-memory Lucene 4.8 index and compares the scores of several Similarity
 * classes on it. index and scores are used together: the similarity is set both when writing,
 * where it computes the field norms, and when searching, so one similarity governs both sides. The
 * tests check that the project's DefaultSimilarity reproduces Lucene's, that EntitySimilarity
 * multiplies each field match by a DocScorer's value, and that a tagged scorer gives zero for an
 * absent term. The last test runs the scoring experiment classes directly.
 */
package org.drasalio.openqa.starpath.lucene;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.core.SimpleAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.similarities.Similarity;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;
import org.junit.Test;
import org.obmetec.openqa.starpath.lucene.extra.DocScorer;
import org.obmetec.openqa.starpath.lucene.extra.TaggedTermDocScorer;

public class EntitySimilarityTest {

	/**
	 * The indexed fields, which are also the fields the query parser expands each word over.
	 */
	private static final String[] FIELDS = { "rdfs_label0", "spouse0" };

	/**
	 * One writer with no deletions, so the documents get ids 0, 1 and 2 in array order; scores
	 * depends on that.
	 */
	private static RAMDirectory index(Similarity similarity) throws Exception {
		RAMDirectory directory = new RAMDirectory();
		IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_48, new SimpleAnalyzer(Version.LUCENE_48));
		config.setSimilarity(similarity);
		IndexWriter writer = new IndexWriter(directory, config);
		String[][] docs = { { "label albert einstein", "spouse mileva maric" },
				{ "label mileva maric", "spouse albert einstein" }, { "label marie curie", "spouse pierre curie" } };
		for (String[] values : docs) {
			Document doc = new Document();
			TextField label = new TextField(FIELDS[0], values[0], Field.Store.NO);
			// An index-time boost is folded into the norm by the writer's similarity, so label
			// matches count twice as much.
			label.setBoost(2f);
			doc.add(label);
			doc.add(new TextField(FIELDS[1], values[1], Field.Store.NO));
			writer.addDocument(doc);
		}
		// Closing commits the documents; a reader opened before that would see none of them.
		writer.close();
		return directory;
	}

	private static float[] scores(RAMDirectory directory, Similarity similarity, String query) throws Exception {
		IndexSearcher searcher = new IndexSearcher(DirectoryReader.open(directory));
		searcher.setSimilarity(similarity);
		// Each query word becomes an OR over both fields, so a document matches if the word is in
		// either field.
		Query parsed = new org.apache.lucene.queryparser.classic.MultiFieldQueryParser(Version.LUCENE_48, FIELDS,
				new SimpleAnalyzer(Version.LUCENE_48)).parse(query);
		// Indexed by document id; a document the query misses keeps score 0.
		float[] scores = new float[3];
		for (ScoreDoc hit : searcher.search(parsed, 10).scoreDocs)
			scores[hit.doc] = hit.score;
		return scores;
	}

	@Test
	public void defaultSimilarityScoresAsLuceneClassicTfIdf() throws Exception {
		float[] lucene = scores(index(new org.apache.lucene.search.similarities.DefaultSimilarity()),
				new org.apache.lucene.search.similarities.DefaultSimilarity(), "einstein mileva curie");
		float[] own = scores(index(new DefaultSimilarity()), new DefaultSimilarity(), "einstein mileva curie");
		// Compared document by document within 1e-6, allowing for float rounding in the two
		// implementations.
		for (int i = 0; i < 3; i++)
			assertEquals(lucene[i], own[i], 1e-6);
	}

	@Test
	public void entitySimilarityWeighsEachMatchByTheDocScorer() throws Exception {
		final List<String> reported = new ArrayList<String>();
		// Returns 3 for every call and records the document, field and term it was asked about;
		// measure is synchronized so appends to the shared list happen one at a time.
		DocScorer scorer = new DocScorer() {
			@Override
			public synchronized float measure(Integer docID, String field, String term) {
				reported.add(docID + " " + field + " " + term);
				return 3f;
			}
		};
		float[] plain = scores(index(new DefaultSimilarity()), new DefaultSimilarity(), "curie");
		float[] weighted = scores(index(new EntitySimilarity(scorer)), new EntitySimilarity(scorer), "curie");
		// Both field matches of document 2 are scaled by 3, so its total score is exactly three
		// times the plain one.
		assertEquals(3 * plain[2], weighted[2], 1e-6);
		assertEquals(0f, weighted[0], 0);
		// Exactly two calls, one for each field where document 2 holds curie; documents without
		// the term never reach the scorer.
		assertEquals(2, reported.size());
		assertEquals(true, reported.contains("2 rdfs_label0 curie") && reported.contains("2 spouse0 curie"));
	}

	@Test
	public void rankedTaggedScoreOfATagThatMatchesNothingIsZero() throws Exception {
		RAMDirectory directory = new RAMDirectory();
		IndexWriter writer = new IndexWriter(directory, new IndexWriterConfig(Version.LUCENE_48, new SimpleAnalyzer(Version.LUCENE_48)));
		Document doc = new Document();
		// A StringField is not tokenized, so the whole value is a single term.
		doc.add(new org.apache.lucene.document.StringField("others", "parent:2 ada:2", Field.Store.YES));
		writer.addDocument(doc);
		writer.close();
		TaggedTermDocScorer scorer = new TaggedTermDocScorer(true, "others", DirectoryReader.open(directory));
		// byron is absent from the field, so the ranked score is zero rather than an error.
		assertEquals(0f, scorer.measure(0, "others", "byron"), 0);
	}

	@Test
	public void scoringExperimentsSearchTheIndexTheyBuild() throws Exception {
		// These test methods are called directly, outside the JUnit runner, so each runs its own
		// setup inside the method.
		CopyOfStarpathSearch_Lucene_Merge2 merge = new CopyOfStarpathSearch_Lucene_Merge2();
		merge.testHitCaseInsensitive();
		merge.testHitStopWord();
		merge.testHitType();
		// each query rebuilds the index on disk, replacing the one before
		CopyOfStarpathSearchTest3 copy = new CopyOfStarpathSearchTest3();
		copy.testHitType();
		// Run twice so the second call builds over the index the first one left on disk.
		copy.testHitType();
		StarpathSearchTestFS fs = new StarpathSearchTestFS();
		fs.testHitType();
		// query returns the hits as an array; one document matches place.
		assertEquals(1, fs.query("place").length);
	}
}
