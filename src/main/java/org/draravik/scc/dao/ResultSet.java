package org.draravik.scc.dao;

import java.util.Iterator;

/**
 * The results of a read, to be iterated once.
 */
public class ResultSet<T> implements Iterable<T> {

	private ResultSetIterable<T> iterable;

	public ResultSet(ResultSetIterable<T> iterable) {
		this.iterable = iterable;
	}

	public Iterator<T> iterator() {
		return iterable.iterator();
	}
}
