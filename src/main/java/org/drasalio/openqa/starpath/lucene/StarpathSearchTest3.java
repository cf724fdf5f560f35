/*
 * Ranks three hand-built entities against a search string with a small rule-based scorer that uses
 * no index, and tests check the resulting order. Each call to query rebuilds the entities through
 * create and then walks each entity's fields. For each field it adds the exact-token score from
 * scoreField times the field's boost, and it collects substring matches from getMetchTerms. Those
 * substring matches decide how the summed score is adjusted per entity. Entities with a nonzero
 * sum are returned sorted by descending score, with positions 0, 1 and 2 as ids.
 */
package org.drasalio.openqa.starpath.lucene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import junit.framework.TestCase;

public class StarpathSearchTest3 extends TestCase {

	protected String[] ids = { "1", "2" };
	protected String[] unindexed = { "Netherlands", "Italy" };
	protected String[] unstored = { "Amsterdam has lots of bridges", "Venice has lots of canals" };
	protected String[] text = { "Amsterdam", "Venice" };
	
	/**
	 * Each entity is a fixed array of ten slots, and rio and movie fill fewer of them; query skips
	 * the null slots left unfilled.
	 */
	private Field[] jobim = new Field[10];
	private Field[] rio = new Field[10];
	private Field[] movie = new Field[10];
		
	/**
	 * Must run before scoring because query reads the three arrays. Boosts are 6 for label fields,
	 * 5 for type fields and 1 for other properties.
	 */
	protected void create() throws Exception {
		jobim[0] = new Field("label", "label Antonio Carlos Jobim", 6);
		jobim[1] = new Field("prop1", "birth place Rio de Janeiro", 1);
		jobim[2] = new Field("prop2", "death place Rio de Janeiro", 1);
		jobim[3] = new Field("prop3", "place Rio de Janeiro", 1);
		jobim[4] = new Field("prop4", "place Rio de Janeiro", 1);
		jobim[5] = new Field("prop5", "composer Rio de Janeiro", 1);
		jobim[6] = new Field("prop6", "birth date 1927-07-25", 1);
		jobim[7] = new Field("type", "person", 5);
		jobim[8] = new Field("type", "thing", 5);
		jobim[9] = new Field("prop1", "homepage http://www.tomjobim.com", 1);
		
		rio[0] = new Field("", "label Rio de Janeiro", 6);
		rio[1] = new Field("prop1", "population 118750", 1);
		rio[2] = new Field("prop2", "birth date 1927-07-25", 1);
		rio[3] = new Field("type", "place", 5);
		rio[4] = new Field("prop4", "homepage http://www.tomjobim.com", 1);
		rio[5] = new Field("type", "thing", 5);
		
		movie[0] = new Field("label", "label The Predator", 6);
		movie[1] = new Field("prop1", "population 118750", 1);
		movie[2] = new Field("prop2", "birth date 1927-07-25", 1);
		movie[3] = new Field("prop3", "birth place Sao Paulo", 1);
		movie[4] = new Field("type", "place", 5);
		movie[5] = new Field("type", "Restaurant", 5);
		movie[6] = new Field("prop4", "homepage http://www.tomjobim.com", 1);
	}
    
    /**
     * A single exact hit in each label field gives every entity 1 × 6 = 6, divided by one matching
     * field. All three tie, and the stable sort keeps them in id order 0, 1, 2.
     */
    public void testHitPropertyOfAllEntities() throws Exception {
    	Doc[] result = query("label");    
        assertEquals(0, result[0].id);
        assertEquals(1, result[1].id);
        assertEquals(2, result[2].id);
        assertTrue(result[0].score == result[1].score && 
        		   result[1].score == result[2].score);
    }

    public void testHitPropertyOfAllEntities2() throws Exception {
    	Doc[] result = query("birth");    	
        assertEquals(0, result[0].id);
        assertEquals(1, result[1].id);
        assertEquals(2, result[2].id);
        assertTrue(result[0].score == result[1].score &&
        		   result[1].score == result[2].score);
    }
    
