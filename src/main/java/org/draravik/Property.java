package org.draravik;

public class Property  extends Feature {

	public Integer instances;

	/**
	 * Property fields.
	 *
	 * @see Entity.Field
	 *
	 */
	public enum Field {
		RESOURCE_URI("resourceURI"),
		LABEL("label"),
		INSTANCES("instances");

		private String field;
		Field(String field){
			this.field = field;
		}

		public String toString() {
			return field;
		}
	}


	/**
	 * Property field comparators. This enum contains all
	 * available comparators for the property fields. These
	 * comparators are prepared to sort in ascending order.
	 * If a descendent order is needed, use 
	 * {@link java.util.Collections#reverseOrder(Comparator)}
	 *
	 * @see Entity.Field
	 */
	public enum Comparator {
		INSTANCES(new java.util.Comparator<Property>(){

			public int compare(Property property1, Property property2) {
				if (property1.getInstances() == null && property2.getInstances() == null)
					return 0;

				if (property1.getInstances() == null)
					return -1;

				if (property2.getInstances() == null)
					return 1;

				return property1.getInstances().intValue() > property2.getInstances().intValue()? 1 : property1.getInstances().intValue() == property2.getInstances().intValue() ? 0 : -1; 
			}
		});

		private java.util.Comparator<Property> comparator;
		Comparator(java.util.Comparator<Property> comparator){
			this.comparator = comparator;
		}

		public java.util.Comparator<Property> getComparator() {
			return comparator;
		}
	}
	
	/**
	 * Get the number of instances of this {@link Property}. 
	 * 
	 * @return number of instances that this {@link Property} appears
	 */
	public Integer getInstances() {
		return instances;
	}

	/**
	 * Set the number of instances of this {@link Property}.
	 * @param instances
	 */
	public void setInstances(Integer instances) {
		this.instances = instances;
	}
}
