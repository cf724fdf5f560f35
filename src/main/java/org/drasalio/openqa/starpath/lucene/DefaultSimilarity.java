/*
 * Scores matches in the classic vector-space way. When a query is weighted, computeWeight builds
 * an IDFStats for a clause's terms. Lucene asks each IDFStats for its squared weight, turns the
 * sum into queryNorm and passes that back through normalize. Per index segment, simScorer
 * multiplies tf by the normalized weight and by the decoded length norm. It then hands the result,
 * with the index-wide document id, to the score hook, the one method subclasses override.
 */
package org.drasalio.openqa.starpath.lucene;

import java.io.IOException;

import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.index.FieldInvertState;
import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.search.CollectionStatistics;
import org.apache.lucene.search.TermStatistics;
import org.apache.lucene.search.similarities.Similarity;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.SmallFloat;

/**
 * Classic TF-IDF similarity: the norms (index-time boost over the square root of the field
 * length, encoded in one byte) and the score of Lucene's DefaultSimilarity, except that each
 * match's score passes through {@link #score(int, String, String, float)}, which knows the
 * document, the field and the term.
 */
public class DefaultSimilarity extends Similarity {

	/**
	 * Decoding a norm byte is a table lookup, filled once for all 256 byte values.
	 */
	private static final float[] NORM_TABLE = new float[256];

	static {
		for (int i = 0; i < 256; i++)
			NORM_TABLE[i] = SmallFloat.byte315ToFloat((byte) i);
	}

	/**
	 * The score of one match of term in field of the document docID (index-wide id); here the
	 * TF-IDF score itself.
	 */
	protected float score(int docID, String field, String term, float score) {
		return score;
	}

	@Override
	public float coord(int overlap, int maxOverlap) {
		// Share of the query clauses matched: 2 of 3 gives 0.667.
		return overlap / (float) maxOverlap;
	}

	@Override
	public float queryNorm(float sumOfSquaredWeights) {
		return (float) (1.0 / Math.sqrt(sumOfSquaredWeights));
	}

	public float tf(float freq) {
		return (float) Math.sqrt(freq);
	}

	public float idf(long docFreq, long numDocs) {
		// With 9 of 100 documents holding the term, this is ln(100/10)+1 ≈ 3.30; the +1 on docFreq
		// keeps a term in no documents from dividing by zero.
		return (float) (Math.log(numDocs / (double) (docFreq + 1)) + 1.0);
	}

	public float lengthNorm(FieldInvertState state) {
		// Terms at overlapping positions are left out of the length; 4 terms at boost 1 give 0.5.
		int numTerms = state.getLength() - state.getNumOverlap();
		return state.getBoost() * (float) (1.0 / Math.sqrt(numTerms));
	}

	@Override
	public long computeNorm(FieldInvertState state) {
		return SmallFloat.floatToByte315(lengthNorm(state));
	}

	public float decodeNormValue(long norm) {
		// The mask maps negative byte values to table slots 128 to 255.
		return NORM_TABLE[(int) (norm & 0xFF)];
	}

	@Override
	public SimWeight computeWeight(float queryBoost, CollectionStatistics collectionStats, TermStatistics... termStats) {
		float idf = 0.0f;
		String term = "";
		for (TermStatistics stat : termStats) {
			// The terms of a phrase add up their idf values and join their texts with spaces, so
			// the hook sees the whole phrase.
			idf += idf(stat.docFreq(), collectionStats.maxDoc());
			term += (term.isEmpty() ? "" : " ") + stat.term().utf8ToString();
		}
		return new IDFStats(collectionStats.field(), term, idf, queryBoost);
	}

	@Override
	public SimScorer simScorer(SimWeight weight, AtomicReaderContext context) throws IOException {
		final IDFStats stats = (IDFStats) weight;
		final NumericDocValues norms = context.reader().getNormValues(stats.field);
		// Adding the segment's docBase turns the segment-local doc into the index-wide id the hook
		// expects.
		final int docBase = context.docBase;
		return new SimScorer() {
			@Override
			public float score(int doc, float freq) {
				float raw = tf(freq) * stats.value;
				// A field indexed without norms gets no length factor.
				if (norms != null)
					raw *= decodeNormValue(norms.get(doc));
				return DefaultSimilarity.this.score(docBase + doc, stats.field, stats.term, raw);
			}

			@Override
			public float computeSlopFactor(int distance) {
				// Sloppy phrase matches lose weight with distance: 0 gives 1, 2 gives 1/3.
				return 1.0f / (distance + 1);
			}

			@Override
			public float computePayloadFactor(int doc, int start, int end, BytesRef payload) {
				return 1;
			}
		};
	}

	private static class IDFStats extends SimWeight {
		private final String field;
		private final String term;
		private final float idf;
		private final float queryBoost;
		private float queryWeight;
		private float value;

		IDFStats(String field, String term, float idf, float queryBoost) {
			this.field = field;
			this.term = term;
			this.idf = idf;
			this.queryBoost = queryBoost;
			this.queryWeight = idf * queryBoost;
		}

		@Override
		public float getValueForNormalization() {
			return queryWeight * queryWeight;
		}

		@Override
		public void normalize(float queryNorm, float topLevelBoost) {
			queryWeight = idf * queryBoost * queryNorm * topLevelBoost;
			// The idf enters twice, once in the query weight and once here, so a match scores tf
			// times idf squared times the boosts and queryNorm.
			value = queryWeight * idf;
		}
	}
}
