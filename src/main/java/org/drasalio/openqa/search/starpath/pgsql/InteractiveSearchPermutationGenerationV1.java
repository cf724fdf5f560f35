/*
 * Builds query strings that combine ids with &, | and !, each paired with an integer score.
 * generateWordWeightList groups QueryParam ids by weight and label. generateWeightQueries turns
 * the groups for weights 3, 2 and 1 into score-keyed maps through generateSubCombinationsV3, and
 * generateWeigthQueries joins one entry from every map into the final result. The integer-set
 * path, generate with generateSubCombinations, prints its queries instead of returning them. Each
 * path uses subsetgen or subsetgenV2 to list the non-empty subsets grouped by size, and the class
 * keeps no fields, so calls share no state.
 */
package org.drasalio.openqa.search.starpath.pgsql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.drasalio.openqa.set.permutation.QueryParam;
import org.paukov.combinatorics.Factory;
import org.paukov.combinatorics.Generator;
import org.paukov.combinatorics.ICombinatoricsVector;

public class InteractiveSearchPermutationGenerationV1 {

	/**
	 * Reads only weights 3, 2 and 1, so params with any other weight are grouped but never reach a
	 * query. Maps are added from weight 3 down, so weight-3 terms come first in each joined query.
	 * Returns an empty map when none of the three weights is present.
	 */
	public Map<Integer, String> generateWeightQueries(List<QueryParam> propertyParams) {
		HashMap<Integer, String> queries = new HashMap<Integer, String>();
		HashMap<Integer, Set<String>> generatedWeightQueries = generateWordWeightList(propertyParams);
		List<Map<Integer, String>> mapNumberList = new ArrayList<Map<Integer, String>>();

		Set<String> wordSet3 = generatedWeightQueries.get(3);
		if (wordSet3 != null) {
			// Passing the weight as smallestSetValue sets the score scale: a subset of size s
			// scores s*1000 at weight 3, s*100 at weight 2 and s at weight 1.
			Map<Integer, String> queryMapWordsLength3 = generateSubCombinationsV3(wordSet3, 0, 3);
			Set<Integer> valuesWordsLength3 = queryMapWordsLength3.keySet();
			List<Integer> valueListWordsLength3 = new ArrayList<Integer>(valuesWordsLength3);
			Collections.sort(valueListWordsLength3, Collections.reverseOrder());
			mapNumberList.add(queryMapWordsLength3);
		}

		Set<String> wordSet2 = generatedWeightQueries.get(2);
		if (wordSet2 != null) {
			Map<Integer, String> queryMapWordsLength2 = generateSubCombinationsV3(wordSet2, 0, 2);
			Set<Integer> valuesWordsLength2 = queryMapWordsLength2.keySet();
			List<Integer> valueListWordsLength2 = new ArrayList<Integer>(valuesWordsLength2);
			Collections.sort(valueListWordsLength2, Collections.reverseOrder());
			mapNumberList.add(queryMapWordsLength2);
		}

		Set<String> wordSet1 = generatedWeightQueries.get(1);
		if (wordSet1 != null) {
			Map<Integer, String> queryMapWordsLength1 = generateSubCombinationsV3(wordSet1, 0, 1);
			Set<Integer> valuesWordsLength1 = queryMapWordsLength1.keySet();
			List<Integer> valueListWordsLength1 = new ArrayList<Integer>(valuesWordsLength1);
			Collections.sort(valueListWordsLength1, Collections.reverseOrder());
			mapNumberList.add(queryMapWordsLength1);
		}

		if (mapNumberList.size() != 0) {
			generateWeigthQueries(queries, mapNumberList, 0, "", 0);
		}
		return queries;
	}

