/*
 * Pages through the results of score-keyed where-clause pairs, highest score first, running one
 * database query per clause through CreateDatabase.getEntities. setConnection and
 * setWhereSubClauses must be called before next. Between calls, next keeps its position as an
 * index into the keys plus an offset within the current clause. When a clause runs short, next
 * continues into the following one to fill the page.
 */
package org.drasalio.openqa.search.starpath.pgsql;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.drasalio.openqa.search.index.Entity;
import org.drasalio.openqa.starpath.sqlite.WhereClauses;

import prg.aksw.openqa.starpath.postgis.CreateDatabase;

public class ResultSet {

	private Map<Integer, WhereClauses> whereSubClauses = null;
	/**
	 * Index into keyList of the clause currently being read.
	 */
	private Integer currentIdx = 0;
	/**
	 * Number of rows already read from the current clause.
	 */
	private Integer currentOffset = 0;
	private Integer globalOffset = 0;
	private Connection connection = null;
	private List<Integer> keyList = null;
	/**
	 * Score of the first clause that returned rows, stamped on every later entity as its max
	 * score.
	 */
	private Integer maxScore = null;

	

	/**
	 * Returns null when no clauses are set or all are used up. For example, with pageSize 10 and a
	 * clause yielding 4 rows, those 4 are returned together with up to 6 from the following
	 * clauses. If a clause's rows end exactly on a page boundary, the next call gets 0 rows from
	 * it and moves on.
	 */
	public List<Entity> next(Integer pageSize){
		List<Entity> entities = null;
		if((keyList != null) && !keyList.isEmpty()){
			if(currentIdx < keyList.size()){
				Integer key = keyList.get(currentIdx);
				WhereClauses query = whereSubClauses.get(key);
				System.out.println("running query p:" + query.getPropertyWhere() + "\ts:" + query.getSubjectWhere() + "\tweight:"+key);
				Date start = new Date();
				entities = CreateDatabase.getEntities(connection, pageSize, currentOffset,query);
				Date end = new Date();
				System.out.println("time query p:" + query.getPropertyWhere() + "\ts:" + query.getSubjectWhere() + "\tweight:"+key + "\ttime:" + (end.getTime()-start.getTime()));
				for (Entity entity : entities) {
					if(maxScore == null){
						maxScore = key;
					}
					entity.setMaxScore(maxScore);
					entity.setScore(key);
				}
				// A full page means the clause may hold more rows, so the position stays on it.
				if(entities.size() == pageSize){
					currentOffset += entities.size();
				}else{
					globalOffset += entities.size();
					currentIdx++;
					currentOffset = 0;
					Integer missingENumber = pageSize-entities.size();
					List<Entity> missingEntities = next(missingENumber);
					if(missingEntities != null){
						entities.addAll(missingEntities);
					}
				}
			}
		}
		return entities;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public void setWhereSubClauses(Map<Integer, WhereClauses> whereSubClauses) {
		this.whereSubClauses = whereSubClauses;
		Set<Integer> keySet = whereSubClauses.keySet();
		List<Integer> keyList = new ArrayList<Integer>(keySet);
		// Sorted descending so higher scores are paged first.
		Collections.sort(keyList,Collections.reverseOrder());
		this.keyList = keyList;
	}
}
