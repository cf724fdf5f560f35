/*
 * Holds one resource's label, URI and wiki page together with four degree counts and a rank, all
 * kept as primitive doubles, so an unset number reads as 0.0 rather than null. Every field has a
 * getter and setter that do no checks, and instances are serializable.
 */
package org.draravik;

import java.io.Serializable;

public class Resource implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after compatible edits; changing it makes
	 * earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = 8892738935164846046L;
	
	private String label;
	
	private String uri;
		
	private String wikiPage;
	
	private double resourceInDegree;
	
	private double resourceOutDegree;
	
	private double wikiInDegree;
	
	private double wikiOutDegree;
	
	private double pageRank;

	/**
	 * Leaves the three strings null and all five numbers at 0.0 until setters fill them.
	 */
	public Resource(){
		
	}
	
	/**
	 * Stores each argument as given, without null or range checks; order is resource degrees, then
	 * wiki degrees, then rank.
	 */
	public Resource(String label, String uri, String wikipage, double resourceInDegree, double resourceOutDegree, double wikiInDegree, double wikiOutDegree, double pageRank){
		this.label = label;
		this.uri = uri;
		this.wikiPage = wikipage;
		this.resourceInDegree = resourceInDegree;
		this.resourceOutDegree = resourceOutDegree;
		this.wikiInDegree = wikiInDegree;
		this.wikiOutDegree = wikiOutDegree;
		this.pageRank = pageRank;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getWikiPage() {
		return wikiPage;
	}

	public void setWikiPage(String wikiPage) {
		this.wikiPage = wikiPage;
	}

	public double getResourceInDegree() {
		return resourceInDegree;
	}

	public void setResourceInDegree(double resourceInDegree) {
		this.resourceInDegree = resourceInDegree;
	}

	public double getResourceOutDegree() {
		return resourceOutDegree;
	}

	public void setResourceOutDegree(double resourceOutDegree) {
		this.resourceOutDegree = resourceOutDegree;
	}

	public double getWikiInDegree() {
		return wikiInDegree;
	}

	public void setWikiInDegree(double wikiInDegree) {
		this.wikiInDegree = wikiInDegree;
	}

	public double getWikiOutDegree() {
		return wikiOutDegree;
	}

	public void setWikiOutDegree(double wikiOutDegree) {
		this.wikiOutDegree = wikiOutDegree;
	}

	public double getPageRank() {
		return pageRank;
	}

	public void setPageRank(double pageRank) {
		this.pageRank = pageRank;
	}

}
