/*
 * Turns weighted QueryParam labels into boolean query strings joined with AND, OR and NOT, each
 * stored under an integer score so that callers can rank them. Labels are first grouped by weight.
 * Each group is expanded either into subset combinations or into one OR list, and every group also
 * gets a NOT clause under score 0. A recursive walk then ANDs one clause from each group and sums
 * their scores. Separate score maps for properties and subjects are crossed into WhereClauses
 * objects, and clauses that land on the same score are ORed together; the class holds no fields,
 * so calls share no state and need no order.
 */
package org.drasalio.openqa.starpath.sqlite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.drasalio.openqa.set.permutation.QueryParam;
import org.apache.commons.lang3.ArrayUtils;
import org.paukov.combinatorics.Factory;
import org.paukov.combinatorics.Generator;
import org.paukov.combinatorics.ICombinatoricsVector;

/**
 * Every public method that returns a collection builds a new one; only
 * addNotINPropertyObjectClauses edits an argument.
 */
public class InteractiveSearchPermutationGenerationV3 {
	
	
	
	/**
	 * Only weights 1 to 5 are read from the grouped labels, so params with any other weight are
	 * dropped. Each present group is expanded by generateSubCombinationsV3, and groups are added
	 * from weight 5 down, so higher-weight clauses come first in every AND chain. Returns an empty
	 * map when no param has a weight from 1 to 5.
	 */
	public Map<Integer, String> generateWeightQueries(List<QueryParam> propertyParams) {
		// generate permutation for the first words with the higher weights,
		// because those are more important than the rest of the words
		HashMap<Integer, String> queries = new HashMap<Integer, String>();
		HashMap<Integer, Set<String>> generatedWeightQueries = generateWordWeightSet(propertyParams);
		List<Map<Integer, String>> mapNumberList = new ArrayList<Map<Integer, String>>();

		Set<String> wordSet5 = generatedWeightQueries.get(5);
		if (wordSet5 != null) {
			Map<Integer, String> queryMapWordsLength5 = generateSubCombinationsV3(wordSet5, 0, 5);
			mapNumberList.add(queryMapWordsLength5);
		}

		Set<String> wordSet4 = generatedWeightQueries.get(4);
		if (wordSet4 != null) {
			Map<Integer, String> queryMapWordsLength4 = generateSubCombinationsV3(wordSet4, 0, 4);
			mapNumberList.add(queryMapWordsLength4);
		}

		Set<String> wordSet3 = generatedWeightQueries.get(3);
		if (wordSet3 != null) {
			Map<Integer, String> queryMapWordsLength3 = generateSubCombinationsV3(wordSet3, 0, 3);
			mapNumberList.add(queryMapWordsLength3);
		}

		Set<String> wordSet2 = generatedWeightQueries.get(2);
		if (wordSet2 != null) {
			Map<Integer, String> queryMapWordsLength2 = generateSubCombinationsV3(wordSet2, 0, 2);
			mapNumberList.add(queryMapWordsLength2);
		}

		Set<String> wordSet1 = generatedWeightQueries.get(1);
		if (wordSet1 != null) {
			Map<Integer, String> queryMapWordsLength1 = generateSubCombinationsV3(wordSet1, 0, 1);
			mapNumberList.add(queryMapWordsLength1);
		}

		// The guard is needed because generateWeigthQueries reads index 0 of the list without
		// checking it.
		if (mapNumberList.size() != 0) {
			// Example: one label of weight 2 gives keys 100 and 0, and two labels of weight 1 give
			// keys 2, 1 and 0, so six queries are produced, scored 102, 101, 100, 2, 1 and 0.
			generateWeigthQueries(queries, mapNumberList, 0, "", 0);
		}
		return queries;
	}
	

