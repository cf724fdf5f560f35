/*
 * Checks rules shared by the PostgreSQL generators V1, V2 and V3 and the SQLite V3 generator. It
 * covers empty input giving no queries, a smaller subset's clause negating every larger subset in
 * one disjunction, merged clause maps and appended NOT IN groups. params makes query parameters
 * whose id and label are the given string and whose weight is shared. excluded cuts a clause at
 * its first negation, so assertions look only at the excluded part.
 */
package org.drasalio.openqa.search.starpath.pgsql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.drasalio.openqa.Printed;
import org.drasalio.openqa.set.permutation.QueryParam;
import org.drasalio.openqa.starpath.sqlite.WhereClauses;
import org.junit.Test;

/**
 * The rules of the query generators that the PostgreSQL and SQLite searches (and their earlier
 * versions) build their clauses with.
 */
public class PermutationGenerationTest {

	/**
	 * Written fully qualified because the SQLite generator has the same simple name as this
	 * package's V3.
	 */
	private static final org.drasalio.openqa.starpath.sqlite.InteractiveSearchPermutationGenerationV3 SQLITE =
			new org.drasalio.openqa.starpath.sqlite.InteractiveSearchPermutationGenerationV3();

	/**
	 * Keeps the order of the labels, so ids and labels line up with the arguments.
	 */
	private static List<QueryParam> params(Integer weight, String... labels) {
		List<QueryParam> params = new ArrayList<QueryParam>();
		for (String label : labels) {
			QueryParam param = new QueryParam();
			param.setId(label);
			param.setLabel(label);
			param.setWeight(weight);
			params.add(param);
		}
		return params;
	}

	/** What follows the first negation: the larger subsets that a clause excludes. */
	private static String excluded(String clause, String not) {
		// indexOf gives -1 when the marker is missing, and substring(-1) then throws, so a clause
		// without a negation fails with an exception.
		return clause.substring(clause.indexOf(not));
	}

	@Test
	public void noWeightedParameterGivesNoQueries() {
		List<QueryParam> none = Collections.emptyList();
		// An immutable empty list, so any generator that tried to add to its input would throw.
		assertEquals(0, new InteractiveSearchPermutationGenerationV1().generateWeightQueries(none).size());
		assertEquals(0, new InteractiveSearchPermutationGenerationV2().generateWeightQueries(none).size());
		assertEquals(0, new InteractiveSearchPermutationGenerationV3().generateWeightQueries(none).size());
	}

	@Test
	public void aSmallerSubsetExcludesEachLargerOne() throws Exception {
		// one word of three matches none of the pairs, nor all three
		InteractiveSearchPermutationGenerationV1 v1 = new InteractiveSearchPermutationGenerationV1();
		// Index 1 is the clause for single-word subsets; its negated part must join the larger
		// subsets with an OR.
		assertTrue(excluded(v1.generateSubCombinationsV3(Set.of("a", "b", "c"), 0, 1).get(1), "!(").contains(") | ("));
		assertTrue(excluded(v1.generateSubCombinationsV2(Set.of(1, 2, 3), 0, 1).get(1), "!(").contains(") | ("));
		// This V1 method prints its clauses rather than returning them, so the output is captured
		// and read from the line that starts with 1(.
		String printed = Printed.by(() -> v1.generateSubCombinations("", Set.of(1, 2, 3), "", 0, 1));
		assertTrue(excluded(printed.substring(printed.indexOf("\n1(")), "!(").contains(") | ("));
		Map<Integer, String> v2 = new InteractiveSearchPermutationGenerationV2().generateWeightQueries(params(1, "a", "b", "c"));
		assertTrue(excluded(v2.get(1), "!(").contains(") | ("));
		Map<Integer, String> v3 = new InteractiveSearchPermutationGenerationV3().generateWeightQueries(params(1, "a", "b", "c"));
		// V3 writes SQL, NOT and lower-case or, where V1 and V2 write ! and |; the SQLite
		// generator uses upper-case OR.
		assertTrue(excluded(v3.get(1), "NOT").contains(") or ("));
		assertTrue(excluded(SQLITE.generateWeightQueries(params(1, "a", "b", "c")).get(1), "NOT").contains(") OR ("));
	}

	@Test
	public void eachPairKeepsItsOwnClausesAndScore() {
		// mergeClauses keys each result by the sum of the property key and the subject key: 1+1
		// gives 2 holding s1, 1+2 gives 3 holding s2.
		Map<Integer, String> property = Map.of(1, "p");
		Map<Integer, String> subjects = Map.of(1, "s1", 2, "s2");
		Map<Integer, WhereClauses> v2 = new InteractiveSearchPermutationGenerationV2().mergeClauses(property, subjects);
		assertEquals("s1", v2.get(2).getSubjectWhere());
		assertEquals("s2", v2.get(3).getSubjectWhere());
		Map<Integer, WhereClauses> lite = SQLITE.mergeClauses(property, subjects);
		assertEquals("s1", lite.get(2).getSubjectWhere());
		// Each key gets its own WhereClauses object, so setting one entry's clauses leaves the
		// others unchanged.
		assertNotSame(lite.get(2), lite.get(3));

		// subject and property matched, no object: two keys of 1 score 100
		Map<Integer, String> subjectOrNone = Map.of(1, "s", 0, "none");
		assertTrue(new InteractiveSearchPermutationGenerationV3().mergeSubjectPredicateClauses2(property, subjectOrNone).containsKey(100));
		assertTrue(SQLITE.mergeSubjectPredicateClauses2(property, subjectOrNone).containsKey(100));
	}

	@Test
	public void propertyObjectIdsAreAppendedNegatedOnly() {
		List<QueryParam> pairs = params(1, "1", "2");
		// A mutable copy, because the generators append to the map's values in place.
		Map<Integer, String> v2 = new java.util.HashMap<Integer, String>(Map.of(1, "x"));
		new InteractiveSearchPermutationGenerationV2().addNotINPropertyObjectClauses(v2, pairs);
		Map<Integer, String> v3 = new java.util.HashMap<Integer, String>(Map.of(1, "x"));
		new InteractiveSearchPermutationGenerationV3().addNotINPropertyObjectClauses(v3, pairs);
		Map<Integer, String> lite = new java.util.HashMap<Integer, String>(Map.of(1, "x"));
		SQLITE.addNotINPropertyObjectClauses(lite, pairs);
		// The ids are appended after a space as one negated group joined by |, and all three
		// generators give the same text.
		assertEquals(Map.of(1, "x !(1 | 2)"), v2);
		assertEquals(v2, v3);
		assertEquals(v2, lite);
	}
}
