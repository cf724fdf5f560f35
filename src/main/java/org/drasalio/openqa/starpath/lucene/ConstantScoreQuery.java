package org.drasalio.openqa.starpath.lucene;

import org.apache.lucene.search.Filter;
import org.obmetec.openqa.starpath.lucene.extra.DocScorer;

/**
 * A constant-score query over a filter's documents that carries a DocScorer.
 */
public class ConstantScoreQuery extends org.apache.lucene.search.ConstantScoreQuery {

	DocScorer scorer;

	public ConstantScoreQuery(Filter filter, DocScorer scorer) {
		super(filter);
		this.scorer = scorer;
	}
}
