/*
 * Serializable holder for one search answer: the list of Entity hits, the total hit count, the
 * highest score and the query runtime, each set and read through plain accessors that do no
 * checks.
 */
package org.drasalio.openqa.search;

import java.io.Serializable;
import java.util.List;

import org.drasalio.openqa.search.index.Entity;

public class ResultSet implements Serializable
{
	
	private static final long serialVersionUID = 8866014620515116182L;
	
	long runtime;
	int totalHits;
	float maxScore;
	/**
	 * Stored by reference as passed to setEntities, so later changes to the caller's list show up
	 * here.
	 */
	List<Entity> entities;

	public int getTotalHits() {
		return totalHits;
	}

	public void setTotalHits(int size) {
		this.totalHits=size;
	}
	
	public long getRuntime(){
		return this.runtime;
	}

	public void setRuntime(long runtime) {
		this.runtime = runtime;
	}
	
	public void setMaxScore(float maxScore){
		this.maxScore = maxScore;
	}
	
    public float getMaxScore(){
    	return this.maxScore;
    }
    
    public void setEntities(List<Entity> entities){
    	this.entities = entities;
    }

	public List<Entity> getEntities() {
		return entities;
	}

	
}
