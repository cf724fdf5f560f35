package org.draravik;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.drasalio.kbox.KBox;
import org.apache.log4j.Logger;
import org.draravik.dao.TrendsDAO;
import org.draravik.utils.ZIPUtil;

public class Knowledgebase {

	private static Logger logger = Logger.getLogger(Knowledgebase.class);

	public static Knowledgebase DBpedia39 = new Knowledgebase("DBpedia", "3.9");

	protected static final String KB_FILE_NAME = "kb.trends";

	protected String knowladgebase;
	protected String version;	

	TrendsDAO dao = new TrendsDAO();
	Connection connection;
	private static String dbFile = "";

	protected Knowledgebase(String knowladgebase, String version) {
		this.knowladgebase = knowladgebase;
		this.version = version;

		try {
			initialize();
		} catch (Exception e) {
			logger.error("Error initializig class.",e);
			throw new RuntimeException(e);
		}
	}

	private void initialize() throws Exception {
		if (dbFile == null || dbFile.equals("") || connection == null){
			String knowledgebaseDir = "http://draravik.drasalio.org/libs/"+knowladgebase.toLowerCase() + "/" + version;
			URL knowledgebaseURL = new URL(knowledgebaseDir + "/" + KB_FILE_NAME);
			File kbFile = KBox.getResource(knowledgebaseURL);

			if (kbFile == null || !kbFile.exists()){
				URL kbDirURL = new URL(knowledgebaseDir);
				File kbDir = KBox.newDir(kbDirURL);
				
				//TODO: Check the existence of kb.trends after updating.
				ZIPUtil.unzip(knowledgebaseURL.openStream(), kbDir.getAbsolutePath());
				kbFile = new File(kbDir.getAbsolutePath() + File.separator + KB_FILE_NAME);
			}

			dbFile = kbFile.getAbsolutePath();
			connection = TrendsDAO.getNewConnection(dbFile, true);			
		}
	}

	//****************************************************************
	//*									UTILITY METHODS
	//****************************************************************
	/**
	 * Sort a list of entities by their feature. This method
	 * do not require any AKB connection.
	 * 
	 * @param entities
	 * @param comparator Comparator of {@link Entity} fields
	 */
	public static void sortEntities(List<Entity> entities, Entity.Comparator comparator) {
		Comparator<Entity> reverseComparator = Collections.reverseOrder(comparator.getComparator());
		Collections.sort(entities, reverseComparator);
	}

	/**
	 * Sort a list of classes by their feature. This method
	 * do not require any AKB connection.
	 * 
	 * @param classes
	 * @param comparator Comparator of {@link Class} fields
	 */
	public static void sortClasses(List<Class> classes, Class.Comparator comparator) {
		Comparator<Class> reverseComparator = Collections.reverseOrder(comparator.getComparator());
		Collections.sort(classes, reverseComparator);
	}

	/**
	 * Sort a list of properties by their feature. This method
	 * do not require any AKB connection.
	 * 
	 * @param properties
	 * @param comparator Comparator of {@link Property} fields
	 */	
	public static void sortProperties(List<Property> properties, Property.Comparator comparator) {
		Comparator<Property> reverseComparator = Collections.reverseOrder(comparator.getComparator());
		Collections.sort(properties, reverseComparator);
	}
	
	/**
	 * Order an array of entities URIs, by their feature. The entity details
	 * are retrieved from the database before sorting.
	 * 
	 * @param entitiesURIs entities URIs to be order. This vector is alterated and when the method finishes this vector contains the entities rearraged in queried order
	 * @param comparator comparator field
	 * @throws Exception
	 */
	public void sort(String[] entitiesURIs, Entity.Comparator comparator) throws Exception {
		List<Entity> entities = dao.getEntities(knowladgebase, version,entitiesURIs, connection);
		Comparator<Entity> reverseComparator = Collections.reverseOrder(comparator.getComparator());
		Collections.sort(entities, reverseComparator);

		for (Entity entity : entities) {				
			entitiesURIs[entities.indexOf(entity)] = entity.getURI();
		}					
	}

	//****************************************************************
	//*							CLASS METHODS
	//****************************************************************

