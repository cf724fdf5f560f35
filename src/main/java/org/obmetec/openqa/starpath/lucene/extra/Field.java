/*
 * Field holds the distinct terms matched under one label, with a boost taken from the label
 * prefix: 6 for rdf_type, 5 for rdfs_label, otherwise 1. Each new term rebuilds the ID as the
 * sorted terms concatenated, which Doc compares by substring. The score grows tenfold with each
 * extra term.
 */
package org.obmetec.openqa.starpath.lucene.extra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Field {
	private String label = "";
	private Set<String> terms = new HashSet<String>();
	private String id = "";
	private double boost = 1;

	List<String> termList = new ArrayList<String>();

	public static final String TYPE = "rdf_type";
	public static final String LABEL = "rdfs_label";

	public Field(String label) {
		this.label = label;
		if (label.startsWith(Field.TYPE))
			boost = 6;
		else if (label.startsWith(Field.LABEL))
			boost = 5;
	}

	public void add(String term) {
		int prevTermSize = terms.size();
		terms.add(term);
		// The ID is rebuilt only when the set actually grew.
		if (prevTermSize != terms.size())
			measureID();
	}

	private void measureID() {
		termList.clear();
		termList.addAll(terms);
		Collections.sort(termList);
		id = "";
		for (String term : termList) {
			id += term;
		}
	}

	public String getID() {
		return id;
	}

	/**
	 * Example: one term returns the bare boost, so rdfs_label gives 5; two terms give 10^2 × 5 =
	 * 500, and three give 5000.
	 */
	public double score() {
		if (terms.size() == 1)
			return boost;
		double score = Math.pow(10, terms.size());
		return score * boost;
	}

	public String getLabel() {
		return label;
	}

	public int size() {
		return terms.size();
	}
}
