/*
 * Doc accumulates, per field label, the distinct terms a document matched and rescores the
 * document whenever a field gains a new term. scoreDOC sorts fields largest first and greedily
 * keeps them, dropping any remaining field whose ID is a substring of a kept field's ID. It then
 * sums the kept fields' scores.
 */
package org.obmetec.openqa.starpath.lucene.extra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Doc {
	public static final String URI = "URI";
	public static final String ENTITY = "ENTITY";
	private Map<String, Field> fields = new HashMap<String, Field>();
	private Set<String> totalTerms = new HashSet<String>();
	private float score = 0.0f;

	/**
	 * Larger fields come first; on equal size, a label containing rdfs_label wins, then one
	 * containing rdf_type.
	 */
	protected Comparator<Field> fieldComparator = new Comparator<Field>() {
		@Override
		public int compare(Field o1, Field o2) {
			int comp = o2.size() - o1.size();
			if (comp == 0) {
				if (o2.getLabel().contains(Field.LABEL) != o1.getLabel().contains(Field.LABEL))
					return o2.getLabel().contains(Field.LABEL) ? 1 : -1;
				if (o2.getLabel().contains(Field.TYPE) != o1.getLabel().contains(Field.TYPE))
					return o2.getLabel().contains(Field.TYPE) ? 1 : -1;
			}
			return comp;
		}

	};

	public float compute(String fieldLabel, String term) {
		Field field = fields.get(fieldLabel);
		if (field == null) {
			field = new Field(fieldLabel);
			fields.put(fieldLabel, field);
		}
		int prevFieldSize = field.size();
		field.add(term);
		totalTerms.add(term);
		// A repeated term leaves the field unchanged, so the cached score is returned without
		// rescoring.
		if (prevFieldSize != field.size())
			score = scoreDOC();
		return score;
	}

	public float scoreDOC() {
		float score = 0.0f;
		LinkedList<Field> linkedFieldList = new LinkedList<Field>(
				fields.values());
		Collections.sort(linkedFieldList, fieldComparator);
		List<Field> resultList = new ArrayList<Field>();
		while (linkedFieldList.size() != 0) {
			Field field = linkedFieldList.pop();
			resultList.add(field);
			// Once one field holds every distinct term of the document, no further field is kept.
			if (field.size() == totalTerms.size())
				break;
			// Iterating a copy lets matches be removed from the live list without a
			// ConcurrentModificationException.
			@SuppressWarnings("unchecked")
			LinkedList<Field> internalCopyList = (LinkedList<Field>) linkedFieldList
					.clone();
			for (Field currentField : internalCopyList) {
				if (field.getID().contains(currentField.getID())) {
					// triple which is not adding any relevant information
					linkedFieldList.remove(currentField);
				}
			}
		}
		// Example: fields a with {x,y} and b with {x} give a the ID "xy", which contains "x", so b
		// is dropped and the score is 10^2 × 1 = 100.
		for (Field resultField : resultList) {
			score += resultField.score();
		}
		return score;
	}
}
