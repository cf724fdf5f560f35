package org.draravik;

/**
 * What entities, classes and properties of the knowledge base share: a label and a URI.
 */
public class Feature {

	String label;
	String uri;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getURI() {
		return uri;
	}

	public void setURI(String uri) {
		this.uri = uri;
	}
}