	/**
	 * Works like generateWeightQueries, but each weight group becomes a single OR list through
	 * generateSubWeights, scored by predicateWeightFunction: weight 1 scores 1 and weights 2 to 5
	 * score 100 up to 100000. These scores sit in different decimal digits, so every mix of
	 * matched and unmatched groups sums to a different key; e.g. weight 3 matched with weight 1
	 * unmatched gives 1000 + 0 = 1000.
	 */
	public Map<Integer, String> generatePropertyObjectWeightQueries(List<QueryParam> propertyParams) {
		// generate permutation for the first words with the higher weights,
		// because those are more important than the rest of the words
		HashMap<Integer, String> queries = new HashMap<Integer, String>();
		HashMap<Integer, Set<String>> generatedWeightQueries = generateWordWeightSet(propertyParams);
		List<Map<Integer, String>> mapNumberList = new ArrayList<Map<Integer, String>>();

		Set<String> wordSet5 = generatedWeightQueries.get(5);
		if (wordSet5 != null) {
			Map<Integer, String> queryMapWordsLength5 = generateSubWeights(wordSet5, predicateWeightFunction(5));
			mapNumberList.add(queryMapWordsLength5);
		}

		Set<String> wordSet4 = generatedWeightQueries.get(4);
		if (wordSet4 != null) {
			Map<Integer, String> queryMapWordsLength4 = generateSubWeights(wordSet4, predicateWeightFunction(4));
			mapNumberList.add(queryMapWordsLength4);
		}

		Set<String> wordSet3 = generatedWeightQueries.get(3);
		if (wordSet3 != null) {
			Map<Integer, String> queryMapWordsLength3 = generateSubWeights(wordSet3, predicateWeightFunction(3));
			mapNumberList.add(queryMapWordsLength3);
		}

		Set<String> wordSet2 = generatedWeightQueries.get(2);
		if (wordSet2 != null) {
			Map<Integer, String> queryMapWordsLength2 = generateSubWeights(wordSet2, predicateWeightFunction(2));
			mapNumberList.add(queryMapWordsLength2);
		}

		Set<String> wordSet1 = generatedWeightQueries.get(1);
		if (wordSet1 != null) {
			Map<Integer, String> queryMapWordsLength1 = generateSubWeights(wordSet1, predicateWeightFunction(1));
			mapNumberList.add(queryMapWordsLength1);
		}

		if (mapNumberList.size() != 0) {
			generateWeigthQueries(queries, mapNumberList, 0, "", 0);
		}
		return queries;
	}

	
	/*********************** Merging Clauses ****************************/

	public HashMap<Integer, WhereClauses> mergeClauses(Map<Integer, String> propertyClauses, Map<Integer, String> subjectClauses){
		// Every property entry is paired with every subject entry, and the pair is keyed by the
		// sum of the two scores.
		HashMap<Integer, WhereClauses> whereClauses = new HashMap<Integer, WhereClauses>();
		for (Entry<Integer, String> propertyWhereClause : propertyClauses.entrySet()) {
				for (Entry<Integer, String> subjectWhereClause : subjectClauses.entrySet()) {
					WhereClauses wc = new WhereClauses();
					wc.setPropertyWhereClause(propertyWhereClause.getValue());
					wc.setSubjectWhereClause(subjectWhereClause.getValue());
					Integer totalScore = subjectWhereClause.getKey() + propertyWhereClause.getKey();
					// Pairs with equal sums overwrite one another, so only the last one reached in
					// HashMap iteration order is kept; e.g. property 100 with subject 1 and
					// property 101 with subject 0 both give 101.
					whereClauses.put(totalScore, wc);
				}
		 }
		return whereClauses;
	}

	
	//Here, to give more weight to queries matching subject and it's combinations, our weighting schema is modified. should be generalized further
	public int weightFunction(int property, int subject) {
		int weightProperty = property;
		// Subject 0 scores 0, subject 1 scores 1, and a subject above 1 scores 10 to that power; a
		// negative subject falls through to 1. The subject part is multiplied by 5 before the
		// property score is added, e.g. property 100 with subject 2 gives 100 + 5 * 100 = 600.
		int weightSubject = ((subject == 0)? 0: (subject > 1)? (int)Math.pow(10, subject): 1);
		return weightProperty + (5 * weightSubject);
	}
	
	//here we will give weights to predicates only
	public int predicateWeightFunction(int weight) {
		// Weight 0 stays 0, a weight above 1 becomes 10 to that power, and 1 or any negative
		// weight is returned unchanged, e.g. 3 gives 1000.
		return ((weight == 0)? 0: (weight > 1)? (int)Math.pow(10, weight): weight);
	}

