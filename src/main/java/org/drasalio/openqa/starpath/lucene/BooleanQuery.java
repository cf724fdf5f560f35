package org.drasalio.openqa.starpath.lucene;

/**
 * The boolean query that this package's parser builds.
 */
public class BooleanQuery extends org.apache.lucene.search.BooleanQuery {

	public BooleanQuery() {
		super();
	}

	public BooleanQuery(boolean disableCoord) {
		super(disableCoord);
	}
}