	/**
	 * List the {@link Class}es that contains the string filter in their fields.
	 * 
	 * @param stringFilter String which the classes should match
	 * @param first result to {@link Class} be listed. 
	 * @param pageSize amount  of {@link Class}es by after which the listing will stop
	 * @return list of classes that match the string filter
	 * @throws Exception 
	 */
	public List<Class> getClasses(String stringFilter, int first, int pageSize) throws Exception{
		return dao.getClasses(stringFilter, first, pageSize, knowladgebase, version, SortOption.EMPTY, connection);
	}
	
	/**
	 * List all classes the AKB segment with providing pagination.
	 * 
	 * @param first result to {@link Class} be listed. 
	 * @param pageSize amount  of {@link Class}es by after which the listing will stop
	 * @return list of classes
	 * @throws Exception
	 */
	public List<Class> getClasses(int first, int pageSize) throws Exception {
		return dao.getClasses("", first, pageSize, knowladgebase, version, SortOption.EMPTY, connection);
	}
	
	/**
	 * List {@link Class}es that contains the string filter in their fields with 
	 * pagination and ordering.
	 * 
	 * @param stringFilter String which the classes should match
	 * @param first result to {@link Class} be listed. 
	 * @param pageSize amount  of {@link Class}es by after which the listing will stop
	 * @param field {@link Class} field to be use to order the classes
	 * @param order ordering direction of the resulted page
	 * @return list of classes that match the string filter
	 * @throws Exception 
	 */
	public List<Class> getClasses(String stringFilter, int first, int pageSize, Class.Field field, Order order) throws Exception {
		SortOption sortOption = new SortOption(field.toString(), order.toString());
		return dao.getClasses(stringFilter, first, pageSize, knowladgebase,
				version, sortOption, connection);
	}
	
	/**
	 * List all classes the AKB segment with pagination and ordering.
	 * 
	 * @param first result to {@link Class} be listed. 
	 * @param pageSize amount  of {@link Class}es by after which the listing will stop
	 * @param field {@link Class} field to be use to order the classes
	 * @param order ordering direction of the resulted page
	 * @return list of classes
	 * @throws Exception
	 */
	public List<Class> getClasses(int first, int pageSize, Class.Field field, Order order) throws Exception {
		SortOption sortOption = new SortOption(field.toString(), order.toString());
		return dao.getClasses("", first, pageSize, knowladgebase, version, sortOption, connection);
	}
	
	/**
	 * Retrieve classes with the provided classes uris.
	 * @param classesURIs classes uris.
	 * @return list of classes
	 * @throws Exception 
	 */
	public List<Class> getClasses(String[] classesURIs) throws Exception {		
		return dao.getClasses(knowladgebase, version, classesURIs, connection);
	}

	/**
	 * Get {@link Class} details
	 * @param classURI
	 * @return
	 * @throws Exception
	 */
	public Class getClass(String classURI) throws Exception {
		return dao.getClass(knowladgebase, version, classURI, connection);
	}

	//****************************************************************
	//*									ENTITY METHODS
	//****************************************************************

	/**
	 * Get the entity details
	 * 
	 * @param entityURI
	 * @return
	 * @throws Exception
	 */
	public Entity getEntity(String entityURI) throws Exception {
		return dao.getEntity(knowladgebase, version, entityURI, connection);
	}

	/**
	 * get the details related to the provided entity URIs.
	 * 
	 * @param entitiesURIs
	 * @return
	 * @throws Exception 
	 */
	public List<Entity> getEntities(String[] entitiesURIs) throws Exception {
		return dao.getEntities(knowladgebase, version, entitiesURIs, connection);
	}


	/**
	 * Get {@link Entity}es that contains the one of the terms in
	 * its label. 
	 * 
	 * @param terms string with terms which one should be contained in the 
	 *  {@link Entity}
	 * @return
	 * @throws Exception
	 */
	public Iterable<Entity> getEntitiesByTerms(String terms) throws Exception {
		return dao.listEntitiesWithTerms(terms, knowladgebase, version, connection);	
	}