	public HashMap<Integer, WhereClauses> mergeSubjectPredicateClauses(Map<Integer, String> propertyClauses, Map<Integer, String> subjectClauses){
		HashMap<Integer, List<WhereClauses>> whereClausesLists = new HashMap<Integer, List<WhereClauses>>();
		// When properties are present, every property/subject pair is scored by weightFunction.
		// When the property map is empty, each subject clause is scored alone as weightFunction(0,
		// subject) and its WhereClauses gets no property clause. An empty subject map therefore
		// gives an empty result either way.
		if(propertyClauses.size() > 0)
		{
			for (Entry<Integer, String> propertyWhereClause : propertyClauses.entrySet()) {
					for (Entry<Integer, String> subjectWhereClause : subjectClauses.entrySet()) {
						WhereClauses wc = new WhereClauses();
						wc.setPropertyWhereClause(propertyWhereClause.getValue());
						wc.setSubjectWhereClause(subjectWhereClause.getValue());
						Integer subjectKey = subjectWhereClause.getKey();
						Integer propertyKey = propertyWhereClause.getKey();
						Integer totalScore = 0;
						totalScore = weightFunction(propertyKey, subjectKey);
		
						// Clauses are grouped by score instead of being put straight into the
						// result, so pairs that share a score are ORed together rather than
						// overwritten; e.g. property 5 with subject 0 and property 0 with subject
						// 1 both score 5.
						List<WhereClauses> whereClausesList = whereClausesLists.get(totalScore);
						if (whereClausesList == null) {
							whereClausesList = new ArrayList<>();
							whereClausesLists.put(totalScore, whereClausesList);
						}
						whereClausesList.add(wc);
					}
			 }
		}
		else{
			for (Entry<Integer, String> subjectWhereClause : subjectClauses.entrySet()) {
				WhereClauses wc = new WhereClauses();
				wc.setSubjectWhereClause(subjectWhereClause.getValue());
				Integer subjectKey = subjectWhereClause.getKey();
				Integer totalScore = 0;
				totalScore = weightFunction(0, subjectKey);

				List<WhereClauses> whereClausesList = whereClausesLists.get(totalScore);
				if (whereClausesList == null) {
					whereClausesList = new ArrayList<>();
					whereClausesLists.put(totalScore, whereClausesList);
				}
				whereClausesList.add(wc);

		 }
			
		}

		HashMap<Integer, WhereClauses> whereClauses = new HashMap<Integer, WhereClauses>();
		// Each score keeps one WhereClauses: a single entry is used as it is, and several are
		// folded into one by mergeWhereClauses.
		for (Integer key : whereClausesLists.keySet()) {
			List<WhereClauses> whereClausesList = whereClausesLists.get(key);
			WhereClauses wc = null;
			if (whereClausesList.size() > 1) {
				wc = mergeWhereClauses(whereClausesList);
			} else
				wc = whereClausesList.get(0);
			whereClauses.put(key, wc);
		}
		return whereClauses;
	}

	
	

