/*
 * TaggedTermDoc expands hits on one designated field into tagged tokens stored in that field of
 * the index document. Each space-separated token that starts with the hit term is split as
 * term:label and scored under that label through Doc.compute. Hits on any other field pass
 * straight to Doc.compute.
 */
package org.obmetec.openqa.starpath.lucene.extra;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;

public class TaggedTermDoc extends Doc {
	Integer docID;
	IndexReader indexReader;
	String othersField;

	public TaggedTermDoc(String othersField, Integer docID,
			IndexReader indexReader) {
		this.indexReader = indexReader;
		this.othersField = othersField;
		this.docID = docID;
		// The field initializer has already run here, and init replaces the value with the stored
		// text; if the read fails, a stack trace is printed and the initial value stays.
		init(docID, othersFieldValue);
	}

	private void init(Integer docID, String otherFieldValue) {
		try {
			Document doc = indexReader.document(docID);
			othersFieldValue = doc.getField(othersField).stringValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	String othersFieldValue = "";

	@Override
	public float compute(String fieldLabel, String term) {
		if (fieldLabel.equals(othersField)) {
			List<String> terms = getAll(term, othersFieldValue);
			float score = 0.0f;
			for (String foundTerm : terms) {
				String[] fields = foundTerm.split(":");
				// Example: stored "ab:x ab:y" and hit term "ab" yield compute("x","ab") and then
				// compute("y","ab"), and the last result is kept. A matching token without a colon
				// makes fields[1] throw ArrayIndexOutOfBoundsException.
				score = super.compute(fields[1], fields[0]);
			}
			// If no token matches, 0 is returned.
			return score;
		}
		return super.compute(fieldLabel, term);
	}

	/**
	 * This is a prefix match, so the term "ab" also selects "abc:z".
	 */
	private List<String> getAll(String start, String text) {
		List<String> terms = new ArrayList<String>();
		String[] termList = text.split(" ");
		for (String term : termList) {
			if (term.startsWith(start))
				terms.add(term);
		}
		return terms;
	}
}
