package org.draravik;

/**
 * Sort direction of a listing.
 */
public enum Order {
	ASC("asc"),
	DESC("desc");

	private String order;
	Order(String order){
		this.order = order;
	}

	public String toString() {
		return order;
	}
}
