/*
 * Builds scored boolean query expressions, written with &, | and !, from weighted query
 * parameters, plus where-clause pairs keyed by score. generateWeightQueries groups parameters by
 * weight and label, expands each weight tier into subset queries through generateSubCombinationsV3
 * and subsetgenV2, and joins one query from each tier with generateWeigthQueries, adding up their
 * scores. generateSubjectWeightQueryList builds "in (...)" and "not in (...)" lists per weight.
 * The merge methods pair two Integer-to-String maps of that shape into WhereClauses keyed by a
 * combined score. The helpers for property-object pairs build the combined parameters and append
 * an exclusion to each clause.
 */
package org.drasalio.openqa.search.starpath.pgsql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.drasalio.openqa.set.permutation.QueryParam;
import org.drasalio.openqa.starpath.sqlite.WhereClauses;
import org.paukov.combinatorics.Factory;
import org.paukov.combinatorics.Generator;
import org.paukov.combinatorics.ICombinatoricsVector;

/**
 * Has no fields, so each result depends only on the arguments, and nothing is shared between
 * calls.
 */
public class InteractiveSearchPermutationGenerationV2 {

	
	/**
	 * Combines the alternatives at weights 3, 2 and 1 into scored "&" queries, in that order.
	 * Weights outside 1 to 3 are ignored. If no parameter has one of these weights, the map is
	 * empty.
	 */
	public Map<Integer,String> generateWeightQueries(List<QueryParam> propertyParams) {
		HashMap<Integer,String> queries = new HashMap<Integer,String>();
		// Maps each weight to its set of per-label alternatives, each alternative being one or
		// more ids joined with " | ".
		HashMap<Integer,Set<String>> generatedWeightQueries = generateWordWeightList(propertyParams);
		
		// The order in which tiers are added fixes the order of the "&" terms and the recursion
		// depth in generateWeigthQueries.
		List<Map<Integer,String>> mapNumberList = new ArrayList<>();
		
		Set<String> wordSet3 = generatedWeightQueries.get(3);
		if (wordSet3 != null) {
			// The last argument scales the score: at weight 3 a subset of k words scores k*1000,
			// at weight 2 k*100, and at weight 1 just k.
			Map<Integer, String> queryMapWordsLength3 = generateSubCombinationsV3(wordSet3,0,3);
			mapNumberList.add(queryMapWordsLength3);
		}
		
		
		Set<String> wordSet2 = generatedWeightQueries.get(2);
		if (wordSet2 != null) {
			Map<Integer, String> queryMapWordsLength2 = generateSubCombinationsV3(wordSet2,0,2);
			mapNumberList.add(queryMapWordsLength2);
		}
		
		Set<String> wordSet1 = generatedWeightQueries.get(1);
		if (wordSet1 != null) {
			Map<Integer, String> queryMapWordsLength1 = generateSubCombinationsV3(wordSet1,0,1);
			mapNumberList.add(queryMapWordsLength1);
		}
		
		// generateWeigthQueries reads index 0 without checking, so it must not run on an empty
		// list.
		if (mapNumberList.size() != 0) {
			// Example: tier keys {1000, 0} and {2, 1, 0} give totals 1002, 1001, 1000, 2, 1 and 0,
			// each with its "&"-joined query.
			generateWeigthQueries(queries, mapNumberList ,0,"",0);
		}
		
		return queries;
	}
	
	/**
	 * Pairs every property clause with every subject clause under the sum of their keys. When two
	 * pairs give the same sum, the one iterated later replaces the earlier, and HashMap iteration
	 * order is unspecified. For example, property {1, 0} with subject {1, 0} yields key 1 twice,
	 * and only one is kept.
	 */
	public HashMap<Integer, WhereClauses> mergeClauses(
			Map<Integer, String> propertyClauses,
			Map<Integer, String> subjectClauses) {
		HashMap<Integer, WhereClauses> whereClauses = new HashMap<Integer, WhereClauses>();
		for (Entry<Integer, String> propertyWhereClause : propertyClauses.entrySet()) {
			for (Entry<Integer, String> subjectWhereClause : subjectClauses.entrySet()) {
				WhereClauses wc = new WhereClauses();
				wc.setPropertyWhereClause(propertyWhereClause.getValue());
				wc.setSubjectWhereClause(subjectWhereClause.getValue());
				Integer totalScore = subjectWhereClause.getKey()+  propertyWhereClause.getKey();
				whereClauses.put(totalScore, wc);
			}
		}
		
		return whereClauses;
	}

