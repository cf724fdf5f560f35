package org.draravik;

/**
 * The field and direction a listing is sorted by; {@link #toQuery()} gives the SQL order clause.
 */
public class SortOption {

	public static final SortOption EMPTY = new SortOption(null, null);

	private String field;
	private String order;

	public SortOption(String field, String order) {
		this.field = field;
		this.order = order;
	}

	/**
	 * " order by field direction ", or an empty text when no field is set.
	 */
	public String toQuery() {
		if (field == null)
			return "";
		return " order by " + field + " " + (order == null ? "" : order) + " ";
	}
}