	/**
	 * List entities that contains the string filter in their fields and
	 * order the resulted pages by the provided field.
	 * 
	 * @param stringFilter String which the entity should match
	 * @param first result to {@link Entity} be listed. 
	 * @param pageSize amount  of {@link Entity}es by after which the listing will stop
	 * @param field {@link Entity} field to be use to order the entities
	 * @param order ordering direction of the resulted page
	 * @return list of entities that satisfies the provided requirements
	 * @throws Exception
	 */
	public List<Entity> getEntities(String stringFilter, int first, int pageSize, Entity.Field field, Order order) throws Exception{
		SortOption sortOption = new SortOption(field.toString(), order.toString());
		return dao.getEntities(stringFilter, first, pageSize, knowladgebase, version, sortOption, connection);	
	}

	/**
	 * List all the entities in the AKB segment with the possibility of set the
	 * ordering field and the ordering type.
	 *
	 * @param first result to {@link Entity} be listed. 
 	 * @param pageSize amount  of {@link Entity}es by after which the listing will stop
	 * @param field {@link Entity} field to be use to order the entities
	 * @param order ordering direction of the resulted page
	 * @return list of entities that satisfies the provided requirements
	 * @throws Exception
	 */
	public List<Entity> getEntities(int first, int pageSize, Entity.Field field, Order order) throws Exception {
		SortOption sortOption = new SortOption(field.toString(), order.toString());
		return dao.getEntities("", first, pageSize, knowladgebase, version, sortOption, connection);
	}
	
	/** 
	 * List all the entities that contains the string filter in their fields. The listing order is 
	 * undetermined.
	 * 
	 * @param stringFilter String which the entity should match
	 * @param first result to {@link Entity} be listed. 
 	 * @param pageSize amount  of {@link Entity}es by after which the listing will stop
	 * @return list of entities that satisfies the provided requirements
	 * @throws Exception
	 */
	public List<Entity> getEntities(String stringFilter, int first, int pageSize) throws Exception {
 		return dao.getEntities(stringFilter, first, pageSize, knowladgebase, version, SortOption.EMPTY, connection);
	}
	
	
	/**
	 * List all the entities in the AKB segment. The listing order is undetermined.
	 * 
	 * @param first result to {@link Entity} be listed. 
  	 * @param pageSize amount  of {@link Entity}es by after which the listing will stop
	 * @return list of entities that satisfies the provided requirements
	 * @throws Exception
	 */
	public List<Entity> getEntities(int first, int pageSize) throws Exception {
		return  dao.getEntities("", first, pageSize, knowladgebase, version, SortOption.EMPTY, connection);
	}
	
	/**
	 * {@link Iterable} to all the entities in the AKB segment, fetched page by page.
	 * To have more details about initiate or closing iteration, check the
	 * {@link Iterable} documentation.
	 * 
	 * @return {@link Iterable} with entities that satisfies the provided requirements
	 * @throws Exception
	 */
	public Iterable<Entity> getEntities() throws Exception {		

		FeatureList<Entity> eIterable = new FeatureList<Entity>();
		eIterable.setIterator(new FeatureInterator<Entity>(){
			public List<Entity> getFeature(Integer first, Integer pageSize) throws Exception {
				return getEntities(first, pageSize);
			}
		});

		return eIterable;		
	}

	/**
	 * {@link Iterable} to all the classes in the AKB segment, fetched page by page.
	 * To have more details about initiate or closing iteration, check the
	 * {@link Iterable} documentation.
	 * 
	 * @return list of classes
	 * @throws Exception
	 */
	public Iterable<Class> getClasses() throws Exception {

		FeatureList<Class> cIterable = new FeatureList<Class>();
		cIterable.setIterator(new FeatureInterator<Class>(){
			public List<Class> getFeature(Integer first, Integer pageSize) throws Exception {
				return getClasses(first, pageSize);
			}
		});

		return cIterable;			
	}
	//****************************************************************
	//*									PROPERTY METHODS
	//****************************************************************
	/**
	 * {@link Iterable} to all the properties in the AKB segment, fetched page by page.
	 * @return 
	 * @throws Exception
	 */
	public Iterable<Property> getProperties() throws Exception{
		FeatureList<Property> cIterable = new FeatureList<Property>();
		cIterable.setIterator(new FeatureInterator<Property>(){
			public List<Property> getFeature(Integer first, Integer pageSize) throws Exception {
				return getProperties(first, pageSize);
			}
		});
		return cIterable;
	}

