package org.drasalio.openqa.starpath.lucene;

import org.apache.lucene.index.Term;
import org.obmetec.openqa.starpath.lucene.extra.DocScorer;

/**
 * A prefix query that carries the DocScorer of the parser that built it.
 */
public class PrefixQuery extends org.apache.lucene.search.PrefixQuery {

	DocScorer scorer;

	public PrefixQuery(Term prefix, DocScorer scorer) {
		super(prefix);
		this.scorer = scorer;
	}
}