	/**
	 * Like mergeClauses, but uses a positional score, and pairs sharing a score are OR-ed together
	 * instead of overwritten.
	 */
	public HashMap<Integer, WhereClauses> mergeSubjectPredicateClauses(
			Map<Integer, String> propertyClauses,
			Map<Integer, String> subjectClauses) {
		HashMap<Integer, List<WhereClauses>> whereClausesLists = new HashMap<Integer, List<WhereClauses>>(); 
		for (Entry<Integer, String> propertyWhereClause : propertyClauses.entrySet()) {
			
			
			for (Entry<Integer, String> subjectWhereClause : subjectClauses.entrySet()) {
				WhereClauses wc = new WhereClauses();
				wc.setPropertyWhereClause(propertyWhereClause.getValue());
				wc.setSubjectWhereClause(subjectWhereClause.getValue());
				Integer subjectKey = subjectWhereClause.getKey();
				Integer propertyKey = propertyWhereClause.getKey();
				Integer totalScore = 0;
				// The positional formula applies only when both keys are positive; otherwise the
				// score falls back to a single key.
				if (subjectKey > 0 && propertyKey > 0) {
					// combine the subject and property weights into one positional score
					if (subjectKey == 1 && propertyKey ==1) {
						totalScore = 100;
					} else if (subjectKey >= 1 && propertyKey > 1) {
						// Worked example: s=1, p=1002 gives units 2, length 3 and leading digit 1,
						// so 10*1*1000 + 10*2*10 = 10200. Another: s=2, p=5 gives 100*5*1 +
						// 100*5*10 = 5500.
						Integer units = propertyKey % 100;
						Integer propertyKeyLength = (int)Math.log10(propertyKey);
						Integer propertyMaxUnit =(int)(propertyKey / (Math.pow(10,propertyKeyLength)));
						totalScore = (int)(Math.pow(10,subjectKey) * propertyMaxUnit * Math.pow(10, propertyKeyLength) +
								Math.pow(10, subjectKey) * units * 10);
						
					} else if (subjectKey > 1 && propertyKey == 1) {
						// Example: subject 3 with property 1 gives 1000*10 = 10000.
						totalScore = (int)(Math.pow(10,subjectKey) * 10) ;
					}
					
				
				} else {
					// Takes the subject key if it is positive, otherwise the property key, so two
					// zero keys score 0.
					if (subjectKey > 0) {
						totalScore = subjectKey;
					} else {
						totalScore = propertyKey;
					}
				}
				
				
				// Groups the clauses by score so that equal scores are merged below rather than
				// lost.
				List<WhereClauses> whereClausesList = whereClausesLists.get(totalScore);
				if (whereClausesList == null) {
					whereClausesList = new ArrayList<WhereClauses>();
					whereClausesLists.put(totalScore, whereClausesList);
				}
				whereClausesList.add(wc);
			}
		}
		
		//now let's merge the where Clauses
		HashMap<Integer, WhereClauses> whereClauses = new HashMap<Integer, WhereClauses>();
		for (Integer key : whereClausesLists.keySet()) {
			List<WhereClauses> whereClausesList = whereClausesLists.get(key); 
			WhereClauses wc = null;
			// A lone clause is kept as is, without the extra parentheses that mergeWhereClauses
			// adds.
			if (whereClausesList.size() > 1) {
				wc = mergeWhereClauses(whereClausesList);
			} else {
				wc = whereClausesList.get(0);
			}
			whereClauses.put(key, wc);
		}
		
		return whereClauses;
	}
	
	
	/**
	 * Iterates subjectClauses a second time as the "object" keys. The object key only changes the
	 * score, and each WhereClauses still holds only property and subject. Each property-subject
	 * pair is therefore added once per subject entry, and copies landing on the same score are
	 * OR-ed together.
	 */
	public HashMap<Integer, WhereClauses> mergeSubjectPredicateClauses2(
			Map<Integer, String> propertyClauses,
			Map<Integer, String> subjectClauses) {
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
					Integer totalScore = 0;
					// True exactly when at least two of the three keys are positive.
					if ( (subjectKey > 0 && (propertyKey > 0 || objectKey > 0)) ||
							(propertyKey > 0 && (subjectKey > 0 || objectKey > 0)) ||
							(objectKey > 0 && (subjectKey > 0 || propertyKey > 0)) ) {
						
						// Tests run in order. All ones score 1000, and two ones with the third
						// exactly 0 score 100. Combinations that match no branch keep 0: for
						// example s=1, p=1, o=2, or s=0, p=2, o=3.
						if (subjectKey == 1 && propertyKey ==1 && objectKey == 1) {
							totalScore = 1000;
						} else if (subjectKey == 1 && propertyKey ==1 && objectKey == 0) {
							totalScore = 100;
						} else if (subjectKey == 1 && propertyKey ==0 && objectKey == 1) {
							totalScore = 100;
						} else if (subjectKey == 0 && propertyKey ==1 && objectKey == 1) {
							totalScore = 100;
						} else if (subjectKey >= 1 && propertyKey > 1) {
							Integer units = propertyKey % 100;
							Integer propertyKeyLength = (int)Math.log10(propertyKey);
							Integer propertyMaxUnit =(int)(propertyKey / (Math.pow(10,propertyKeyLength)));
							totalScore = (int)(Math.pow(10,subjectKey) * propertyMaxUnit * Math.pow(10, propertyKeyLength) +
									Math.pow(10, subjectKey) * units * 10);
							
						} else if (subjectKey > 1 && propertyKey == 1) {
							totalScore = (int)(Math.pow(10,subjectKey) * 10) ;
						}
					}  else {
						// With at most one positive key, the first positive one in subject,
						// property, object order is taken. If none is positive, the object key is
						// used, which may be 0.
						if (subjectKey > 0) {
							totalScore = subjectKey;
						} else if (propertyKey > 0){
							totalScore = propertyKey;
						} else {
							totalScore = objectKey;
						}
					}	
					
					
					
					List<WhereClauses> whereClausesList = whereClausesLists.get(totalScore);
					if (whereClausesList == null) {
						whereClausesList = new ArrayList<WhereClauses>();
						whereClausesLists.put(totalScore, whereClausesList);
					}
					whereClausesList.add(wc);
				
				}
			}
		}
		
		//now let's merge the where Clauses
		HashMap<Integer, WhereClauses> whereClauses = new HashMap<Integer, WhereClauses>();
		for (Integer key : whereClausesLists.keySet()) {
			List<WhereClauses> whereClausesList = whereClausesLists.get(key); 
			WhereClauses wc = null;
			if (whereClausesList.size() > 1) {
				wc = mergeWhereClauses(whereClausesList);
			} else {
				wc = whereClausesList.get(0);
			}
			whereClauses.put(key, wc);
		}
		
		return whereClauses;
	}
	
	
	/**
	 * Folds the clauses left to right. For a, b and c: a, then "(a) | (b)", then "((a) | (b)) |
	 * (c)", and finally the outer wrap gives "(((a) | (b)) | (c))". The subject side is built the
	 * same way.
	 */
	private WhereClauses mergeWhereClauses(List<WhereClauses> whereClausesList) {
		WhereClauses mergedWC = new WhereClauses();
		for (WhereClauses wc : whereClausesList) {
			String propertyWhere = mergedWC.getPropertyWhere();
			String subjectWhere = mergedWC.getSubjectWhere();
			if (propertyWhere == null) {
				mergedWC.setPropertyWhereClause(wc.getPropertyWhere());
			} else {
				mergedWC.setPropertyWhereClause("(" + propertyWhere + ") | (" + wc.getPropertyWhere() + ")");
			}
			
			if (subjectWhere == null) {
				mergedWC.setSubjectWhereClause(wc.getSubjectWhere());
			} else {
				mergedWC.setSubjectWhereClause("(" + subjectWhere + ") | (" + wc.getSubjectWhere() + ")");
			}
			
		}
		
		// Wraps the whole disjunction so it can be joined with other terms without precedence
		// issues.
		mergedWC.setPropertyWhereClause("(" + mergedWC.getPropertyWhere() + ")");
		mergedWC.setSubjectWhereClause("(" + mergedWC.getSubjectWhere() + ")");
		
		return mergedWC;
	}
	
	
	/**
	 * Depth-first cartesian product over the tiers. Each level tries its keys from highest to
	 * lowest, appends the sub-query with " & " and adds its key to the running score. At the last
	 * tier the finished query is stored under its total, so if two totals are equal, the one built
	 * later replaces the other.
	 */
	private void generateWeigthQueries(HashMap<Integer, String> queries,
			List<Map<Integer, String>> mapNumberList, Integer score, String query,Integer mapNumberIndx) {
		
		Map<Integer, String> queryMapWordsLength = mapNumberList.get(mapNumberIndx);
		Set<Integer> valuesWordsLength = queryMapWordsLength.keySet();
		List<Integer> valueListWordsLength = new ArrayList<Integer>(valuesWordsLength);
		Collections.sort(valueListWordsLength, Collections.reverseOrder());
		for (Integer valueLength : valueListWordsLength) {
			String subQuery  = queryMapWordsLength.get(valueLength);
			String partialQuery = "";
			// The first tier has no preceding term, so no " & " is added.
			if (!query.isEmpty()) {
				partialQuery = query + " & " + subQuery;
			} else {
				partialQuery += subQuery;
			}
			Integer partialScore=score+valueLength;
			
			if (mapNumberIndx < mapNumberList.size()-1) {
				Integer nextMapNumberIndx = mapNumberIndx+1;
				generateWeigthQueries(queries,mapNumberList,partialScore,partialQuery,nextMapNumberIndx);
			} else {
				queries.put(partialScore, partialQuery);
				// Prints every stored combination to standard output as it is produced.
				System.out.println(partialScore + " " + partialQuery);
			}
		}
	}

	/**
	 * Two-level grouping by weight and then label. Parameters sharing both become one alternative,
	 * such as "4 | 9", while different labels stay separate alternatives.
	 */
	private HashMap<Integer,Set<String>> generateWordWeightList(List<QueryParam> propertyParams) {
		
		HashMap<Integer,Map<String,String>> weightWordQueryList = new HashMap<Integer,Map<String,String>>();
		
		for (QueryParam queryParam: propertyParams) {
			Map<String,String> wordQueries = weightWordQueryList.get(queryParam.getWeight());
			if (wordQueries == null) {
				wordQueries = new HashMap<String,String>();
				weightWordQueryList.put(queryParam.getWeight(), wordQueries);
			}
			String query = wordQueries.get(queryParam.getLabel());
			if (query == null) {
				// Appending the empty string turns the id into its string form.
				query = queryParam.getId() + "";
				wordQueries.put(queryParam.getLabel(), query);
			} else {
				query += " | " + queryParam.getId();
				wordQueries.put(queryParam.getLabel(), query);
			}
			
		}
		
		HashMap<Integer, Set<String>> weightQueryMap = new HashMap<Integer,Set<String>>();
		
		for (Integer key: weightWordQueryList.keySet()) {
			Map<String,String> wordQMap = weightWordQueryList.get(key);
			// A HashSet, so identical alternative strings coming from different labels collapse
			// into one entry.
			Set<String> sameWeightWords = new HashSet<String>();
			for (Map.Entry<String, String> entry : wordQMap.entrySet()) {
				sameWeightWords.add(entry.getValue());
			}
			weightQueryMap.put(key, sameWeightWords);
			
		}
		
		return weightQueryMap;
	}
	
	/**
	 * Example: (id 5, weight 2), (id 7, weight 2) and (id 9, weight 1) give {2: "in (5 , 7)", 1:
	 * "in (9)", 0: "not in (5 , 7 , 9)"}. An empty list gives an empty map.
	 */
	public Map<Integer,String> generateSubjectWeightQueryList(List<QueryParam> queryParams) {
		HashMap<Integer,String> weightWordQueryList = new HashMap<Integer,String>();
		for (QueryParam queryParam: queryParams) {
			String wordQueries = weightWordQueryList.get(queryParam.getWeight());
			if (wordQueries == null) {
				wordQueries = "in (" + queryParam.getId();
				weightWordQueryList.put(queryParam.getWeight(), wordQueries);
			} else {
				wordQueries += " , " + queryParam.getId();
				weightWordQueryList.put(queryParam.getWeight(), wordQueries);
			}
			
		}
		
		// Each put replaces the value of a key that already exists and adds none, so the map keeps
		// the same keys while it is being iterated.
		for (Entry<Integer,String> weightWordQuery: weightWordQueryList.entrySet()) {
			weightWordQueryList.put(weightWordQuery.getKey(), weightWordQuery.getValue() + ")");
		}
		
		String notInQuery = "";
		for (QueryParam queryParam: queryParams) {
			if (notInQuery.isEmpty()) {
				notInQuery = "not in (";
			}
			notInQuery += ( queryParam.getId() + " , ");
		}
		
		if (!notInQuery.isEmpty()) {
			// Strips the trailing " , " before closing the list.
			notInQuery = notInQuery.substring(0,notInQuery.length()-3);
			notInQuery = notInQuery + ")";
			// Key 0 holds the exclusion of all ids, and it replaces any entry built for parameters
			// of weight 0.
			weightWordQueryList.put(0, notInQuery);
		}
		
		return weightWordQueryList;
	}
	
	
	/**
	 * Emits one query per subset size, largest first, each excluding every larger size. For {x, y}
	 * at scale 2: key 200 is "(((x) & (y)))", and key 100 is "(((x)) | ((y))) & !(((x) & (y)))".
	 * Key 0 is added for "none of the words".
	 */
	private Map<Integer,String> generateSubCombinationsV3(Set<String> set, Integer score, 
			Integer smallestSetValue) {
		
		Map<Integer,String> queryMap = new HashMap<Integer,String>();
		// subset size -> all subsets of that size
		HashMap<Integer, List<List<String>>> subSetList = subsetgenV2(set);
		//sort
		Set<Integer> setSizes = subSetList.keySet();
		List<Integer> sizesList = new ArrayList<Integer>(setSizes);
		Collections.sort(sizesList, Collections.reverseOrder());
		
		List<List<List<String>>> notInSetList = new ArrayList<List<List<String>>>();
		
		for (Integer setSize : sizesList) {
			Integer partialScore = score;
			List<List<String>> sameSizeList = subSetList.get(setSize);
			
			// At scale 1 the score is the plain subset size; otherwise the size is multiplied by
			// 10 to the power of the scale.
			if (smallestSetValue == 1) {
				partialScore += setSize;
			} else {
				partialScore += setSize * (int)Math.pow(10, smallestSetValue);
			}
			
			String query="(";
			for (List<String> subSet : sameSizeList) {
				query+="(";
				for (String t : subSet) {
					query+="(" + t + ") & ";
				}
				if (!query.isEmpty()) {
					// Removes the trailing " & " left after the last word of the subset.
					query = query.substring(0,query.length()-3);
				}
				query=query+")";
				query += " | ";
			}
			
			if (!query.isEmpty()) {
				query = query.substring(0,query.length()-3);
			}
			
			// exclude the larger subsets already emitted
			if (!notInSetList.isEmpty()) {
				// Produces the shape "(A | B) & !(C | D)", where C and D are the subsets of every
				// larger size already emitted.
				query += ") & !(";
				for (List<List<String>> setNotInSetSizeList : notInSetList) {
					for (List<String> subSet : setNotInSetSizeList) {
						query+="(";
						for (String t : subSet) {
							query+="(" + t + ") & ";
						}
						if (!query.isEmpty()) {
							query = query.substring(0,query.length()-3);
						}
						query=query+")";
						query += " | ";
					}
				}
				
				if (!query.isEmpty()) {
					query = query.substring(0,query.length()-3);
				}
				
			}
			queryMap.put(partialScore, query+")");
			// Recorded after emitting, so only the smaller sizes that follow exclude this size.
			notInSetList.add(sameSizeList);
			
		}
		// Key 0 matches inputs that contain none of the alternatives.
		String query=" !(";
		for (String t : set) {
			query+="(" + t + ") | ";
		}
		if (!query.isEmpty()) {
			query = query.substring(0,query.length()-3);
		}
		query=query+")";
		queryMap.put(0, query);
		return queryMap;
		
	}
	
	/**
	 * The combinatorics subset generator yields all 2^n subsets, including the empty one. Empty
	 * subsets are added to a list that is never stored, so the result keys run from 1 to n. For
	 * three words the result is {1: 3 lists, 2: 3 lists, 3: 1 list}.
	 */
	private HashMap<Integer, List<List<String>>> subsetgenV2(Set<String> set) {
		//Creating a Combinatoric generation of all possible sample sub-sets
		ICombinatoricsVector<String> initialSet = Factory.createVector(set);
		Generator<String> gen = Factory.createSubSetGenerator(initialSet);
		
		// Generating all sub-sets
		List<List<String>> subSetList = new ArrayList<List<String>>();
		for (ICombinatoricsVector<String> subSet : gen) {
			subSetList.add(subSet.getVector());
		}
		
		HashMap<Integer,List<List<String>>> result = new HashMap<Integer,List<List<String>>>(10);
		for (List<String> list : subSetList) {
			List<List<String>> listSet = result.get(list.size());
			if (listSet == null) {
				listSet = new ArrayList<List<String>>();
				if (list.size() != 0) {
					//ignore empty sets
					result.put(list.size(), listSet);
				}
			}
			listSet.add(list);
		}
		
		return result;
	}

	/**
	 * Produces one parameter per property-object pair, |properties|*|objects| in all. Weights add,
	 * and labels concatenate, so generateWordWeightList groups pairs by their combined label.
	 */
	public List<QueryParam> generatePropertyObjectQueryParams(
			List<QueryParam> propertyParamList,
			List<QueryParam> objectParamList) {
		List<QueryParam> queryList = new ArrayList<QueryParam>();
		
		//let's generate all possible combinations
		
		for(QueryParam propertyParam : propertyParamList) {
			for (QueryParam objectParam: objectParamList) {
				QueryParam q = new QueryParam();
				// The two ids are joined by a fixed separator character into one id.
				q.setId(propertyParam.getId() + "\u00e4" + objectParam.getId());
				q.setWeight(propertyParam.getWeight()+objectParam.getWeight());
				q.setLabel(propertyParam.getLabel()+objectParam.getLabel());
				queryList.add(q);
			}
		}
		
		return queryList;
	}
	
	/**
	 * Rewrites each value of the given map in place, appending a space and "!(id1 | id2 ...)".
	 * With an empty parameter list, only the space is appended.
	 */
	public void addNotINPropertyObjectClauses(Map<Integer, String> propertyWhereSubClauses, List<QueryParam> propertyObjectParamList) {
		
		String propertyObjectNotIN= "";
		for (QueryParam qp : propertyObjectParamList) {
			propertyObjectNotIN += qp.getId() + " | ";
		}
		
		if (!propertyObjectNotIN.isEmpty()) {
			propertyObjectNotIN = propertyObjectNotIN.substring(0,propertyObjectNotIN.length() - 3);
			propertyObjectNotIN = 	"!(" + propertyObjectNotIN + ")";
		}
		
		for (Entry<Integer,String> queryParam: propertyWhereSubClauses.entrySet()) {
			queryParam.setValue(queryParam.getValue() + " " +  propertyObjectNotIN);
		}
		 
	}
	
	
}
