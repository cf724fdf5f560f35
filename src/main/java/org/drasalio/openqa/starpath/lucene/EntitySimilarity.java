package org.drasalio.openqa.starpath.lucene;

import org.obmetec.openqa.starpath.lucene.extra.DocScorer;

/**
 * TF-IDF scoring in which each match is reported to the DocScorer, and the match's score is
 * weighted by the document score it returns.
 */
public class EntitySimilarity extends DefaultSimilarity {

	private DocScorer scorer;

	public EntitySimilarity(DocScorer scorer) {
		this.scorer = scorer;
	}

	@Override
	protected float score(int docID, String field, String term, float score) {
		return score * scorer.measure(docID, field, term);
	}
}
