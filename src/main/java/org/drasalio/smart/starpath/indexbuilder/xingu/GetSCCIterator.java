/*
 * Builds the statement behind getSCCs: every row of the entity table, or, when keywords are given,
 * only the rows whose key sentences match them in the FTS4 table.
 */
package org.drasalio.smart.starpath.indexbuilder.xingu;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.draravik.scc.dao.AbstractGetIterator;

public class GetSCCIterator extends AbstractGetIterator<SCC> {
	
	private String keywords = null;
	
	public GetSCCIterator( ) { }
	
	public GetSCCIterator( String keywords ) {
		this.keywords = keywords;
	}
	
	@Override
	public PreparedStatement prepareStatement(Connection connection) throws Exception {
		 
		String queryPar = " Select resourceURI, data, rank from "+CreateDatabase.ENTITY_TABLE;
				
		if( keywords != null ) {
			// FTS4 docid equals the content table's id, so joining on id links each full-text
			// match back to its row. Results are empty until the index has been rebuilt.
			queryPar += " join (Select docid as id from "+CreateDatabase.ENTITY_TABLE_FTS4+" where keysentences MATCH ?) as matchedResources"
						+ " using(id)";
		}
		
		PreparedStatement statement = connection.prepareStatement( queryPar );
		
		// the keywords are bound as a parameter of the full-text match
		if( keywords != null ) {
			statement.setString(1, keywords);
		}
		
		return statement;
	
	}
	
}
