/*
 * Holds one pair of where-clause strings, one for properties and one for subjects, which ResultSet
 * reads when it runs the query for a weight; both stay null until set.
 */
package org.drasalio.openqa.starpath.sqlite;

public class WhereClauses {

	private String propertyWhere = null;
	private String subjectWhere = null;
	
	public WhereClauses() { }
	
	public void setPropertyWhereClause(String propertyWhere) {
		this.propertyWhere = propertyWhere;
	}
	
	public String getPropertyWhere() {
		return this.propertyWhere;
	}

	public void setSubjectWhereClause(String subjectWhere) {
		this.subjectWhere = subjectWhere;
	}
	
	public String getSubjectWhere() {
		return this.subjectWhere;
	}

}
