package org.draravik.dao;

import java.util.Iterator;

/**
 * An {@link Iterable} over a trends iterator.
 */
public class TrendsIterable<T> implements Iterable<T> {

	private Iterator<T> iterator;

	public TrendsIterable(Iterator<T> iterator) {
		this.iterator = iterator;
	}

	public Iterator<T> iterator() {
		return iterator;
	}
}
