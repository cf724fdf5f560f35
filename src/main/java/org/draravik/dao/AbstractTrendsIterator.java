package org.draravik.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the rows of a prepared statement, each row mapped by {@link #next(ResultSet)}. The
 * statement runs on first use and is closed once the rows are exhausted.
 */
public abstract class AbstractTrendsIterator<T> implements Iterator<T> {

	private PreparedStatement statement;
	private ResultSet rs;
	private Boolean hasRow;

	public AbstractTrendsIterator(PreparedStatement statement) {
		this.statement = statement;
	}

	public abstract T next(ResultSet rs) throws Exception;

	public boolean hasNext() {
		if (hasRow == null) {
			try {
				if (rs == null)
					rs = statement.executeQuery();
				hasRow = rs.next();
				if (!hasRow)
					statement.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return hasRow;
	}

	public T next() {
		if (!hasNext())
			throw new NoSuchElementException();
		hasRow = null;
		try {
			return next(rs);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
