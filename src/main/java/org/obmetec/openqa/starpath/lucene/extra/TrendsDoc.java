/*
 * TrendsDoc adds a popularity bonus to Doc's coverage score. The bonus is fixed at construction by
 * reading the stored URI field, looking the entity up in DBpedia39, and scaling its database rank.
 */
package org.obmetec.openqa.starpath.lucene.extra;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.draravik.Entity;
import org.draravik.Knowledgebase;

public class TrendsDoc extends Doc {

	private static final double MAX_TREND_VALUE = 5141;
	protected float trendsScore = 0.0f;
	private IndexReader indexReader = null;
	protected float maxFieldScore = 0.0f;

	public TrendsDoc(Integer docID, IndexReader indexReader) {
		this.indexReader = indexReader;
		init(docID);
	}

	private void init(Integer docID) {
		try {
			Document doc = indexReader.document(docID);
			String uri = doc.getField(Doc.URI).stringValue();
			Entity trendEntity = Knowledgebase.DBpedia39.getEntity(uri);
			if (trendEntity != null && trendEntity.getDatabaseRank() != null)
				trendsScore = normalize(trendEntity.getDatabaseRank())
						.floatValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Double normalize(double value) {
		// Example: rank 5141 gives 0.9 and rank 2570.5 gives 0.45. Ranks up to 5141 stay under the
		// smallest single field score of 1.
		Double normValue = (value / MAX_TREND_VALUE) * 0.9;
		return normValue;
	}

	@Override
	public float compute(String fieldLabel, String term) {
		// Despite its name, this holds Doc's summed coverage score, not a maximum.
		maxFieldScore = super.compute(fieldLabel, term);
		return maxFieldScore + trendsScore;
	}

}
