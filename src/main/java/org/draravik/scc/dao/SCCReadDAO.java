package org.draravik.scc.dao;

import java.sql.Connection;

/**
 * Reads the rows of a get iterator's statement as objects.
 */
public class SCCReadDAO<I, T> {

	public ResultSetIterator<T> get(AbstractGetIterator<T> getIterator, Instatiator<T> instantiator,
			Connection connection) throws Exception {
		return new ResultSetIterator<T>(getIterator.prepareStatement(connection), instantiator);
	}
}
