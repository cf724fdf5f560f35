package org.draravik.scc.dao;

/**
 * Makes one object from the current row.
 */
public interface Instatiator<T> {

	T instantiate(java.sql.ResultSet rs) throws Exception;
}
