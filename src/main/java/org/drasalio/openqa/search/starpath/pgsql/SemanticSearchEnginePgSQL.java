/*
 * Runs a text search by tokenizing the query with lower-case and stem filters and looking up
 * matching properties and subjects in the database. It then builds property clauses with
 * generateWeightQueries and subject clauses with generateSubjectWeightQueryList. These are merged
 * with mergeSubjectPredicateClauses and handed to a ResultSet that pages through them.
 */
package org.drasalio.openqa.search.starpath.pgsql;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.drasalio.openqa.nlp.text.TextNLP2;
import org.drasalio.openqa.set.permutation.QueryParam;

import prg.aksw.openqa.starpath.postgis.CreateDatabase;

public class SemanticSearchEnginePgSQL {
	
	Connection connection = null;
	
	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * The connection must be set first. Any exception is printed and the ResultSet is still
	 * returned; if the exception came before setWhereSubClauses, next returns null on that
	 * ResultSet.
	 */
	public ResultSet search(String query) {
		
		ResultSet rs = new ResultSet();
		InteractiveSearchPermutationGenerationV3 gen = null;
		try {
			Date start = new Date();
			rs.setConnection(connection);
			
			gen = new InteractiveSearchPermutationGenerationV3();
			String [] tokens = TextNLP2.tokenize(query, TextNLP2.Filter.LOWER_CASE, TextNLP2.Filter.STEM);
			
			/* Propriedades */
 			Date end2 = new Date();
 			System.out.println("First process, before properties: permutation query generation, time:" + (end2.getTime() - start.getTime()));
			List<QueryParam> propertyParamList = CreateDatabase.listProperties(connection,Arrays.asList(tokens));
			/* Gera o map de permutações*/
			Map<Integer, String> propertyWhereSubClauses = gen.generateWeightQueries(propertyParamList);
			/* Labels dos objetos/subjetos */			
			Date end1 = new Date();
			System.out.println("First process, before labels: permutation query generation, time:" + (end1.getTime() - start.getTime()));
			List<QueryParam> subjectParamList = CreateDatabase.listSubjects(connection,Arrays.asList(tokens));
			Map<Integer, String> subjectWhereSubClauses = gen.generateSubjectWeightQueryList(subjectParamList);
			rs.setWhereSubClauses(gen.mergeSubjectPredicateClauses(propertyWhereSubClauses, subjectWhereSubClauses));
			Date end = new Date();
			System.out.println("First process, after labels: permutation query generation, time:" + (end.getTime() - start.getTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	} 
}
