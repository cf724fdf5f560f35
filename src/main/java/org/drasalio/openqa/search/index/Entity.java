/*
 * Serializable search hit for one resource, built from a URI and a label, with its property values
 * added one at a time. Values are grouped in a map by property URI, so a property can hold several
 * values and be read back by position. Score, maximum score, query text and document ID are set
 * after construction. isSolution hands the decision to the Reasoner set on the entity.
 */
package org.drasalio.openqa.search.index;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Entity implements Serializable
{
	
	private static final long serialVersionUID = 5720330581700111849L;
	/**
	 * Keyed by property URI; each list keeps that property's values in the order addProperty
	 * received them.
	 */
	HashMap<String, List<Property>> properties = new HashMap<String, List<Property>>();
	String uri;
	String label;

	float score;
	float maxScore;
	String query;
	/**
	 * Boxed so it stays null until setDocID is called.
	 */
	Integer docID; 
	
	Reasoner reasoner;
	
	public Entity(String uri, String label)
	{
		this.uri = uri;
		this.label = label;
	}

	public void addProperty(String uri, String label, String oURI,
			String oLabel) 
	{
		// The first value for a property URI creates its list; later values are appended to that
		// same list.
		List<Property> uriProperties = properties.get(uri);
		if (uriProperties==null){
			uriProperties = new ArrayList<Property>();
			properties.put(uri, uriProperties);
		}
		
		Property property = new Property(uri, label, oURI, oLabel);
		uriProperties.add(property);
	}
	
	/**
	 * Returns the label when the indx-th value of property uri is a literal, and its URI
	 * otherwise. Returns null when the property is absent or has no value at that position; for
	 * example, a property with two values and indx 2 gives null.
	 */
	public String getPropertyObjectValue(String uri, int indx)
	{
		List<Property> properties = getProperties(uri);
		if (properties!=null && properties.size()>indx){                                                          
			Property p = properties.get(indx);
			Object o = p.getValue();
			if (o.isLiteral())
				return o.getLabel();
			else
				return o.getUri();
		}
		return null;
	}
	
	public List<Property> getProperties(String uri){
		return properties.get(uri);
	}
	
	/**
	 * Builds a new flat list on each call. The order across property URIs follows HashMap
	 * iteration and is not fixed.
	 */
	public List<Property> getAllProperties(){
		List<Property> allProperties = new ArrayList<Property>();
		for(List<Property> entryProperties : properties.values()){
			allProperties.addAll(entryProperties);
		}
		return allProperties;
	}

	public String getUri() {
		return uri;
	}

	public String getLabel() {
		return label;
	}
	
	public void setScore(float score){
		this.score = score;
	}
	
	public float getScore(){
		return this.score;
	}

	public void setMaxScore(float maxScore){
		this.maxScore = maxScore;
	}
	
	public float getMaxScore(){
		return this.maxScore;
	}
	
	public void setQuery(String query){
		this.query = query;
	}

	public String getQuery() {
		return query;
	}
	
	public void setDocID(int doc){
		this.docID = doc;
	}

	public Integer getDocID() {
		return docID;
	}

	/**
	 * setReasoner must be called first; with no Reasoner set this throws a NullPointerException.
	 */
	public boolean isSolution() {
		return reasoner.isSolution(this);
	}
	
	public void setReasoner(Reasoner reasoner){
		this.reasoner  = reasoner;
	}

	public Reasoner getReasoner() {
		return reasoner;
	}
	
	
}
