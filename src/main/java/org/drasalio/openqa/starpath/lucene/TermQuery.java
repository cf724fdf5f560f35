package org.drasalio.openqa.starpath.lucene;

import org.apache.lucene.index.Term;

/**
 * The term query that this package's parser builds.
 */
public class TermQuery extends org.apache.lucene.search.TermQuery {

	public TermQuery(Term term) {
		super(term);
	}
}
