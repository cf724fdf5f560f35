/*
 * Reading DBpedia39 runs Knowledgebase setup, which opens its database connection.
 */
package org.draravik;

public class DraraVik {



	public static void main(String[] args) {


		Knowledgebase draravik = Knowledgebase.DBpedia39;		
	}
}
