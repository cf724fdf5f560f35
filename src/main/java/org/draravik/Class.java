package org.draravik;

public class Class  extends Feature {

	public Integer instances;

	/**
	 * Class fields. 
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
	 * Class field comparators. This enum contains all
	 * available comparators for the class fields. These
	 * comparators are prepared to sort in ascending order.
	 * If a descendent order is needed, use 
	 * {@link java.util.Collections#reverseOrder(Comparator)}
	 *
	 * @see Entity.Field
	 */
	public enum Comparator {
		INSTANCES(new java.util.Comparator<Class>(){

			public int compare(Class class1, Class class2) {
				if (class1.getInstances() == null && class2.getInstances() == null)
					return 0;

				if (class1.getInstances() == null)
					return -1;

				if (class2.getInstances() == null)
					return 1;

				return class1.getInstances().intValue() > class2.getInstances().intValue()? 1 : class1.getInstances().intValue() == class2.getInstances().intValue() ? 0 : -1; 
			}
		});

		private java.util.Comparator<Class> comparator;
		Comparator(java.util.Comparator<Class> comparator){
			this.comparator = comparator;
		}

		public java.util.Comparator<Class> getComparator() {
			return comparator;
		}
	}


	/**
	 * Get the number of instances of this class. 
	 * 
	 * @return number of instances
	 */
	public Integer getInstances() {
		return instances;
	}

	/**
	 * Sets the number of instances of this class
	 * 
	 * @param instances
	 */
	public void setInstances(Integer instances) {
		this.instances = instances;
	}
}
