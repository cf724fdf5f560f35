/*
 * SimpleTrendsDocScorer uses the same per-document caching and optional rounding as DocScorer, but
 * builds SimpleTrendsDoc instances bound to the given IndexReader. Its map and flag are its own,
 * so the superclass state goes unused.
 */
package org.obmetec.openqa.starpath.lucene.extra;

import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.index.IndexReader;

public class SimpleTrendsDocScorer extends DocScorer {
	private Map<Integer, Doc> docs = new HashMap<Integer, Doc>();
	private boolean useRank = false;
	private IndexReader indexReader = null;
	

	/**
	 * With this constructor the rounding step stays off.
	 */
	public SimpleTrendsDocScorer(IndexReader indexReader) {
		this.indexReader = indexReader;
	}

	public SimpleTrendsDocScorer(boolean useRank, IndexReader indexReader) {
		super(useRank);
		this.useRank = useRank;
		this.indexReader = indexReader;
	}

	@Override
	public synchronized float measure(Integer docID, String field, String term) {
		Doc doc = docs.get(docID);
		System.out.println(docID +" : "+ field +" : "+ term);
		if (doc == null) {
			// Construction reads the index document and looks up its rank once per ID; later hits
			// reuse the cached object.
			doc = new SimpleTrendsDoc(docID, indexReader);
			docs.put(docID, doc);
		}

		float docScore = doc.compute(field, term);
		// A zero score has no log to round on, so it stays 0.
		if (!useRank || docScore == 0)
			return docScore;
		// The rounding divides by and multiplies by the same power of ten.
		Double log = Math.log10(docScore);
		Integer roundLog = log.intValue();
		Double decimals = Math.pow(10, roundLog);
		float roundScore = docScore / decimals.floatValue();
		return roundScore * decimals.floatValue();
	}
}