	public HashMap<Integer, WhereClauses> mergeSubjectPredicateClauses2(Map<Integer, String> propertyClauses, Map<Integer, String> subjectClauses){
		// Loops over the property map, then the subject map, then the subject map again. The
		// innermost entry's key is used only as objectKey in the score, and its clause text is not
		// stored. Grouping and OR-merging by score then work as in mergeSubjectPredicateClauses.
		HashMap<Integer, List<WhereClauses>> whereClausesLists = new HashMap<Integer, List<WhereClauses>>();
		for (Entry<Integer, String> propertyWhereClause : propertyClauses.entrySet()) {
				for (Entry<Integer, String> subjectWhereClause : subjectClauses.entrySet()) {
					for (Entry<Integer, String> objectWhereClause : subjectClauses.entrySet()) {
						WhereClauses wc = new WhereClauses();
						wc.setPropertyWhereClause(propertyWhereClause.getValue());
						wc.setSubjectWhereClause(subjectWhereClause.getValue());
						Integer subjectKey = subjectWhereClause.getKey();
						Integer propertyKey = propertyWhereClause.getKey();
						Integer objectKey = objectWhereClause.getKey();
						
						// When fewer than two keys are positive, the score is the first positive
						// key among subject, property and object, or the object key when none is
						// positive.
						Integer totalScore = 0;
						// True when at least two of the three keys are positive. Combinations that
						// match none of the inner branches keep score 0, e.g. subject 0, property
						// 2, object 1.
						if( ((subjectKey > 0) && (propertyKey > 0 || objectKey > 0)) || ((propertyKey > 0) && (subjectKey > 0 || objectKey > 0) )|| (( objectKey > 0 ) && (subjectKey > 0 || propertyKey > 0 ) ))
						{
							// All three keys equal to 1 score 1000, and exactly two keys equal to
							// 1 with the third at 0 score 100. A subject above 1 with property 1
							// scores 10 to the subject times 10, e.g. subject 2 gives 1000.
							if((subjectKey == 1) && (propertyKey == 1) && (objectKey == 1))
								totalScore = 1000;
							else if(((subjectKey == 1) && (propertyKey == 1 && objectKey == 0)) || ((subjectKey == 1) && (propertyKey == 0 && objectKey == 1)) || ((subjectKey == 0) && (propertyKey == 1 && objectKey == 1)))
								totalScore = 100;
							else if(subjectKey >=1 && propertyKey > 1){
								// A property above 1 is split into its last two digits (units),
								// its number of digits less one (floor of log10) and its leading
								// digit. Example: subject 1 with property 101 gives units 1,
								// length 2 and leading digit 1, so 10 * 1 * 100 + 10 * 1 * 10 =
								// 1100. Subject 2 with property 1000 gives 100 * 1 * 1000 =
								// 100000.
								Integer units = propertyKey % 100;
								Integer propertyKeyLength = (int) (Math.log10(propertyKey));
								Integer propertyMaxUnit = (int) (propertyKey / Math.pow(10, propertyKeyLength));
								totalScore = (int)((int)(Math.pow(10,subjectKey) * propertyMaxUnit * Math.pow(10, propertyKeyLength)) + (Math.pow(10,subjectKey) * units * 10));	
							}
							else if (subjectKey > 1 && propertyKey == 1)
								totalScore = (int)(Math.pow(10,subjectKey) * 10);
						}
						else if(subjectKey > 0)
							totalScore = subjectKey;
						else if(propertyKey > 0)
							totalScore = propertyKey;
						else
							totalScore = objectKey;
						List<WhereClauses> whereClausesList = whereClausesLists.get(totalScore);
						if (whereClausesList == null) {
							whereClausesList = new ArrayList<>();
							whereClausesLists.put(totalScore, whereClausesList);
						}
						whereClausesList.add(wc);
					}
				}
		 }
		HashMap<Integer, WhereClauses> whereClauses = new HashMap<Integer, WhereClauses>();
		for (Integer key : whereClausesLists.keySet()) {
			List<WhereClauses> whereClausesList = whereClausesLists.get(key);
			WhereClauses wc = null;
			if (whereClausesList.size() > 1) {
				wc = mergeWhereClauses(whereClausesList);
			} else
				wc = whereClausesList.get(0);
			whereClauses.put(key, wc);
		}
		return whereClauses;
	}
	
	
	/**
	 * Folds the list from left to right: the first entry's clauses are copied as they are, and
	 * each later entry wraps the running text as "(running) OR (next)". The result gets one more
	 * pair of brackets, so A, B and C give "(((A) OR (B)) OR (C))". A null from a getter on the
	 * fresh object is taken to mean nothing has been merged yet. Property and subject texts are
	 * folded separately.
	 */
	private WhereClauses mergeWhereClauses(List<WhereClauses> whereClausesList) {
		WhereClauses mergedWC = new WhereClauses();
		for (WhereClauses wc : whereClausesList) {
			String propertyWhere = mergedWC.getPropertyWhere(); 
			String subjectWhere = mergedWC.getSubjectWhere(); 
			if(propertyWhere == null)
				mergedWC.setPropertyWhereClause(wc.getPropertyWhere());
			else
				mergedWC.setPropertyWhereClause("("+propertyWhere+") OR ("+wc.getPropertyWhere()+")");
			
			if(subjectWhere == null)
				mergedWC.setSubjectWhereClause(wc.getSubjectWhere());
			else
				mergedWC.setSubjectWhereClause("("+subjectWhere+") OR ("+wc.getSubjectWhere()+")");
			
		}
		mergedWC.setPropertyWhereClause("(" + mergedWC.getPropertyWhere() + ")");
		mergedWC.setSubjectWhereClause("(" + mergedWC.getSubjectWhere() + ")");

		return mergedWC;
	}
	
