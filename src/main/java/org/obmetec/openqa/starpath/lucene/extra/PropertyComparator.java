/*
 * PropertyComparator orders Property objects by descending similarity to a fixed query string, so
 * sorting puts the closest match first.
 */
package org.obmetec.openqa.starpath.lucene.extra;

import java.io.Serializable;
import java.util.Comparator;

import org.drasalio.openqa.search.index.Property;

public class PropertyComparator implements Comparator<Property>, Serializable {

	private static final long serialVersionUID = 2468081619089857731L;
	String query;

	public PropertyComparator(String query) {
		this.query = query;
	}

	@Override
	public int compare(Property o1, Property o2) {
		// The sign of the difference is mapped to -1, 0 or 1, so a gap such as 0.3 is not
		// truncated to 0 by an int cast.
		double comp = o2.similarity(query) - o1.similarity(query);
		if (comp == 0)
			return 0;
		if (comp > 0)
			return 1;
		return -1;
	}
}
