package org.drasalio.openqa.search.index;

import java.io.Serializable;

/*
 *  This is a holder class for resources and literals
 *  Used for storing resources and literals in specific data structures
 *   
 */

public class Object implements Serializable {

	/**
	 * Must stay unchanged so previously serialized instances can still be read.
	 */
	private static final long serialVersionUID = 4304223763096695963L;

	/**
	 * Within this package the simple name Object means this class, not java.lang.Object.
	 */
	String label; // rdfs:label associated if any
	String uri; // resource uri

	public Object(String uri, String label) {
		this.label = label;
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * checks if the node is a object property or data property. Object
	 * properties are connected to resources and could be traversed to retrieve
	 * attributes. Data properties are connected to Literals which can be
	 * printed as is (strings / integers / doubles)
	 * 
	 * @return true if there is no URI, i.e. the node is a literal
	 */
	public boolean isLiteral() {
		// A null uri alone marks a literal; label may be null as well.
		if (uri == null) {
			return true;
		}

		return false;
	}

}
