/*
 * DocScorer keeps one Doc per document ID and feeds each (field, term) hit into it, returning the
 * running score. measure is synchronized because every call reads and writes the shared map.
 */
package org.obmetec.openqa.starpath.lucene.extra;

import java.util.HashMap;
import java.util.Map;

public class DocScorer {
	private Map<Integer, Doc> docs = new HashMap<Integer, Doc>();
	private boolean useRank = false;

	public DocScorer() {

	}

	public DocScorer(boolean useRank) {
		this.useRank = useRank;
	}

	public synchronized float measure(Integer docID, String field, String term) {
		Doc doc = docs.get(docID);
		System.out.println(docID +" : "+ field +" : "+ term);
		if (doc == null) {
			doc = new Doc();
			docs.put(docID, doc);
		}

		float docScore = doc.compute(field, term);
		// A zero score has no log to round on, so it stays 0.
		if (!useRank || docScore == 0)
			return docScore;
		// Example: 250 has log10 of about 2.4, which truncates to 2; 250 / 100 = 2.5, and 2.5 ×
		// 100 gives 250 again, up to float rounding.
		Double log = Math.log10(docScore);
		Integer roundLog = log.intValue();
		Double decimals = Math.pow(10, roundLog);
		float roundScore = docScore / decimals.floatValue();
		return roundScore * decimals.floatValue();
	}
}