	/*********************** Supporting methods ****************************/

	private void generateWeigthQueries(HashMap<Integer, String> queries, List<Map<Integer, String>> mapNumberList,
			Integer score, String query, Integer mapNumberIndx) {
		// Depth-first walk: at index i it tries every clause of map i, highest score first, ANDs
		// it onto the query built so far, adds its score and recurses to i + 1. At the last map
		// the finished query is stored under the summed score, which gives one query per choice of
		// clause from each map. A later query with the same summed score replaces the earlier one.
		// Callers start at index 0 with an empty query and score 0.
		Map<Integer, String> queryMapWordsLength = mapNumberList.get(mapNumberIndx);

		// set of pairs (value, query) for each length we have a list of
		// queries, we need to sort them by weight,
		// here I sort the number of words, since for me it makes sense that
		// more words will have higher weight
		Set<Integer> valuesWordsLength = queryMapWordsLength.keySet();
		List<Integer> valueListWordsLength = new ArrayList<Integer>(valuesWordsLength);
		Collections.sort(valueListWordsLength, Collections.reverseOrder());

		for (Integer valueLength : valueListWordsLength) {
			String subQuery = queryMapWordsLength.get(valueLength);

			String partialQuery = "";
			// When the query so far is empty, the clause starts the chain alone, so no leading "
			// AND " is written.
			if (!query.isEmpty()) {
				partialQuery += query + " AND " + subQuery;
			} else
				partialQuery += partialQuery + subQuery;

			// generate n weight queries and aggregate them to the highly
			// weighted query
			Integer partialScore = score + valueLength;
			if (mapNumberIndx < (mapNumberList.size() - 1)) {
				Integer nextMapNumberIndx = mapNumberIndx + 1;
				generateWeigthQueries(queries, mapNumberList, partialScore, partialQuery, nextMapNumberIndx);
			} else {
				// Score is the value that will be considered to sort
				// the query final results
				queries.put(partialScore, partialQuery);
				// Each finished query is also printed to standard output together with its score.
				System.out.println(partialScore + " " + partialQuery);
			}
		}

	}
	
	
	