	/**
	 * Depth-first product over mapNumberList: each level picks one entry of map mapNumberIndx,
	 * adds its key to score, joins its query with " & " and recurses into the next map, and the
	 * last level stores the full combination under its total. Example with maps {200:A, 0:N} and
	 * {1:B, 0:M}: 201 "A & B", 200 "A & M", 1 "N & B", and the 0 total is dropped.
	 */
	public void generateWeigthQueries(HashMap<Integer, String> queries,
			List<Map<Integer, String>> mapNumberList, Integer score, String query,
			Integer mapNumberIndx) {
		// The caller passes a list with at least one map.
		Map<Integer, String> queryMapWordsLength = mapNumberList.get(mapNumberIndx);
		Set<Integer> valuesWordsLength = queryMapWordsLength.keySet();
		List<Integer> valueListWordsLength = new ArrayList<Integer>(valuesWordsLength);
		// Keys are visited in descending order; because queries is keyed by total score, a later
		// combination with the same total replaces an earlier one.
		Collections.sort(valueListWordsLength, Collections.reverseOrder());
		for (Integer valueLength : valueListWordsLength) {
			String subQuery = queryMapWordsLength.get(valueLength);
			String partialQuery = "";
			if (!query.isEmpty()) {
				partialQuery = query + " & " + subQuery;
			} else {
				partialQuery += subQuery;
			}
			Integer partialScore = score + valueLength;
			if (mapNumberIndx < (mapNumberList.size() - 1)) {
				Integer nextMapNumberIndx = mapNumberIndx + 1;
				generateWeigthQueries(queries, mapNumberList, partialScore, partialQuery, nextMapNumberIndx);
			} else {
				// With the maps built by generateWeightQueries, a total of zero arises only when
				// every level picked the zero-keyed negation entry, and that combination is not
				// stored.
				if (partialScore != 0) {
					queries.put(partialScore, partialQuery);
					System.out.println(partialScore+" "+partialQuery);
				}
			}
		}
	}

	/**
	 * Walks the sets from highest key to lowest and prints scored queries through
	 * generateSubCombinations. invertedIndex maps each set back to its key, so equal sets share
	 * one entry and keep the key put last, which is the smaller one.
	 */
	public void generate(Map<Integer, Set<Integer>> sets) {
		Map<Integer, String> queries = new HashMap<Integer, String>();
		ArrayList<Integer> keys = new ArrayList<Integer>(sets.keySet());
		Collections.sort(keys, Collections.reverseOrder());
		ArrayList<Set<Integer>> entries = new ArrayList<Set<Integer>>();
		Map<Set<Integer>, Integer> invertedIndex = new HashMap<Set<Integer>, Integer>();
		for (Integer colKey : keys) {
			entries.add(sets.get(colKey));
			invertedIndex.put(sets.get(colKey), colKey);
		}
		ArrayList<Set<Integer>> subSetNot = new ArrayList<Set<Integer>>();
		// Each outer round drops the highest-key set and adds it to subSetNot. Later prefixes then
		// negate it.
		while (!entries.isEmpty()) {
			// Each inner round takes the last set, the lowest key still in subSet, and splits it
			// into subsets. Every set left in subSet must match in full, and each set taken in an
			// earlier round is negated in the suffix.
			ArrayList<Set<Integer>> subSet = new ArrayList<Set<Integer>>(entries);
			ArrayList<Set<Integer>> notInSet = new ArrayList<Set<Integer>>();
			while (!subSet.isEmpty()) {
				Integer score = 0;
				String prefix = "";
				// Every set dropped in an earlier outer round is negated as a whole at the front
				// of each query, e.g. ids 1 and 2 give "!(1 & 2) & ".
				for (Set<Integer> setIn : subSetNot) {
					prefix += "!(";
					for (Integer i : setIn) {
						prefix += i + " & ";
					}
					if (!prefix.isEmpty()) {
						prefix = prefix.substring(0, prefix.length() - 3);
					}
					prefix += ") & ";
				}
				Set<Integer> smallestSetIn = subSet.get(subSet.size() - 1);
				subSet.remove(smallestSetIn);
				for (Set<Integer> setIn : subSet) {
					// The cast applies to the whole product, so a set of 3 ids under key 2 adds
					// (int)(3 * 100.0) = 300.
					score += (int) (setIn.size() * Math.pow(10,
							invertedIndex.get(setIn)));
					prefix += "(";
					for (Integer i : setIn) {
						prefix += i + " & ";
					}
					if (!prefix.isEmpty()) {
						prefix = prefix.substring(0, prefix.length() - 3);
					}
					prefix += ") & ";
				}
				String suffix = "";
				for (Set<Integer> setNotIn : notInSet) {
					suffix += "!(";
					for (Integer i : setNotIn) {
						suffix += i + " & ";
					}
					if (!suffix.isEmpty()) {
						suffix = suffix.substring(0, suffix.length() - 3);
					}

					suffix += ") & ";
				}
				// Drops the final " & " because generateSubCombinations adds its own ") & " before
				// the suffix.
				if (!suffix.isEmpty()) {
					suffix = suffix.substring(0, suffix.length() - 3);
				}
				generateSubCombinations(prefix, smallestSetIn, suffix, score,
						invertedIndex.get(smallestSetIn));
				notInSet.add(smallestSetIn);
			}
			// entries is in descending key order, so index 0 is the highest key left.
			Set<Integer> bigSet = entries.get(0);
			entries.remove(bigSet);
			subSetNot.add(bigSet);
		}
	}

