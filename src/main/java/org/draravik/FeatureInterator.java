package org.draravik;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class FeatureInterator <E> implements Iterator<E>{

	Integer first = 0;
	Integer pageSize = 10;	
	List<E> features = new ArrayList<E>();
	E lastFeature = null;

	public void remove() {
		features.remove(lastFeature);
	}

	public E next() {
		lastFeature = features.get(0);
		features.remove(lastFeature);
		return lastFeature;
	}

	public abstract List<E> getFeature(Integer first, Integer pageSize) throws Exception;

	public boolean hasNext() {

		if (features.isEmpty()){
			try {
				features = getFeature(first, pageSize);
			} catch (Exception e) {
				// A page that cannot be fetched ends the iteration with an error, not a short result.
				throw new RuntimeException(e);
			}
			first += features.size();
		}
		return !features.isEmpty();
	}
}
