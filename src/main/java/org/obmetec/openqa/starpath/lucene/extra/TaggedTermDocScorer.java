/*
 * TaggedTermDocScorer caches one TaggedTermDoc per document ID, each told which field holds the
 * tag tokens, and applies DocScorer's optional rounding. Its map and flag shadow the superclass
 * ones.
 */
package org.obmetec.openqa.starpath.lucene.extra;

import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.index.IndexReader;

public class TaggedTermDocScorer extends DocScorer {
	private Map<Integer, Doc> docs = new HashMap<Integer, Doc>();
	private boolean useRank = false;
	private String tagField = "";
	private IndexReader indexReader;

	public TaggedTermDocScorer(String tagField, IndexReader indexReader) {
		this.tagField = tagField;
		this.indexReader = indexReader;
	}

	public TaggedTermDocScorer(boolean useRank, String tagField,
			IndexReader indexReader) {
		// The chained constructor calls the default superclass constructor, so only this class's
		// useRank is set.
		this(tagField, indexReader);
		this.useRank = useRank;
	}

	@Override
	public synchronized float measure(Integer docID, String field, String term) {
		Doc doc = docs.get(docID);
		System.out.println(term+" field: "+field);
		if (doc == null) {
			doc = new TaggedTermDoc(tagField, docID, indexReader);
			docs.put(docID, doc);
		}

		float docScore = doc.compute(field, term);

		// A zero score has no log to round on, so it stays 0.
		if (!useRank || docScore == 0)
			return docScore;
		// Worked rounding example: 0.75 has log10 of about -0.12, whose int value is 0; the
		// divisor is then 1, and the score comes back unchanged.
		Double log = Math.log10(docScore);
		Integer roundLog = log.intValue();
		Double decimals = Math.pow(10, roundLog);
		float roundScore = docScore / decimals.floatValue();
		return roundScore * decimals.floatValue();
	}
}
