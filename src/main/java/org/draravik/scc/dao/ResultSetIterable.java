/*
 * Wraps a row-mapping iterator; every iterator() call returns that same iterator.
 */
package org.draravik.scc.dao;

import org.draravik.dao.TrendsIterable;

public class ResultSetIterable<T> extends TrendsIterable<T> {

	public ResultSetIterable(ResultSetIterator<T> iterator) {
		super(iterator);
	}
}
