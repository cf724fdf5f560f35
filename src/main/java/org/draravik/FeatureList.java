package org.draravik;

import java.util.Iterator;

/**
 * An {@link Iterable} over the iterator it is given, typically a {@link FeatureInterator} that
 * fetches the features page by page.
 */
public class FeatureList<E> implements Iterable<E> {

	private Iterator<E> iterator;

	public void setIterator(Iterator<E> iterator) {
		this.iterator = iterator;
	}

	public Iterator<E> iterator() {
		return iterator;
	}
}
