package org.drasalio.openqa.set.permutation;

/**
 * A matched term: the id of what it matched, its weight and its label.
 */
public class QueryParam {

	private String id;
	private Integer weight;
	private String label;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
