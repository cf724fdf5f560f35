/*
 * Builds weighted text-search clause strings from labelled, weighted query parameters and combines
 * them into score-keyed maps of property/subject where-clause pairs. generateWeightQueries groups
 * labels by weight and expands each group into one clause per subset size, plus a key-0 clause
 * that negates every label. It then joins one clause from each group with " & " and sums their
 * keys. generateSubjectWeightQueryList turns subject ids into an "in (...)" list per weight plus a
 * "not in (...)" list at key 0. mergeSubjectPredicateClauses pairs both maps, derives a score per
 * pair and ORs together pairs that land on the same score. The class holds no state, so its
 * methods can be called in any order.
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

public class InteractiveSearchPermutationGenerationV3 {
	
/**
 * Only weights 1, 2 and 3 contribute; without any of them the map is empty. Weight 3 lands in
 * the thousands digit, weight 2 in the hundreds and weight 1 in the units.
 */
public Map<Integer, String> generateWeightQueries(List<QueryParam> propertyParams ){
		
		HashMap<Integer, String> queries = new HashMap<Integer, String>();
		// Maps each weight to the distinct labels carrying it.
		Map<Integer, Set<String>> generatedWeightQueries = generateWordWeightSet(propertyParams);
		
		// Filled in the order weight 3, 2, 1, so a joined query always lists the heaviest present
		// group first.
		List<Map<Integer, String>> mapNumberList = new ArrayList<Map<Integer, String>>();
		//-------------------------------------
		Set<String> wordSet3 = generatedWeightQueries.get(3);
		if(wordSet3 != null) {
			// The third argument sets the decimal place of each score, so a 2-label subset at
			// weight 3 scores 2000. The groups keep separate digits only while each holds fewer
			// than 10 labels.
			Map<Integer, String> queryMapWordsLength3 = generateSubCombinationsV3(wordSet3, 0, 3);
			mapNumberList.add(queryMapWordsLength3);
		}

		//-------------------------------------
		Set<String> wordSet2 = generatedWeightQueries.get(2);
		if(wordSet2 != null) {
			Map<Integer, String> queryMapWordsLength2 = generateSubCombinationsV3(wordSet2, 0, 2);
			mapNumberList.add(queryMapWordsLength2);
		}

		//-------------------------------------
		Set<String> wordSet1 = generatedWeightQueries.get(1);
		if(wordSet1 != null) {
			Map<Integer, String> queryMapWordsLength1 = generateSubCombinationsV3(wordSet1, 0, 1);
			mapNumberList.add(queryMapWordsLength1);
		}
		//-------------------------------------
		if (mapNumberList.size() != 0) {
			// Skipped when no weight 1-3 group exists, because generateWeigthQueries reads the
			// first map without checking.
			generateWeigthQueries(queries, mapNumberList, 0, "", 0);
		}

		return queries;

	}

	/**
	 * Builds the cross product of both maps, keyed by the plain sum of the two keys. A later pair
	 * with the same sum replaces an earlier one in HashMap iteration order. For example, property
	 * 100 with subject 1 and property 101 with subject 0 both give 101, and only one of them
	 * survives.
	 */
	public HashMap<Integer, WhereClauses> mergeClauses(Map<Integer, String> propertyClauses, Map<Integer, String> subjectClauses){
		
		HashMap<Integer,WhereClauses> whereClauses = new HashMap<Integer,WhereClauses>();

		for (Entry<Integer, String> propertyWhereClause : propertyClauses.entrySet()) {
			
			 for (Entry<Integer, String> subjectWhereClause : subjectClauses.entrySet()) {
			 	
				WhereClauses wc = new WhereClauses();
				wc.setPropertyWhereClause(propertyWhereClause.getValue());
				wc.setSubjectWhereClause(subjectWhereClause.getValue());
				Integer totalScore = subjectWhereClause.getKey()  + propertyWhereClause.getKey();
				whereClauses.put(totalScore,wc);
			} 
		}
		return whereClauses;

	}
	
	

	/**
	 * Pairs every property clause with every subject clause, derives a score from both keys and
	 * groups the pairs by score. A score reached by several pairs yields one WhereClauses that ORs
	 * them all through mergeWhereClauses.
	 */
	public HashMap<Integer,WhereClauses> mergeSubjectPredicateClauses(Map<Integer, String> propertyClauses, Map<Integer, String> subjectClauses){
		
		HashMap<Integer,List<WhereClauses>> whereClausesLists = new HashMap<Integer,List<WhereClauses>>();

		for (Entry<Integer, String> propertyWhereClause : propertyClauses.entrySet()) {
			
			for (Entry<Integer, String> subjectWhereClause : subjectClauses.entrySet()) {
			 	
				WhereClauses wc = new WhereClauses();
				wc.setPropertyWhereClause(propertyWhereClause.getValue());
				wc.setSubjectWhereClause(subjectWhereClause.getValue());
				Integer subjectKey = subjectWhereClause.getKey();
				Integer propertyKey = propertyWhereClause.getKey();
				Integer totalScore = 0;
				
				if(subjectKey > 0 && propertyKey > 0){
					if(subjectKey == 1 && propertyKey == 1){
						// For example, both keys 1 give 100.
						totalScore = 100;
					}else if(subjectKey >= 1 && propertyKey > 1){
						Integer units = propertyKey % 100;
						Integer propertyKeyLength = (int) Math.log10(propertyKey);
						Integer propertyMaxUnit = (int) (propertyKey / Math.pow(10, propertyKeyLength));
						// Example: subject 1 with property 1002 gives units 2, length 3 and
						// leading digit 1, so 10^1*1*1000 + 10^1*2*10 = 10200. Only the leading
						// digit and the last two digits of the property key count, so properties
						// 1000 and 1100 both give 10000 with subject 1.
						totalScore = (int) ((int) ((Math.pow(10, subjectKey) *  propertyMaxUnit) * Math.pow(10, propertyKeyLength)) + (Math.pow(10, subjectKey)* units*10));
					}else if(subjectKey > 1 && propertyKey == 1){
						// For example, subject 2 with property 1 gives 10^2*10 = 1000.
						totalScore = (int) (Math.pow(10, subjectKey)*10);
					}
				}else if(subjectKey > 0){
					totalScore = subjectKey;
				}else{
					totalScore = propertyKey;
				}

				// Pairs are collected instead of overwritten, so no pair sharing a score is lost.
				List<WhereClauses> whereClausesList =  whereClausesLists.get(totalScore);
				
				if(whereClausesList == null){
					whereClausesList = new ArrayList<WhereClauses>();
					whereClausesLists.put(totalScore,whereClausesList);
				}
				whereClausesList.add(wc);
				
			} 
		}
		
		HashMap<Integer,WhereClauses> whereClauses = new HashMap<Integer,WhereClauses>();
		for (Integer key : whereClausesLists.keySet()) {
			List<WhereClauses> whereClausesList = whereClausesLists.get(key);
			WhereClauses wc = null;
			// A single-pair group keeps its original object; only groups of two or more get a new
			// merged one.
			if(whereClausesList.size() > 1){
				wc = mergeWhereClauses(whereClausesList);
			}else{
				wc = whereClausesList.get(0);
			}
			whereClauses.put(key, wc);
		} 

		return whereClauses;

	}
	
	
	/**
	 * Works like mergeSubjectPredicateClauses, but adds a third loop over subjectClauses whose key
	 * acts as an object key in the score. Only the property and subject clause strings go into
	 * each WhereClauses.
	 */
	public HashMap<Integer,WhereClauses> mergeSubjectPredicateClauses2(Map<Integer, String> propertyClauses, Map<Integer, String> subjectClauses){
		
		HashMap<Integer,List<WhereClauses>> whereClausesLists = new HashMap<Integer,List<WhereClauses>>();

		for (Entry<Integer, String> propertyWhereClause : propertyClauses.entrySet()) {
			
			for (Entry<Integer, String> subjectWhereClause : subjectClauses.entrySet()) {
				
				for (Entry<Integer, String> objectWhereClause : subjectClauses.entrySet()) {
			 	
					WhereClauses wc = new WhereClauses();
					wc.setPropertyWhereClause(propertyWhereClause.getValue());
					wc.setSubjectWhereClause(subjectWhereClause.getValue());
					Integer subjectKey = subjectWhereClause.getKey();
					Integer propertyKey = propertyWhereClause.getKey();
					Integer objectKey = objectWhereClause.getKey();
					// A triple that passes the outer test but matches no inner branch, such as
					// subject 0, property 2, object 1, keeps score 0.
					Integer totalScore = 0;
					
					// True when at least two of the three keys are positive.
					if((subjectKey > 0 && (propertyKey > 0 || objectKey > 0)) || (propertyKey > 0 && (subjectKey > 0 || objectKey > 0)) 
							|| (objectKey > 0 && (subjectKey > 0 || propertyKey > 0))){
						if(subjectKey == 1 && propertyKey == 1 && objectKey == 1){
							totalScore = 1000;
						}else if((subjectKey == 1 && propertyKey == 1 && objectKey ==0) || (subjectKey == 1 && propertyKey == 0 && objectKey ==1)
								 || (subjectKey == 0 && propertyKey == 1 && objectKey  == 1)){
							totalScore = 100;
						}else if(subjectKey >= 1 && propertyKey > 1){
							Integer units = propertyKey % 100;
							Integer propertyKeyLength = (int) Math.log10(propertyKey);
							Integer propertyMaxUnit = (int) (propertyKey / Math.pow(10, propertyKeyLength));
							totalScore = (int) ((int) ((Math.pow(10, subjectKey) *  propertyMaxUnit) * Math.pow(10, propertyKeyLength)) + (Math.pow(10, subjectKey)* units*10));
						}else if(subjectKey > 1 && propertyKey == 1){
							totalScore = (int) (Math.pow(10, subjectKey)*10);
						}
					}else if(subjectKey > 0){
						totalScore = subjectKey;
					}else if(propertyKey > 0){
						totalScore = propertyKey;
					}else{
						totalScore = objectKey;
					}

					List<WhereClauses> whereClausesList =  whereClausesLists.get(totalScore);
					
					if(whereClausesList == null){
						whereClausesList = new ArrayList<WhereClauses>();
						whereClausesLists.put(totalScore,whereClausesList);
					}
					whereClausesList.add(wc);
					
				}
				
			} 
		}
		
		HashMap<Integer,WhereClauses> whereClauses = new HashMap<Integer,WhereClauses>();
		for (Integer key : whereClausesLists.keySet()) {
			List<WhereClauses> whereClausesList = whereClausesLists.get(key);
			WhereClauses wc = null;
			if(whereClausesList.size() > 1){
				wc = mergeWhereClauses(whereClausesList);
			}else{
				wc = whereClausesList.get(0);
			}
			whereClauses.put(key, wc);
		} 

		return whereClauses;

	}
	
		/**
		 * Folds the list left to right into one WhereClauses, joining with " | " and wrapping each
		 * step. For example, p1, p2, p3 become "(((p1) | (p2)) | (p3))"; the subject side is built
		 * the same way.
		 */
		private WhereClauses mergeWhereClauses(List<WhereClauses> whereClausesList){
		
		 WhereClauses mergedWC = new WhereClauses();
			
		 for ( WhereClauses wc : whereClausesList) {
		 	
			String propertyWhere = mergedWC.getPropertyWhere();
			String subjectWhere = mergedWC.getSubjectWhere();
			// The new object starts with null clauses, so null marks the first element, whose
			// clause is taken as is.
			if(propertyWhere == null){
				mergedWC.setPropertyWhereClause(wc.getPropertyWhere());
			}else{
				mergedWC.setPropertyWhereClause("("+propertyWhere + ") | (" + wc.getPropertyWhere() +")");
			}
			if(subjectWhere == null){
				mergedWC.setSubjectWhereClause(wc.getSubjectWhere());
			}else{
				mergedWC.setSubjectWhereClause("("+subjectWhere + ") | (" + wc.getSubjectWhere() +")");
			}
		} 
		 mergedWC.setPropertyWhereClause("("+mergedWC.getPropertyWhere()+")");
		 mergedWC.setSubjectWhereClause("("+mergedWC.getSubjectWhere()+")");

		return mergedWC;

	}

	
	/**
	 * Builds a depth-first cartesian product over mapNumberList. Each level takes every entry of
	 * its map in turn, appends that entry's clause with " & " and adds its key to the score. At
	 * the last level the full query is stored under the summed score. For example, maps {3000:A,
	 * 0:nA} and {1:B, 0:nB} yield 3001 "A & B", 3000 "A & nB", 1 "nA & B" and 0 "nA & nB".
	 * mapNumberIndx must be a valid index.
	 */
	private void generateWeigthQueries(HashMap<Integer, String> queries,
			List<Map<Integer, String>> mapNumberList, Integer score,
			String query, Integer mapNumberIndx) {
		
		Map<Integer, String> queryMapWordsLength = mapNumberList.get(mapNumberIndx);
		
		Set<Integer> valuesWordsLength = queryMapWordsLength.keySet();
		List<Integer> valueListWordsLength = new ArrayList<Integer>(valuesWordsLength);
		// Descending keys visit higher-scoring clauses first. Since the result is a HashMap, this
		// order only affects the printout and which of two equal sums is stored last.
		Collections.sort(valueListWordsLength,Collections.reverseOrder());
		
		for (Integer valueLength : valueListWordsLength) {
			String subQuery = queryMapWordsLength.get(valueLength);
			String partialQuery = "";
			// An empty query marks the top level, so the first clause gets no leading " & ".
			if(!query.isEmpty()){
				partialQuery = query + " & " + subQuery;
			}else{
				partialQuery += subQuery;
			}
			Integer partialScore = score+valueLength;
			if(mapNumberIndx <  (mapNumberList.size()-1)){
				Integer nextMapNumberIndx = mapNumberIndx + 1;
				generateWeigthQueries(queries, mapNumberList,partialScore,partialQuery, nextMapNumberIndx);
			}else{
				// Any existing entry with the same score is replaced.
				queries.put(partialScore, partialQuery);
				System.out.println(partialScore+" "+partialQuery);
			}
			
		}
		
	}

	/**
	 * The HashSet drops duplicate labels within a weight.
	 */
	private HashMap<Integer, Set<String>> generateWordWeightSet(List<QueryParam> propertyParams) {
		
		HashMap<Integer, Set<String>> weightWordQueryList = new HashMap<Integer, Set<String>>();
		
		for (QueryParam queryParam : propertyParams) {
			
			Set<String> wordQueries = weightWordQueryList.get(queryParam.getWeight());
			
			if(wordQueries == null){
				wordQueries = new HashSet<String>();
			}

			wordQueries.add(queryParam.getLabel());
			
			// Putting the set back is required for a newly created set, which would otherwise be
			// lost, and harmless for an existing one.
			weightWordQueryList.put(queryParam.getWeight(),wordQueries);

		}
		return weightWordQueryList;
	}
	
	/**
	 * Builds an "in (...)" id list per weight plus a key-0 "not in (...)" list over every id. For
	 * example, ids 7 and 9 at weight 1 and id 4 at weight 2 give {1: "in (7 , 9)", 2: "in (4)", 0:
	 * "not in (7 , 9 , 4)"}. Empty input gives an empty map.
	 */
	public Map<Integer, String> generateSubjectWeightQueryList(List<QueryParam> queryParams){
		
		HashMap<Integer, String> weightWordQueryList = new HashMap<Integer, String>();
		
		for (QueryParam queryParam : queryParams) {
			
			String wordQueries = weightWordQueryList.get(queryParam.getWeight());
			
			if(wordQueries == null){
				wordQueries = "in ("+queryParam.getId();
				weightWordQueryList.put(queryParam.getWeight(),wordQueries);
			}else{
				wordQueries = wordQueries + " , " + queryParam.getId();
				weightWordQueryList.put(queryParam.getWeight(),wordQueries);
			}

		}
		
		// Replacing the values of existing keys is not a structural change, so this put inside the
		// entrySet loop does not raise ConcurrentModificationException.
		for (Entry<Integer, String> weightWordQuery : weightWordQueryList.entrySet()) {
			weightWordQueryList.put(weightWordQuery.getKey(), weightWordQuery.getValue()+")");
		}

		String notInQuery = "";
		for (QueryParam queryParam : queryParams) {
			if(notInQuery.isEmpty()){
				notInQuery = "not in (";
			}

			notInQuery  += queryParam.getId() + " , " ;
		}
		if(!notInQuery.isEmpty()){
			// Drops the trailing " , ".
			notInQuery = notInQuery.substring(0,notInQuery.length()-3);
			notInQuery += ")";
			// Overwrites any "in (...)" list built for params of weight 0.
			weightWordQueryList.put(0, notInQuery);
		}
		return weightWordQueryList;
	}

	/**
	 * Turns one weight group into a score-to-clause map with one entry per subset size, largest
	 * first. Each entry ORs all subsets of that size, writing each subset as its labels separated
	 * by spaces. It also appends "and  NOT" over every subset of a larger size. For example, {a,
	 * b} at weight 1 gives 2 → "(( a b))", 1 → "(( a) or ( b)) and  NOT (( a b))" and 0 → " NOT
	 * ((a) or (b))". Label order inside a subset follows the generator.
	 */
	private Map<Integer, String> generateSubCombinationsV3(Set<String> set, Integer score,Integer smallestSetValue){

		Map<Integer, String> queryMap = new HashMap<Integer, String>();

		HashMap<Integer, List<List<String>>> subSetList = subsetgenV2(set);
		Set<Integer> setSizes = subSetList.keySet();
		
		List<Integer> sizesList = new ArrayList<Integer>(setSizes);
		Collections.sort(sizesList,Collections.reverseOrder());
		
		List<List<List<String>>> notInSetList = new ArrayList<List<List<String>>>();

		for (Integer setSize : sizesList) {
			Integer partialScore = score;
			List<List<String>> sameSizeList = subSetList.get(setSize);
			
			// Weight 1 scores the subset size as is; larger weights shift it by 10^weight, so size
			// 2 at weight 2 gives 200.
			if(smallestSetValue == 1)
				partialScore +=setSize;
			else
				partialScore +=setSize*(int)Math.pow(10, smallestSetValue);

			String query = "(";

			for (List<String> subSet : sameSizeList) {
				
				query += "(";

				for (String t : subSet) {

					query += " " + t;
				}		
				
				query += ")";
				query += " or ";
			}
			
			if (!query.isEmpty()) {
				// Strips the 4-character " or " left after the last subset.
				query = query.substring(0, query.length() - 4);
			}
			
			if(!notInSetList.isEmpty()){
				query += ") and  NOT (";
				for (List<List<String>> setNotInSetSizeList : notInSetList) {

					for (List<String> subSet : setNotInSetSizeList) {

						query += "(";

						for (String t : subSet) {

							query += " " + t;
						}

						query += ")";
						query += " or ";

					}					

				}	

				if (!query.isEmpty()) {
					query = query.substring(0, query.length() - 4);
				}
			}
			queryMap.put(partialScore, query+")");
			
			// Added only after use, so the current size is excluded from smaller sizes and never
			// from itself.
			notInSetList.add(sameSizeList);

		}
		
		// The key-0 clause negates an OR of every single label, written without the leading space
		// used above.
		String query = " NOT (";
		for (String t : set) {

			query += "(";

			query += t;

			query +=  ")";
			query += " or ";		

		}	
		
		if (!query.isEmpty()) {
			query = query.substring(0, query.length() - 4);
		}

		query += ")";
		queryMap.put(0, query);

		return queryMap;

	}
	
	/**
	 * The empty subset gets a list that is never stored, so result keys run from 1 to the set size
	 * and every key's list is non-empty. generateSubCombinationsV3 relies on this when stripping "
	 * or ".
	 */
	private HashMap<Integer, List<List<String>>> subsetgenV2(Set<String> set) {

		ICombinatoricsVector<String> initialSet = Factory
				.createVector(set);

		// Generates every subset of the given set, grouped below by subset size.
		Generator<String> gen = Factory.createSubSetGenerator(initialSet);

		List<List<String>> subSetList = new ArrayList<List<String>>();

		for (ICombinatoricsVector<String> subSet : gen) {
			subSetList.add(subSet.getVector());
		}
		
		HashMap<Integer, List<List<String>>> result = new HashMap<Integer, List<List<String>>>(10);
		for (List<String> list : subSetList) {
			
			List<List<String>> listSet = result.get(list.size());
			if(listSet == null){
				listSet = new ArrayList<List<String>>();
				if(list.size() != 0){
					result.put(list.size(), listSet);
				}
			}
			listSet.add(list);

		}
		
		return result;
	}
	
	/**
	 * Builds the cross product of the two lists as new params: ids and labels are combined with +,
	 * and weights are summed. For example, 2 properties and 3 objects give 6 params, and an empty
	 * list on either side gives none.
	 */
	public List<QueryParam> generatePropertyObjectQueryParams(List<QueryParam> propertyParamList, List<QueryParam> objectParamList){
		
		List<QueryParam> queryList = new ArrayList<QueryParam>();
		
		for (QueryParam propertyParam : propertyParamList) {
			
			for (QueryParam objectParam : objectParamList) {
				
				QueryParam q = new QueryParam();
				q.setId(propertyParam.getId() + objectParam.getId());
				q.setWeight(propertyParam.getWeight() + objectParam.getWeight());
				q.setLabel(propertyParam.getLabel() + objectParam.getLabel());
				queryList.add(q);
			}
		}
		return queryList;
	}

	/**
	 * Appends " !(id1 | id2 ...)" in place to every value of the given map through Entry.setValue,
	 * so the map must support that. With an empty param list, only a single space is appended.
	 */
	public void addNotINPropertyObjectClauses(Map<Integer, String> propertyWhereSubClauses, List<QueryParam> propertyObjectParamList) {
		
		String propertyObjectNotIN = "";
		
		for (QueryParam qp : propertyObjectParamList) {
			propertyObjectNotIN += qp.getId() + " | ";
		}
		
		if(!propertyObjectNotIN.isEmpty()){
			propertyObjectNotIN = propertyObjectNotIN.substring(0, propertyObjectNotIN.length()-3);
			propertyObjectNotIN = "!(" + propertyObjectNotIN + ")";
		}
		
		for (Entry<Integer, String> queryParam : propertyWhereSubClauses.entrySet()) {
			queryParam.setValue(queryParam.getValue() + " " + propertyObjectNotIN);
		}
	
	}

	

}
