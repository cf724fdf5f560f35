/*
 * Contract for folding a (field, term) hit into a running document score and returning it.
 */
package org.obmetec.openqa.starpath.lucene.extra;

public interface IDoc {
	public float compute(String field, String term);
}
