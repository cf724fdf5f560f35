/*
 * TrendsDocScorer caches one TrendsDoc per document ID, so each rank lookup happens once, and
 * applies DocScorer's optional rounding. Its map and flag shadow the superclass ones, and only
 * this override's copies are read.
 */
package org.obmetec.openqa.starpath.lucene.extra;

import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.index.IndexReader;

public class TrendsDocScorer extends DocScorer {
	private Map<Integer, Doc> docs = new HashMap<Integer, Doc>();
	private boolean useRank = false;
	private IndexReader indexReader = null;
	

	/**
	 * This constructor leaves rank rounding off.
	 */
	public TrendsDocScorer(IndexReader indexReader) {
		this.indexReader = indexReader;
	}

	public TrendsDocScorer(boolean useRank, IndexReader indexReader) {
		super(useRank);
		this.useRank = useRank;
		this.indexReader = indexReader;
	}

	@Override
	public synchronized float measure(Integer docID, String field, String term) {
		Doc doc = docs.get(docID);
		System.out.println(docID +" : "+ field +" : "+ term);
		if (doc == null) {
			// The constructor performs the index read and the rank lookup immediately.
			doc = new TrendsDoc(docID, indexReader);
			docs.put(docID, doc);
		}

		float docScore = doc.compute(field, term);
		// A zero score has no log to round on, so it stays 0.
		if (!useRank || docScore == 0)
			return docScore;
		Double log = Math.log10(docScore);
		Integer roundLog = log.intValue();
		Double decimals = Math.pow(10, roundLog);
		float roundScore = docScore / decimals.floatValue();
		return roundScore * decimals.floatValue();
	}
}