    public void testHitCaseInsensitive() throws Exception {
    	Doc[] result = query("predator");    
        assertEquals(2, result[0].id);
        assertEquals(1, result.length);
    }
    
    /**
     * Traced: jobim has four exact "place" fields at boost 1, giving 4 / 4 matching fields = 1.
     * Rio has its type field, giving 5 / 1 = 5. Movie has 1 + 5 = 6 over two fields, giving 3.
     */
    public void testHitType() throws Exception {
    	Doc[] result = query("place");	
        assertEquals(1, result[0].id);
        assertEquals(2, result[1].id);
        assertEquals(0, result[2].id);
        assertTrue(result[0].score > result[1].score && 
        		   result[1].score > result[2].score);
    }
    
    public void testHitType2() throws Exception {
    	Doc[] result = query("place thing");	
        assertEquals(1, result[0].id);
        assertEquals(0, result[1].id);
        assertEquals(2, result[2].id);
        assertEquals(3, result.length);
        assertTrue(result[0].score > result[1].score && 
        		   result[0].score > result[2].score);
    }
    
    public void testHitStopWord() throws Exception {
    	Doc[] result = query("the");
    	assertEquals(2, result[0].id);
    	assertEquals(1, result.length);
    }
    
    public void testHitEntityLabel() throws Exception {
    	Doc[] result = query("Rio de Janeiro");	
    	assertEquals(1, result[0].id);
    	assertEquals(0, result[1].id);
        assertEquals(2, result.length);
    }

    public void testHitBirthPlaceProperty() throws Exception {
    	Doc[] result = query("birth place");	
    	assertEquals(2, result[0].id);
    	assertEquals(0, result[1].id);
        assertEquals(3, result.length);
    }
    
    /**
     * Ids follow the block order: 0 for jobim, 1 for rio and 2 for movie. The search string is
     * split on single spaces, and tokens are lower-cased later by the two helpers.
     */
    protected Doc[] query(String searchString) throws Exception {
    	create();
    	
    	List<Doc> result = new ArrayList<Doc>();
    	
    	String[] tokens = searchString.split(" ");
    	if (tokens == null) {
    		tokens = new String[1];
    		tokens[1] = searchString;
    	}
    	
    	// These per-entity accumulators are reset after each entity block, so the three blocks
    	// must stay identical in shape.
    	double score = 0.0;
    	int nMatchfield = 0;    	
    	List<String> matchTerms = new ArrayList<String>();
    	
    	for (Field field : jobim) {
    		if (field == null) continue;
    		// scoreField counts exact case-insensitive token matches, so each field adds boost ×
    		// 0, 1 or 10^n.
    		score += scoreField(tokens, field) * field.boost;
    		
    		// Matching here is by substring, which is looser than scoreField. A field can
    		// therefore count toward nMatchfield without adding score; for example, search token
    		// "bir" hits "birth" here but scores nothing.
    		String[] fieldMatchTerms = getMetchTerms(tokens, field);
    		if (fieldMatchTerms.length > 0) nMatchfield++; 
    		
    		for (String fieldMatchTerm : fieldMatchTerms) {
    			// getMetchTerms can return one token several times, so distinct terms are kept by
    			// hand.
    			if (matchTerms.contains(fieldMatchTerm)) continue;
    			matchTerms.add(fieldMatchTerm);
    		}
    	}
    	
    	// Entities with only substring matches score 0 and are left out. With one distinct term,
    	// the sum is averaged over matching fields; with several, it is multiplied by the term
    	// count. A nonzero sum implies an exact match, which is also a substring match, so
    	// nMatchfield is at least 1.
    	if (score != 0) {
        	result.add(new Doc(0, matchTerms.size() == 1 ? score / (double)nMatchfield : matchTerms.size() * score));
    	}
    	
    	matchTerms.clear();
    	score = 0.0;
    	nMatchfield = 0;
    	
    	for (Field field : rio) {
    		if (field == null) continue;
    		score += scoreField(tokens, field) * field.boost;
    		
    		String[] fieldMatchTerms = getMetchTerms(tokens, field);
    		if (fieldMatchTerms.length > 0) nMatchfield++;
    		
    		for (String fieldMatchTerm : fieldMatchTerms) {
    			if (matchTerms.contains(fieldMatchTerm)) continue;
    			matchTerms.add(fieldMatchTerm);    			
    		}    		
    	}
    	
    	if (score != 0) {
        	result.add(new Doc(1, matchTerms.size() == 1 ? score / (double)nMatchfield : matchTerms.size() * score));
    	}

    	matchTerms.clear();
    	score = 0.0;
    	nMatchfield = 0;
    	
    	for (Field field : movie) {
    		if (field == null) continue;
    		score += scoreField(tokens, field) * field.boost;
    		
    		String[] fieldMatchTerms = getMetchTerms(tokens, field);
    		if (fieldMatchTerms.length > 0) nMatchfield++;
    		
    		for (String fieldMatchTerm : fieldMatchTerms) {
    			if (matchTerms.contains(fieldMatchTerm)) continue;
    			matchTerms.add(fieldMatchTerm);    			
    		}    		
    	}

    	if (score != 0) {
        	result.add(new Doc(2, matchTerms.size() == 1 ? score / (double)nMatchfield : matchTerms.size() * score));
    	}
    	
        // Sorts by descending score. The comparator tests the sign of the difference instead of
        // casting it to int, so a gap such as 0.5 does not collapse to 0. Collections.sort is
        // stable, so equal scores keep id order.
        Collections.sort(result,	
        	new Comparator<Doc>() {
				@Override
				public int compare(Doc o1, Doc o2) {
					double score =  o1.score - o2.score;
					if (score > 0) {
						return -1;
					} 
					if (score < 0) {
						return 1;
					}
					return 0;
				}
        	}
        );
        
        return result.toArray(new Doc[result.size()]);
    }

