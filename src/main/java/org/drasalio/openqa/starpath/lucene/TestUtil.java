/*
 * Counts the hits a query gets, fetching only the top 100, so any larger count reads as 100.
 */
package org.drasalio.openqa.starpath.lucene;

import java.io.IOException;

import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;

public class TestUtil {

    /**
     * Convenience method for successfully and concisely obtaining hit count.
     */
    public static int hitCount(IndexSearcher indexSearcher, Query query)
            throws IOException {
        ScoreDoc[] hits = indexSearcher.search(query, 100).scoreDocs;
        return hits.length;
    }    
}
