/*
 * Lucene's multi-field parser, changed so that parsing builds this package's BooleanQuery,
 * TermQuery and PrefixQuery types. Each prefix query receives the DocScorer given to the
 * constructor.
 */
package org.drasalio.openqa.starpath.lucene;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.MultiTermQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.Version;
import org.obmetec.openqa.starpath.lucene.extra.DocScorer;

public class MultiFieldQueryParser extends org.apache.lucene.queryparser.classic.MultiFieldQueryParser {
	
	private DocScorer scorer;

	public MultiFieldQueryParser(Version matchVersion, String[] fields,
			Analyzer analyzer, DocScorer scorer) {
		super(matchVersion, fields, analyzer);
		this.scorer = scorer;
	}

	@Override
	protected org.apache.lucene.search.BooleanQuery newBooleanQuery(boolean disableCoord) {
		return new BooleanQuery(disableCoord);
	}

	@Override
	protected Query newTermQuery(Term term) {
		return new TermQuery(term);
	}

	@Override
	protected Query newPrefixQuery(Term prefix) {
		PrefixQuery query = new PrefixQuery(prefix, this.scorer);
		// Lucene's constant-score auto rewrite is set here, so how often a matching term occurs in
		// a document does not change its score.
		query.setRewriteMethod(MultiTermQuery.CONSTANT_SCORE_AUTO_REWRITE_DEFAULT);

		return query;
	}
}
