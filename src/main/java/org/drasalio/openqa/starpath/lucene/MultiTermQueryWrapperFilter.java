/*
 * Lucene's multi-term query filter, which also keeps a reference to the wrapped query so that
 * getQuery can return it.
 */
package org.drasalio.openqa.starpath.lucene;

public class MultiTermQueryWrapperFilter extends org.apache.lucene.search.MultiTermQueryWrapperFilter<org.apache.lucene.search.MultiTermQuery> {
	org.apache.lucene.search.MultiTermQuery query;
	
	public MultiTermQueryWrapperFilter(
			org.apache.lucene.search.MultiTermQuery query) {
		super(query);
		this.query = query;
	}
	
	public org.apache.lucene.search.MultiTermQuery getQuery() {
		return query;
	}

}
