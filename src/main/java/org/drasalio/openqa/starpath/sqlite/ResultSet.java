/*
 * Returns entities page by page by running weighted pairs of where clauses against one connection,
 * from the highest weight to the lowest. setWhereSubClauses stores the clause map and sorts its
 * keys in descending order. next then runs the pair at the current key from the current offset,
 * giving each entity that key as its score. currentIdx and currentOffset carry the position from
 * one call to the next. Call setConnection and setWhereSubClauses before next, or next returns
 * null.
 */
package org.drasalio.openqa.starpath.sqlite;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.drasalio.openqa.search.index.Entity;

public class ResultSet {

		
		private Map<Integer, WhereClauses> whereSubClauses = null;
		
		private Integer currentIdx = 0;
		private Integer currentOffset = 0;
		
		private Integer globalOffset = 0; 
		
		private Connection connection = null;
		
		private List<Integer> keyList = null;
		
		private Integer maxScore = null;
		
		public ResultSet() {
		
		}
		
		/**
		 * A full page from the current key moves the offset forward and is returned. A short page
		 * moves to the next key, resets the offset and fills the rest by calling itself. Example:
		 * with pageSize 10 and 4 rows from the current key, it moves on and asks the next key for
		 * 6.
		 */
		public List<Entity> next(Integer pageSize){
			
			List<Entity> entities = null;
			
			if( keyList != null && !keyList.isEmpty() && currentIdx < keyList.size() ) {
				
				Integer key = keyList.get(currentIdx);
				
				WhereClauses query = this.whereSubClauses.get(key);
				
				System.out.println("running query p:"+query.getPropertyWhere()+"\ts:"+query.getSubjectWhere()+"\tweight:"+key);
				
				Date start = new Date();
				
				entities  = CreateDatabase.getEntities(this.connection, pageSize, this.currentOffset , query);
				
				Date end = new Date();
				
				System.out.println("time query p:"+query.getPropertyWhere()+"\ts:"+query.getSubjectWhere()+"\tweight:"+key+"\ttime:"+(end.getTime() - start.getTime()));
				
				for( Entity entity: entities ) {
					
					// maxScore is set only once, from the first key that returns entities, so
					// later scores are measured against the highest weight that had any results.
					if( this.maxScore == null ) {
							maxScore = key;
					}
						
					entity.setMaxScore(maxScore);
					entity.setScore( key );
				}
				
				if( entities.size() == pageSize) {
					this.currentOffset += entities.size();
					return entities;
				}
				
				this.globalOffset += entities.size();
				this.currentIdx++;
				this.currentOffset = 0;
				
				Integer missingENumber = pageSize - entities.size();
				
				
				List<Entity> missingEntities = this.next(missingENumber);
				
				// Once every key is used, the recursive call returns null, so the partial page is
				// returned as it is.
				if( missingEntities != null ) {
					entities.addAll(missingEntities);
				}
			
			}
			
			return entities;
			
		}
		
		public void setConnection(Connection connection) {
			this.connection = connection;
		}
		
		public void setWhereSubClauses(Map<Integer, WhereClauses> whereSubClauses) {
			this.whereSubClauses = whereSubClauses;
			Set<Integer> keySet = this.whereSubClauses.keySet();
			List<Integer> keyList = new ArrayList<Integer>(keySet);
			// The reverse order makes next run the heaviest clause pair first.
			Collections.sort(keyList, Collections.reverseOrder());
			this.keyList = keyList;
		}
		
	}