	/**
	 * Prints one line per subset size of smallestSetIn, largest size first. Each line holds the
	 * prefix, then an OR of all subsets of that size with each subset written as an AND of its
	 * ids, then a negated OR of every larger subset, then the suffix. Unlike
	 * generateSubCombinationsV2 it returns nothing and adds no zero-keyed negation line.
	 */
	public void generateSubCombinations(String prefix, Set<Integer> smallestSetIn,
			String suffix, Integer score, Integer smallestSetValue) {
		//subSet List contains a hashMap where the keys indicate the Size
		//and the values the subSet with this size
		HashMap<Integer, List<List<Integer>>> subSetList = subsetgen(smallestSetIn);
		Set<Integer> setSizes = subSetList.keySet();
		List<Integer> sizesList = new ArrayList<Integer>(setSizes);
		Collections.sort(sizesList, Collections.reverseOrder());
		List<List<List<Integer>>> notInSetList = new ArrayList<List<List<Integer>>>();
		for (Integer setSize : sizesList) {
			Integer partialScore = score;
			List<List<Integer>> sameSizeList = subSetList.get(setSize);
			
			//Calculate the new partial Score
			if (smallestSetValue == 1) {
				partialScore += setSize;
			} else {
				partialScore += setSize * (int) Math.pow(10, smallestSetValue);
			}
			String query = prefix + "(";
			for (List<Integer> subSet : sameSizeList) {
				query += "(";
				for (Integer t : subSet) {
					query += t + " & ";
				}
				if (!query.isEmpty()) {
					query = query.substring(0, query.length() - 3);
				}
				query += ")";
				query += " | ";
			}
			if (!query.isEmpty()) {
				query = query.substring(0, query.length() - 3);
			}

			//Not existing SubSets
			if (!notInSetList.isEmpty()) {
				query += ") & !(";

				for (List<List<Integer>> setNotInSetSizeList : notInSetList) {
					for (List<Integer> subSet : setNotInSetSizeList) {
						query += "(";
						for (Integer t : subSet) {
							query += t + " & ";
						}
						if (!query.isEmpty()) {
							query = query.substring(0, query.length() - 3);
						}
						query += ")";
						query += " | ";
					}
				}
				if (!query.isEmpty()) {
					query = query.substring(0, query.length() - 3);
				}				
			}
			
			//Include suffix
			if (!suffix.isEmpty()) {
				// A non-empty suffix gets ") & " in front of it, which closes the group and joins
				// it; an empty suffix gets only the closing parenthesis.
				System.out.println(partialScore + " " + query + ") & " + suffix);
			} else {
				System.out.println(partialScore + query + ")" + suffix);
			}
			// Recorded only after printing, so each line negates strictly larger sizes and never
			// its own.
			notInSetList.add(sameSizeList);
		}
	}

