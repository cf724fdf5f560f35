package org.draravik.scc.dao;

import java.sql.PreparedStatement;

import org.draravik.dao.AbstractTrendsIterator;

/**
 * Iterates the rows of a statement, each made into an object by the instantiator.
 */
public class ResultSetIterator<T> extends AbstractTrendsIterator<T> {

	private Instatiator<T> instantiator;

	public ResultSetIterator(PreparedStatement statement, Instatiator<T> instantiator) {
		super(statement);
		this.instantiator = instantiator;
	}

	@Override
	public T next(java.sql.ResultSet rs) throws Exception {
		return instantiator.instantiate(rs);
	}
}