	/**
	 * Groups labels into one HashSet per weight, so a label repeated under the same weight appears
	 * once, while the same label under two weights lands in both sets.
	 */
	private HashMap<Integer, Set<String>> generateWordWeightSet(List<QueryParam> propertyParams) {
		HashMap<Integer, Set<String>> weightWordQueryList = new HashMap<Integer, Set<String>>();
		Set<String> wordQueries = null;

		for (QueryParam queryParam : propertyParams) {
			wordQueries = weightWordQueryList.get(queryParam.getWeight());
			if (wordQueries == null) {
				wordQueries = new HashSet<String>();
			}
			wordQueries.add(queryParam.getLabel());
			weightWordQueryList.put(queryParam.getWeight(), wordQueries);
		}

		return weightWordQueryList;
	}
	
	
	/**
	 * Builds "(a OR b ...)" for each weight from the labels in list order, and closes each clause
	 * only after all labels are seen. Key 0 then gets "NOT (...)" over every label, which replaces
	 * any clause built for weight-0 params. An empty list returns an empty map.
	 */
	public Map<Integer, String> generateSubjectWeightQueryList(List<QueryParam> queryParams) {
		HashMap<Integer, String> weightWordQueryList = new HashMap<Integer, String>();
		String wordQueries = null;

		for (QueryParam queryParam : queryParams) {
			wordQueries = weightWordQueryList.get(queryParam.getWeight());
			if (wordQueries == null) {
				wordQueries = "(" + queryParam.getLabel();
				weightWordQueryList.put(queryParam.getWeight(), wordQueries);
			} else {
				wordQueries = wordQueries + " OR " + queryParam.getLabel();
				weightWordQueryList.put(queryParam.getWeight(), wordQueries);
			}

		}

		for (Entry<Integer, String> weightWordQuery : weightWordQueryList.entrySet()) {
			// Replacing the value of an existing key is not a structural change to a HashMap, so
			// calling put while iterating its entrySet does not throw
			// ConcurrentModificationException.
			weightWordQueryList.put(weightWordQuery.getKey(), weightWordQuery.getValue() + ")");
		}

		String notInQuery = "";
		for (QueryParam queryParam : queryParams) {
			if (notInQuery.isEmpty()) {
				notInQuery = "NOT (";
			}
			notInQuery += queryParam.getLabel() + " OR ";
		}

		if (!notInQuery.isEmpty()) {
			// Drops the trailing "OR " (3 characters) before the closing bracket is added.
			notInQuery = notInQuery.substring(0, notInQuery.length() - 3);
			notInQuery += ")";
			weightWordQueryList.put(0, notInQuery);
		}
		return weightWordQueryList;
	}

	
	/**
	 * Each non-empty subset size is scored, largest first, as score plus size times 10 to the
	 * power smallestSetValue, or plus the size alone when smallestSetValue is 1. Sizes are at
	 * least 1, so no size key clashes with key 0. Each size gets an OR of AND-ed subsets of that
	 * size, followed by NOT over the subsets of larger sizes already written. Example: {a, b} with
	 * smallestSetValue 2 gives 200 for a AND b, 100 for the two single labels followed by NOT of
	 * the pair, and 0 for NOT of either label.
	 */
	private Map<Integer, String> generateSubCombinationsV3(Set<String> set, Integer score, Integer smallestSetValue){
		Map<Integer, String> queryMap = new HashMap<Integer, String>();
		HashMap<Integer, List<List<String>>> subSetList = subsetgenV2(set);
		Set<Integer> setSizes = subSetList.keySet();
		List<Integer> sizesList = new ArrayList<Integer>(setSizes);
		Collections.sort(sizesList, Collections.reverseOrder());
		List<List<List<String>>> notInSetList = new ArrayList<List<List<String>>>();
		for (Integer setSize : sizesList) {
			Integer partialScore = score;
			List<List<String>> sameSizeList = subSetList.get(setSize);
			if(smallestSetValue == 1)
				partialScore = partialScore + setSize;
			else
				partialScore = partialScore + (setSize * (int)Math.pow(10, smallestSetValue));
			String query = "(";
			for (List<String> subSet : sameSizeList) {
				query += "(";
				for (String t : subSet) {
					query += " " + t + " AND ";
				}
				if (!query.isEmpty()) {
					// Cuts the trailing " AND " (5 characters) from each subset.
					query = query.substring(0, query.length() - 5);
				}
				query += ")";
				query += " OR ";
			}
			if (!query.isEmpty()) {
				// Cuts the final " OR " between subsets.
				query = query.substring(0, query.length() - 4);
			}

			if (!notInSetList.isEmpty()) {
				query += ") " + "NOT" + " (";
				for (List<List<String>> setSizeList : notInSetList) {
					for (List<String> subSet : setSizeList) {
						query += "(";
						for (String t : subSet) {
							query += " " + t + " AND ";
						}
						if (!query.isEmpty()) {
							query = query.substring(0, query.length() - 4);
						}
						query += ")";
						query += " OR ";
					}
				}
				if (!query.isEmpty()) {
					query = query.substring(0, query.length() - 4);
				}
			}
			queryMap.put(partialScore, query + ")");
			// The current size is recorded only after its own clause is written, so each NOT lists
			// only the larger sizes.
			notInSetList.add(sameSizeList);
		}
		String query = " NOT (";
		for (String t : set) {
			query += "(" + t + ") OR ";
		}
		if (!query.isEmpty()) {
			query = query.substring(0, query.length() - 4);
		}
		query += ")";
		queryMap.put(0, query);

		return queryMap;
	}
	
