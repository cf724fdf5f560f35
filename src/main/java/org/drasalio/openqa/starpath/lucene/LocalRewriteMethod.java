/*
 * Rewrites a multi-term query into this package's ConstantScoreQuery over a filter that wraps the
 * query. It passes on the DocScorer given to the constructor and copies the original query's
 * boost.
 */
package org.drasalio.openqa.starpath.lucene;

import java.io.IOException;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.Query;
import org.obmetec.openqa.starpath.lucene.extra.DocScorer;

public class LocalRewriteMethod extends org.apache.lucene.search.MultiTermQuery.RewriteMethod {

	DocScorer scorer = null;

	public LocalRewriteMethod(DocScorer scorer) {
		this.scorer = scorer;
	}

	@Override
	public Query rewrite(IndexReader reader, org.apache.lucene.search.MultiTermQuery query)
			throws IOException {
		Query result = new ConstantScoreQuery(new MultiTermQueryWrapperFilter(
				query), scorer);
		
		result.setBoost(query.getBoost());
		return result;

	}
}