	/**
	 * List {@link Property} that contains the string filter in its fields.
	 *
	 * @param stringFilter String which the property should match
	 * @param first result to {@link Property} be listed. 
 	 * @param pageSize amount  of {@link Property}es by after which the listing will stop
	 * @param field {@link Property} field to be use to order the properties
	 * @param order ordering direction of the resulted page
	 * @return list of {@link Property} that contains the string filter in its description
	 * @throws Exception 
	 */
	public List<Property> getProperties(String stringFilter, int first, int pageSize, Property.Field field, Order order) throws Exception{
		SortOption sortOption = new SortOption(field.toString(), order.toString());
		return dao.getProperties(stringFilter, first, pageSize, knowladgebase, version, sortOption, connection);
	}

	/**
	 * List all the properties in the AKB segment.
	 *
	 * @param first result to {@link Property} be listed. 
 	 * @param pageSize amount  of {@link Property}es by after which the listing will stop
	 * @param field {@link Property} field to be use to order the properties
	 * @param order ordering direction of the resulted page
	 * @return list of properties that satisfies the provided requirements
	 * @throws Exception
	 */	
	public List<Property> getProperties(int first, int pageSize, Property.Field field, Order order) throws Exception {
		SortOption sortOption = new SortOption(field.toString(), order.toString());
		return dao.getProperties("", first, pageSize, knowladgebase, version, sortOption, connection);
	}
	
	/**
	 * List the properties that contains the string filter in their fields.
	 * 
	 * @param stringFilter String which the properties should match
	 * @param first result to {@link Property} be listed. 
 	 * @param pageSize amount  of {@link Property}es by after which the listing will stop
	 * @return list of properties that satisfies the provided requirements
	 * @throws Exception
	 */
	public List<Property> getProperties(String stringFilter, int first, int pageSize) throws Exception{
		return dao.getProperties(stringFilter, first, pageSize, knowladgebase, version, SortOption.EMPTY, connection);
	}
	
	/**
	 * List all the properties in the AKB segment.
	 * 
	 * @param first result to {@link Property} be listed. 
 	 * @param pageSize amount  of {@link Property}es by after which the listing will stop
	 * @return list of properties that satisfies the provided requirements
	 * @throws Exception
	 */	
	public List<Property> getProperties(int first, int pageSize) throws Exception {
		return dao.getProperties("", first, pageSize, knowladgebase, version, SortOption.EMPTY, connection);
	}

	/**
	 * Get {@link Property} details
	 * @param propertyURI
	 * @return
	 * @throws Exception
	 */
	public Property getProperty(String propertyURI) throws Exception{
		return dao.getProperty(knowladgebase, version, propertyURI, connection);
	}

	/**
	 * Get {@link Property} with the provided URIs.
	 * @param propertiesURIs
	 * @return
	 * @throws Exception
	 */
	public List<Property> getProperties(String[] propertiesURIs) throws Exception{
		return dao.getProperties(knowladgebase, version,propertiesURIs, connection);
	}	
	
	/**
	 * Get {@link Class}es that contains the one of the terms in
	 * its label. 
	 * 
	 * @param stringTerms
	 * @return
	 * @throws Exception
	 */
	public Iterable<Class> getClassByTerms(String stringTerms) throws Exception {
		return dao.listClassesWithTerms(stringTerms, knowladgebase, version, connection);
	}

	/**
	 * Get {@link Property}es that contains the one of the terms
	 * in its label. 
	 * 
	 * @param stringTerms
	 * @return
	 * @throws Exception
	 */
	public Iterable<Property> getPropertyByTerms(String stringTerms) throws Exception {
		return dao.listPropertiesWithTerms(stringTerms, knowladgebase, version, connection);
	}
	
	/**
	 * Get the amount of {@link Entity}es that match one of the provided terms.
	 * @param terms
	 * @return
	 * @throws Exception
	 */
	public int getTermOccurrence(String terms) throws Exception {
		return dao.getTermOccurrences(terms, knowladgebase, version, connection); 
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			connection.close();
		} finally {
			super.finalize();
		}
	}
}
