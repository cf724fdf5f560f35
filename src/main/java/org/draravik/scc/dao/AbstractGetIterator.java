package org.draravik.scc.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Gives the prepared statement whose rows are read as T.
 */
public abstract class AbstractGetIterator<T> {

	public abstract PreparedStatement prepareStatement(Connection connection) throws Exception;
}
