/*
 * SimpleTrendsDoc keeps its own fields and returns the best single field score seen so far plus
 * the trend bonus set in the TrendsDoc constructor. It never calls Doc's coverage scoring.
 */
package org.obmetec.openqa.starpath.lucene.extra;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.index.IndexReader;

public class SimpleTrendsDoc extends TrendsDoc {

	/**
	 * This map is separate from the one in Doc, so scoreDOC never sees these fields.
	 */
	private Map<String, Field> fields = new HashMap<String, Field>();
	private Set<String> totalTerms = new HashSet<String>();
	protected float maxFieldScore = 0.0f;

	public SimpleTrendsDoc(Integer docID, IndexReader reader) {
		super(docID, reader);
	}

	@Override
	public float compute(String fieldLabel, String term) {
		Field field = fields.get(fieldLabel);
		if (field == null) {
			field = new Field(fieldLabel);
			fields.put(fieldLabel, field);
		}
		field.add(term);
		totalTerms.add(term);
		float fieldScore = (float) field.score();
		if(fieldScore > maxFieldScore)
			maxFieldScore = fieldScore;
		// Example: an rdf_type field with one term scores 6, and a later field with two terms
		// scores 100. The result becomes 100 plus the bonus, and the maximum never drops.
		return maxFieldScore + trendsScore;
	}

}
