package org.draravik.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IteratorUtil {

	/**
	 * Drains the iterator into a new list.
	 */
	public static <T> List<T> toList(Iterator<T> iterator) {
		List<T> list = new ArrayList<T>();
		while (iterator.hasNext())
			list.add(iterator.next());
		return list;
	}
}
