/*
 * Checks tokenizing with and without filters, suffix joining, similarity and the transposition fix
 * against fixed examples.
 */
package org.drasalio.openqa.nlp.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.drasalio.openqa.nlp.text.TextNLP2.Filter;
import org.junit.Test;

public class TextNLP2Test {

	@Test
	public void filtersFoldLowerDropStopWordsAndStem() throws Exception {
		// NON applies no filter, so case, stop words and accents stay.
		assertArrayEquals(new String[] { "The", "Physicists", "of", "Zürich" },
				TextNLP2.tokenize("The Physicists of Zürich", Filter.NON));
		// Folding turns "Zürich" into "zurich", "The" and "of" are dropped as stop words, and
		// stemming cuts "physicists" to "physicist".
		assertArrayEquals(new String[] { "physicist", "zurich" },
				TextNLP2.tokenize("The Physicists of Zürich", Filter.ACCENT, Filter.LOWER_CASE, Filter.STOP_WORD, Filter.STEM));
		// stemming as PostgreSQL's english_stem: "place" stays, "marie" and "curie" lose their "e"
		assertEquals("birth place mari curi", TextNLP2.normalize("Birth place: Marie Curie", Filter.LOWER_CASE, Filter.STEM));
	}

	@Test
	public void suffixesJoinAndSplit() {
		assertEquals("birth:3 place:3", TextNLP2.addSuffix(Arrays.asList("birth", "place"), ":3"));
		// A space suffix plus the joining space puts two spaces between the tokens and one at the
		// end.
		assertEquals("einstein  ulm ", TextNLP2.addSuffix(new String[] { "einstein", "ulm" }, " "));
		assertEquals("a | b", TextNLP2.join(Arrays.asList("a", "b"), " | "));
		assertArrayEquals(new String[] { "marie", "curie" }, TextNLP2.split("marie curie", " "));
	}

	@Test
	public void similarityAndTranspositionFix() {
		assertEquals(1.0, TextNLP2.similarity("collins", "collins"), 0);
		// Three substitutions over length 3 give 1 - 3/3 = 0.
		assertEquals(0.0, TextNLP2.similarity("abc", "xyz"), 0);
		// One insertion over 7 characters gives 1 - 1/7 ≈ 0.857.
		assertTrue(TextNLP2.similarity("colins", "collins") > 0.6);
		// The first mismatch is at index 0, so "o" and "c" change places.
		assertEquals("collins", TextNLP2.swapSimpleFix("ocllins", "collins"));
		// Equal strings have no mismatch, so the term comes back unchanged.
		assertEquals("collins", TextNLP2.swapSimpleFix("collins", "collins"));
	}
}