	/**
	 * Groups ids by weight, then by label, OR-ing the ids of one weight and label together: x:7,
	 * x:9 and y:4, all at weight 2, give {2: {"7 | 9", "4"}}. Labels are then dropped, and because
	 * the values go into a HashSet, two labels with identical id strings at the same weight merge
	 * into one.
	 */
	public HashMap<Integer, Set<String>> generateWordWeightList(List<QueryParam> propertyParams) {
		HashMap<Integer, Map<String, String>> weightWordQueryList = new HashMap<Integer, Map<String, String>>();
		for (QueryParam queryParam : propertyParams) {
			Map<String, String> wordQueries = weightWordQueryList.get(queryParam
					.getWeight());
			if (wordQueries == null) {
				wordQueries = new HashMap<String, String>();
				weightWordQueryList.put(queryParam.getWeight(), wordQueries);
			}
			String query = wordQueries.get(queryParam.getLabel());
			if (query == null) {
				query = queryParam.getId() + "";
				wordQueries.put(queryParam.getLabel(), query);
			} else {
				query += " | " + queryParam.getId();
				wordQueries.put(queryParam.getLabel(), query);
			}
		}
		HashMap<Integer, Set<String>> weightQueryMap = new HashMap<Integer, Set<String>>();
		for (Integer key : weightWordQueryList.keySet()) {
			Map<String, String> wordQMap = weightWordQueryList.get(key);
			Set<String> sameWeightWords = new HashSet<String>();
			for (Map.Entry<String, String> entry : wordQMap.entrySet()) {
				sameWeightWords.add(entry.getValue());
			}
			weightQueryMap.put(key, sameWeightWords);
		}
		return weightQueryMap;
	}

	/**
	 * Returns score-to-query entries for one word group: one per subset size, largest first, each
	 * requiring some subset of that size while excluding all larger ones, plus key 0 for none of
	 * the words. Words are wrapped in parentheses since each may be an OR of ids. For words a and
	 * b with smallestSetValue 2: 200 "(((a) & (b)))", 100 "(((a)) | ((b))) & !(((a) & (b)))", 0 "
	 * !((a) | (b))".
	 */
	public Map<Integer, String> generateSubCombinationsV3(Set<String> set, Integer score,
			Integer smallestSetValue) {
		Map<Integer, String> queryMap = new HashMap<Integer, String>();
		//subSet List contains a hashMap where the keys indicate the Size
		//and the values the subSet with this size
		HashMap<Integer, List<List<String>>> subSetList = subsetgenV2(set);
		Set<Integer> setSizes = subSetList.keySet();
		List<Integer> sizesList = new ArrayList<Integer>(setSizes);
		Collections.sort(sizesList, Collections.reverseOrder());
		List<List<List<String>>> notInSetList = new ArrayList<List<List<String>>>();
		for (Integer setSize : sizesList) {
			Integer partialScore = score;
			List<List<String>> sameSizeList = subSetList.get(setSize);
			
			//Calculate the new partial Score
			if (smallestSetValue == 1) {
				partialScore += setSize;
			} else {
				partialScore += setSize * (int) Math.pow(10, smallestSetValue);
			}

			String query = "(";
			for (List<String> subSet : sameSizeList) {
				query += "(";
				for (String t : subSet) {
					query += "("+t + ") & ";
				}
				if (!query.isEmpty()) {
					query = query.substring(0, query.length() - 3);
				}
				query += ")";
				query += " | ";
			}
			if (!query.isEmpty()) {
				query = query.substring(0, query.length() - 3);
			}

			//Not existing SubSets
			if (!notInSetList.isEmpty()) {
				query += ") & !(";

				for (List<List<String>> setNotInSetSizeList : notInSetList) {
					for (List<String> subSet : setNotInSetSizeList) {
						query += "(";
						for (String t : subSet) {
							query += "("+t+") & ";
						}
						if (!query.isEmpty()) {
							query = query.substring(0, query.length() - 3);
						}
						query += ")";
						query += " | ";
					}
				}
				if (!query.isEmpty()) {
					query = query.substring(0, query.length() - 3);
				}				
			}
			

			queryMap.put(partialScore, query+")");
			notInSetList.add(sameSizeList);
		}
		
		//Include Rest of not Existing SubSets
		String query=" !(";
		for (String t : set) {
			query += "("+t+") | ";
		}
		if (!query.isEmpty()) {
			query = query.substring(0, query.length() - 3);
		}
		query+=")";
		queryMap.put(0, query);
		return queryMap;
	}