	/**
	 * Returns two entries: score maps to an OR of all labels, and 0 maps to NOT over the same
	 * labels. If score is 0, the NOT entry replaces the OR entry.
	 */
	private Map<Integer, String> generateSubWeights(Set<String> set, Integer score) {
		Map<Integer, String> queryMap = new HashMap<Integer, String>();
		String query = "(";
		for (String t : set) {
			query += " " + t + " OR ";
		}
		if (!query.isEmpty()) {
			query = query.substring(0, query.length() - 4);
		}
		query += ")";
		queryMap.put(score, query);
		query = " NOT (";
		for (String t : set) {
			query += t + " OR ";
		}
		if (!query.isEmpty()) {
			query = query.substring(0, query.length() - 3);
		}
		query += ")";
		queryMap.put(0, query);
		return queryMap;
	}

	
	/**
	 * The subset generator yields every subset, including the empty one, and the subsets are
	 * bucketed by size. The empty subset's bucket is created but never put in the map, so sizes
	 * run from 1 to n; e.g. {a, b, c} gives three subsets of size 1, three of size 2 and one of
	 * size 3.
	 */
	private HashMap<Integer, List<List<String>>> subsetgenV2(Set<String> set) {

		ICombinatoricsVector<String> initialSet = Factory.createVector(set);
		Generator<String> gen = Factory.createSubSetGenerator(initialSet);

		List<List<String>> subSetList = new ArrayList<List<String>>();
		for (ICombinatoricsVector<String> subSet : gen) {
			subSetList.add(subSet.getVector());
		}
		HashMap<Integer, List<List<String>>> result = new HashMap<Integer, List<List<String>>>(10);
		for (List<String> list : subSetList) {
			List<List<String>> listSet = result.get(list.size());
			if (listSet == null) {
				listSet = new ArrayList<List<String>>();
				if (list.size() != 0)
					result.put(list.size(), listSet);
			}
			listSet.add(list);
		}

		return result;
	}
	
	
	/*********************** merging property/object combinations ****************************/
	
	public List<QueryParam> generatePropertyObjectQueryParams(List<QueryParam> propertyParamList, List<QueryParam> objectParamList) {
		// Places property params before object params in one array and draws every unordered pair
		// from it, so property-property and object-object pairs are produced as well as mixed
		// ones. Each pair becomes a new QueryParam whose label is the two labels joined with no
		// separator and whose weight is their sum; e.g. "p" with weight 2 and "o" with weight 3
		// give "po" with weight 5. Only label and weight are set.
		List<QueryParam> queryParamList = new ArrayList<QueryParam>();
		QueryParam[] propertyParams = new QueryParam[propertyParamList.size()];
		QueryParam[] objectParams = new QueryParam[objectParamList.size()];
		propertyParams = propertyParamList.toArray(propertyParams);
		objectParams = objectParamList.toArray(objectParams);
		
		QueryParam[] queryParamArray = ArrayUtils.addAll(propertyParams, objectParams);
		ICombinatoricsVector<QueryParam> initialVector = Factory.createVector(queryParamArray);
		Generator<QueryParam> gen = Factory.createSimpleCombinationGenerator(initialVector, 2);
		
		for (ICombinatoricsVector<QueryParam> combination : gen) {
		       QueryParam queryParam = null; 
		       String label = "";
		       Integer weight = 0;
		       for (QueryParam cQueryParam : combination.getVector()) {
		    	   weight += cQueryParam.getWeight();
		    	   label += cQueryParam.getLabel();
		       }
		       
		       queryParam = new QueryParam();
		       queryParam.setLabel(label);
		       queryParam.setWeight(weight);
		       
		       if(queryParam != null)
		    	   queryParamList.add(queryParam);
		}
		
		return queryParamList;
	}
	
	
	/**
	 * Changes the caller's map in place. Example: ids 1 and 2 build "!(1 | 2)", which is
	 * appended after a space to every value. With an empty list only the space is appended.
	 */
	public void addNotINPropertyObjectClauses(Map<Integer, String> propertyWhereSubClauses, List<QueryParam> propertyObjectParamList){
		String propertyObjectNotIN = "";
		
		for (QueryParam qp : propertyObjectParamList) {
			propertyObjectNotIN += qp.getId() + " | ";
		}
		
		if(!propertyObjectNotIN.isEmpty()){
			// Strips the trailing " | " before the ids are wrapped.
			propertyObjectNotIN = propertyObjectNotIN.substring(0, propertyObjectNotIN.length() - 3);
			propertyObjectNotIN = "!(" + propertyObjectNotIN + ")";
			
		}
		
		for (Entry<Integer, String> queryParam : propertyWhereSubClauses.entrySet()) {
			// setValue writes through to the caller's map, so no put is needed.
			queryParam.setValue(queryParam.getValue() + " " + propertyObjectNotIN);
		}
		
	}

}
