/*
 * Turns a text query into a ResultSet ready for paging. The query is split on spaces, and property
 * and subject terms are looked up for those tokens through the PostgreSQL connection. The
 * generator then combines those terms into property-object and subject where clauses keyed by
 * weight and merges them into WhereClauses pairs. Those pairs go to a ResultSet bound to the
 * SQLite connection, so set both connections before search. Any exception is printed and the
 * ResultSet is still returned; if this happens before the clauses are set, its next returns null.
 */
package org.drasalio.openqa.starpath.sqlite;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.drasalio.openqa.nlp.text.TextNLP2;
import org.drasalio.openqa.set.permutation.QueryParam;

public class SemanticSearchEnginePgSQLite {

	Connection pgConnection = null;
	Connection sqliteConnection = null;
	
	public void setPGConnection(Connection connection) {
		this.pgConnection = connection;
	}

	public void setSQLiteConnection(Connection connection) {
		this.sqliteConnection = connection;
	}

	public ResultSet search(String query) {
		
		ResultSet rs = new ResultSet();
		
		try {
			
			System.out.println("Quering "+query);
			
			Date start = new Date();
			
			rs.setConnection(this.sqliteConnection);
			
			InteractiveSearchPermutationGenerationV3 gen = new InteractiveSearchPermutationGenerationV3();
						
			List<String> tokens = Arrays.asList( TextNLP2.split(query, " ") );
			
			Date end2 = new Date();
			System.out.println("First process, before properties: permutation query generation, time:"+(end2.getTime() - start.getTime()));
			
			List<QueryParam> propertyParamList = prg.aksw.openqa.starpath.postgis.CreateDatabase.listPropertyTerms(this.pgConnection, tokens);
			
			// For queries containing "label", property terms whose label is exactly "label" are
			// dropped, and i-- keeps the loop on the element that shifts into the removed slot.
			if (query.contains("label")) {
				for(int i=0;i<propertyParamList.size();i++){
					QueryParam queryParam = propertyParamList.get(i);
					if (queryParam.getLabel().equals("label")){
						propertyParamList.remove(queryParam);
						i--;
					}
				}
			}

			Date end1 = new Date();
			System.out.println("First process, before labels: permutation query generation, time:"+(end1.getTime() - start.getTime()));
			
			List<QueryParam> subjectParamList = prg.aksw.openqa.starpath.postgis.CreateDatabase.listSubjectTerms(this.pgConnection, tokens);
			
			Date end3 = new Date();
			System.out.println("Retrieving subjects, time:"+(end3.getTime() - start.getTime()));
			
			List<QueryParam> propertyObjectParamList = gen.generatePropertyObjectQueryParams(propertyParamList,subjectParamList);
			
			// Property-only terms are appended after the property-object combinations, so both
			// kinds feed the weight queries.
			propertyObjectParamList.addAll(propertyParamList);
			
			Map<Integer, String> propertyObjectWhereSubClauses = gen.generatePropertyObjectWeightQueries(propertyObjectParamList);
			
			// For label queries each subject term gains one weight point and gets a "label" prefix
			// on its label, which is applied before its weighted clauses are generated.
			if (query.contains("label")) {
				for(QueryParam param: subjectParamList){
					param.setWeight(param.getWeight()+1);
					param.setLabel("label"+param.getLabel());
				}
			}
			
			Map<Integer, String> subjectWhereSubClauses = gen.generateSubjectWeightQueryList(subjectParamList);
			
			HashMap<Integer, WhereClauses> mergedClauses = gen.mergeSubjectPredicateClauses(propertyObjectWhereSubClauses, subjectWhereSubClauses);
			
			// Dropping weight 0 means a zero-weight clause pair is never run by the ResultSet.
			mergedClauses.remove(0);
						
			rs.setWhereSubClauses(mergedClauses);
			
			Date end = new Date();
			
			System.out.println("First process, after labels: permutation query generation, time:"+(end.getTime() - start.getTime()));
			
			
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return rs;
	}
	
}