	/**
	 * Same construction as generateSubCombinationsV3 but for integer ids written bare, without
	 * their own parentheses; the zero-keyed entry is an OR of the bare ids, e.g. " !(4 | 5)".
	 */
	public Map<Integer, String> generateSubCombinationsV2(Set<Integer> set, Integer score,
			Integer smallestSetValue) {
		Map<Integer, String> queryMap = new HashMap<Integer, String>();
		//subSet List contains a hashMap where the keys indicate the Size
		//and the values the subSet with this size
		HashMap<Integer, List<List<Integer>>> subSetList = subsetgen(set);
		Set<Integer> setSizes = subSetList.keySet();
		List<Integer> sizesList = new ArrayList<Integer>(setSizes);
		Collections.sort(sizesList, Collections.reverseOrder());
		List<List<List<Integer>>> notInSetList = new ArrayList<List<List<Integer>>>();
		for (Integer setSize : sizesList) {
			Integer partialScore = score;
			List<List<Integer>> sameSizeList = subSetList.get(setSize);
			
			//Calculate the new partial Score
			if (smallestSetValue == 1) {
				partialScore += setSize;
			} else {
				partialScore += setSize * (int) Math.pow(10, smallestSetValue);
			}

			String query = "(";
			for (List<Integer> subSet : sameSizeList) {
				query += "(";
				for (Integer t : subSet) {
					query += t + " & ";
				}
				if (!query.isEmpty()) {
					query = query.substring(0, query.length() - 3);
				}
				query += ")";
				query += " | ";
			}
			if (!query.isEmpty()) {
				query = query.substring(0, query.length() - 3);
			}

			//Not existing SubSets
			if (!notInSetList.isEmpty()) {
				query += ") & !(";

				for (List<List<Integer>> setNotInSetSizeList : notInSetList) {
					for (List<Integer> subSet : setNotInSetSizeList) {
						query += "(";
						for (Integer t : subSet) {
							query += t + " & ";
						}
						if (!query.isEmpty()) {
							query = query.substring(0, query.length() - 3);
						}
						query += ")";
						query += " | ";
					}
				}
				if (!query.isEmpty()) {
					query = query.substring(0, query.length() - 3);
				}				
			}
			

			queryMap.put(partialScore, query+")");
			notInSetList.add(sameSizeList);
		}
		
		//Include Rest of not Existing SubSets
		String query=" !(";
		for (Integer t : set) {
			query += t+" | ";
		}
		if (!query.isEmpty()) {
			query = query.substring(0, query.length() - 3);
		}
		query+=")";
		queryMap.put(0, query);
		return queryMap;
	}
		
	/**
	 * Collects every subset the combinatorics generator yields and buckets them by size. An empty
	 * subset goes into a list that is never stored, so {a,b,c} gives keys 1, 2 and 3 holding 3, 3
	 * and 1 subsets.
	 */
	public HashMap<Integer, List<List<String>>> subsetgenV2(Set<String> set) {
		ICombinatoricsVector<String> initialSet = Factory
				.createVector(set);
		Generator<String> gen = Factory.createSubSetGenerator(initialSet);
		List<List<String>> subSetList = new ArrayList<List<String>>();
		for (ICombinatoricsVector<String> subSet : gen) {
			subSetList.add(subSet.getVector());
		}
		HashMap<Integer, List<List<String>>> result = new HashMap<Integer, List<List<String>>>(
				10);
		for (List<String> list : subSetList) {
			List<List<String>> listSet = result.get(list.size());
			if (listSet == null) {
				listSet = new ArrayList<List<String>>();
				if (list.size() != 0) {
					result.put(list.size(), listSet);
				}
			}
			listSet.add(list);
		}
		return result;
	}

	/**
	 * Integer counterpart of subsetgenV2 that buckets subsets by size the same way and leaves out
	 * size 0; generateSubCombinations and generateSubCombinationsV2 read it largest size first.
	 */
	public HashMap<Integer, List<List<Integer>>> subsetgen(Set<Integer> set) {
		ICombinatoricsVector<Integer> initialSet = Factory
				.createVector(set);
		Generator<Integer> gen = Factory.createSubSetGenerator(initialSet);
		List<List<Integer>> subSetList = new ArrayList<List<Integer>>();
		for (ICombinatoricsVector<Integer> subSet : gen) {
			subSetList.add(subSet.getVector());
		}
		HashMap<Integer, List<List<Integer>>> result = new HashMap<Integer, List<List<Integer>>>(
				10);
		for (List<Integer> list : subSetList) {
			List<List<Integer>> listSet = result.get(list.size());
			if (listSet == null) {
				listSet = new ArrayList<List<Integer>>();
				if (list.size() != 0) {
					result.put(list.size(), listSet);
				}
			}
			listSet.add(list);
		}
		return result;
	}

}
