package org.drasalio.openqa.search.index;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.RDFNode;

import java.sql.Connection;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.drasalio.openqa.starpath.sqlite.CreateDatabase;

/**
 * Builds the SQLite entity file: the persons read from the SPARQL endpoint, each stored with its
 * sentences (as {@link PostGisEntitySentenceIndexBuilder} makes them) and its trends rank in
 * ENTITY_TABLE_RANK, then the full-text index ENTITY_TABLE_RANK_INDX that the PostgreSQL +
 * SQLite search reads.
 */
public class SQLiteEntitySentenceIndexBuilder {

	/**
	 * args: the SQLite file, the first offset and the offset to stop before.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.out.println(" use <file> <start> <till> e.g. entities_ranked.idx 0 1000000");
			return;
		}
		String file = args[0];
		Connection conn = CreateDatabase.getNewConnection(file, false);
		CreateDatabase.createDBRankTable(conn);

		Thread thread = new Thread(new IndexThreadRunnable(Integer.parseInt(args[1]), Long.parseLong(args[2]), file));
		thread.start();
		thread.join();

		createRankIndex(conn);
		conn.close();
	}

	/**
	 * Stores the persons of the rows from offset start up to till into the ranked table of the
	 * file.
	 */
	public static void createIndex(int start, long till, String file) throws Exception {
		Connection conn = CreateDatabase.getNewConnection(file, false);

		int pageSize = 1000000;
		int offset = start;
		boolean loop = true;

		String lastSURI = null;
		Entity e = null;
		Set<String> entitySentence = new HashSet<String>();

		while (loop && offset < till) {
			String sparqlQuery = PostGisEntitySentenceIndexBuilder.personTriplesQuery(pageSize, offset);

			System.out.println("Stored triples ... " + offset);
			ResultSet rs = PostGisEntitySentenceIndexBuilder.executeSparql(sparqlQuery);
			if (rs == null)
				break;

			while (rs.hasNext()) {
				QuerySolution qs = rs.next();
				String sURI = qs.get("s").toString();
				String pURI = qs.get("p").toString();
				String subject = qs.getLiteral("slabel").getValue().toString();
				String predicate = qs.getLiteral("plabel").getValue().toString();

				String oLabel = qs.getLiteral("olabel") == null ? null : qs.getLiteral("olabel").getValue().toString();
				RDFNode oNode = qs.get("o");
				String oURI = null;
				if (!oNode.isLiteral()) {
					oURI = oNode.toString();
				} else {
					oLabel = qs.getLiteral("o").getLexicalForm();
				}

				if (!sURI.equals(lastSURI)) {
					if (e != null)
						storeEntity(conn, lastSURI, e, entitySentence);
					e = new Entity(sURI, subject);
					lastSURI = sURI;
				}
				System.out.println("Indexing\t" + sURI + "\t" + pURI);

				e.addProperty(pURI, WordUtils.capitalize(predicate), oURI,
						oLabel == null ? null : WordUtils.capitalize(oLabel));

				if (PostGisEntitySentenceIndexBuilder.inList(predicate))
					PostGisEntitySentenceIndexBuilder.addSentences(entitySentence, subject, predicate, oLabel);
			}

			loop = rs.getRowNumber() == pageSize;
			offset += pageSize;
		}

		// The last subject read has no following subject to finish it.
		if (e != null)
			storeEntity(conn, lastSURI, e, entitySentence);
		conn.close();
	}

	private static void storeEntity(Connection conn, String uri, Entity e, Set<String> entitySentence)
			throws Exception {
		CreateDatabase.insertRankedEntity(conn, uri, StringUtils.join(entitySentence, " "),
				EntitySerializationUtil.write(e), PostGisEntitySentenceIndexBuilder.rank(uri));
		entitySentence.clear();
	}

	/**
	 * The full-text index over the ranked table's sentences, holding the stored entity too.
	 */
	private static void createRankIndex(Connection conn) throws Exception {
		Statement statement = conn.createStatement();
		statement.executeUpdate("CREATE VIRTUAL TABLE ENTITY_TABLE_RANK_INDX USING fts4(content=ENTITY_TABLE_RANK,"
				+ " resourceURI, keysentences, data, notindexed=resourceURI, notindexed=data)");
		statement.executeUpdate("INSERT INTO ENTITY_TABLE_RANK_INDX(ENTITY_TABLE_RANK_INDX) VALUES('rebuild')");
		statement.close();
	}
}