	/**
	 * Returns each lower-cased search token once for every field token containing it. For example,
	 * "place" against "place place" is returned twice.
	 */
	private String[] getMetchTerms(String[] searchTokens, Field field) {
		List<String> matchTerms = new ArrayList<String>();
		String[] fieldTokens = field.value.split(" ");
		for (String searchToken : searchTokens) {
			searchToken = searchToken.toLowerCase();
			for (String fieldToken : fieldTokens) {
				fieldToken = fieldToken.toLowerCase();
				if (!fieldToken.contains(searchToken)) continue;
				
				matchTerms.add(searchToken);								
			}
		}
		return matchTerms.toArray(new String[matchTerms.size()]);
	}

	/**
	 * Counts pairs of equal lower-cased search and field tokens. For example, "Rio de Janeiro"
	 * against "birth place Rio de Janeiro" gives three matches and returns 10^3 = 1000.
	 */
	private double scoreField(String[] searchTokens, Field field) {
		int matchTerms = 0;
		String[] fieldTokens = field.value.split(" ");
		for (String searchToken : searchTokens) {
			searchToken = searchToken.toLowerCase();
			for (String fieldToken : fieldTokens) {
				fieldToken = fieldToken.toLowerCase();
				if (!fieldToken.equals(searchToken)) continue;
				
				matchTerms++;								
			}
		}		
		if (matchTerms == 0 || matchTerms == 1) return matchTerms; 		
		// several exact matches in one field weigh exponentially more
		return Math.pow(10, matchTerms);
	}
	
	/**
	 * One result entry: id is the entity's position in query's order, and score is its adjusted
	 * sum.
	 */
	private class Doc {
		
		int id;
		double score;
		
		public Doc(Integer id, double score) {
			this.id = id;
			this.score = score;
		}
	}
	
	/**
	 * query multiplies this field's scoreField result by boost; name is not read during scoring.
	 */
	private class Field {
		
		String name;
		String value;
		Double boost;
		
		public Field(String name, String value, double boost) {
			this.name = name;
			this.value = value;
			this.boost = boost;
		}				
	}
}
