package org.draravik;

public class Entity extends Feature {

	String page;
	Integer dbin;
	Integer dbout;
	Integer wikiin;
	Integer wikiout;
	Double dbRank;

	/**
	 * Entity fields.
	 *
	 */
	public enum Field {
		LABEL("label"),
		RESOURCE_URI("resourceURI"),
		WIKIPAGE_URI("pageURI"),
		DB_IN_RANK("dbinrank"),
		DB_OUT_RANK("dboutrank"),
		WIKIPAGE_IN_RANK("pageinrank"),
		WIKIPAGE_OUT_RANK("pageoutrank"),
		DBRANK("prank");

		private String field;
		Field(String field){
			this.field = field;
		}

		public String toString() {
			return field;
		}
	}

	/**
	 * Entity field comparators. This enum contains all
	 * available comparators for the entity fields. These
	 * comparators are prepared to sort in ascending order.
	 * If a descendent order is needed, use 
	 * {@link java.util.Collections#reverseOrder(Comparator)}
	 *
	 * @see Entity.Field
	 */
	public enum Comparator {

		DBIN(new java.util.Comparator<Entity>(){
			public int compare(Entity entity1, Entity entity2) {

				if (entity1.getResourceInDegree() == null && entity2.getResourceInDegree() == null)
					return 0;

				if (entity1.getResourceInDegree() == null)
					return -1;

				if (entity2.getResourceInDegree() == null)
					return 1;

				return entity1.getResourceInDegree().intValue() - entity2.getResourceInDegree().intValue(); 
			}
		}),

		DBOUT(new java.util.Comparator<Entity>(){
			public int compare(Entity entity1, Entity entity2) {

				if (entity1.getResourceOutDegree() == null && entity2.getResourceOutDegree() == null)
					return 0;

				if (entity1.getResourceOutDegree() == null)
					return -1;

				if (entity2.getResourceOutDegree() == null)
					return 1;

				return entity1.getResourceOutDegree().intValue() - entity2.getResourceOutDegree().intValue(); 
			}
		}),

		DB_IN_OUT(new java.util.Comparator<Entity>(){
			public int compare(Entity entity1, Entity entity2) {
				// A degree that is not available counts as 0.
				Integer inoutE1 = (entity1.getResourceOutDegree() == null ? 0 : entity1.getResourceOutDegree())
						+ (entity1.getResourceInDegree() == null ? 0 : entity1.getResourceInDegree());
				Integer inoutE2 = (entity2.getResourceOutDegree() == null ? 0 : entity2.getResourceOutDegree())
						+ (entity2.getResourceInDegree() == null ? 0 : entity2.getResourceInDegree());

				return inoutE1.intValue() - inoutE2.intValue(); 
			}
		}),

		PAGEIN(new java.util.Comparator<Entity>(){
			public int compare(Entity entity1, Entity entity2) {

				if (entity1.getPageInDegree() == null && entity2.getPageInDegree() == null)
					return 0;

				if (entity1.getPageInDegree() == null)
					return -1;

				if (entity2.getPageInDegree() == null)
					return 1;

				return entity1.getPageInDegree().intValue() - entity2.getPageInDegree().intValue(); 
			}
		}),

		PAGEOUT(new java.util.Comparator<Entity>(){
			public int compare(Entity entity1, Entity entity2) {

				if (entity1.getPageOutDegree() == null && entity2.getPageOutDegree() == null)
					return 0;

				if (entity1.getPageOutDegree() == null)
					return -1;

				if (entity2.getPageOutDegree() == null)
					return 1;

				return entity1.getPageOutDegree().intValue() - entity2.getPageOutDegree().intValue(); 
			}
		}),
		DBRANK(new java.util.Comparator<Entity>(){
			public int compare(Entity entity1, Entity entity2) {

				if (entity1.getDatabaseRank() == null && entity2.getDatabaseRank() == null)
					return 0;

				if (entity1.getDatabaseRank() == null)
					return -1;

				if (entity2.getDatabaseRank() == null)
					return 1;

				return entity1.getDatabaseRank() > entity2.getDatabaseRank()? 1 : entity1.getDatabaseRank().doubleValue() == entity2.getDatabaseRank().doubleValue() ? 0 : -1; 
			}
		});

		private java.util.Comparator<Entity> comparator;
		Comparator(java.util.Comparator<Entity> comparator){
			this.comparator = comparator;
		}

		public java.util.Comparator<Entity> getComparator() {
			return comparator;
		}
	}

	/**
	 * Get the URI of a wikipedia page related to this entity
	 * @return URI of a wikipedia page
	 */
	public String getPage() {
		return page;
	}

	/**
	 * Set the wikipedia page URI
	 * @param page
	 */
	public void setPage(String page) {
		this.page = page;
	}


	/**
	 * Get the resource indegree. The resource indegree represents the number
	 * of RDF relations having this entity as object.
	 * If resource indegree is not available, null will be returned. 
	 * 
	 * @return resource indegree, if available or null, in other case
	 */
	public Integer getResourceInDegree() {
		return dbin;
	}

	/**
	 * Sets resource indegree. The resource indegree represents the number
	 * of RDF relations having this entity as object.
	 * @param dbin resource indegree
	 */
	public void setResourceInDegree(Integer dbin) {
		this.dbin = dbin;
	}

	/**
	 * Get the resource outdegree. The resource outdegree represents the number
	 * of RDF relations having this entity as subject.
	 * If resource outdegree is not available, null will be returned. 
	 * 
	 * @return resource outdegree, if available or null, in other case
	 */
	public Integer getResourceOutDegree() {
		return dbout;
	}

	/**
	 * Sets resource outdegree. The resource outdegree represents the number
	 * of RDF relations having this entity as subject.
	 * @param dbout resource outdegree
	 */
	public void setResourceOutDegree(Integer dbout) {
		this.dbout = dbout;
	}

	/**
	 * Get the wikipage indegree. The wikipage indegree represents the number
	 * of wikipedia links pointing this entity.
	 * If wikipage indegree is not available, null will be returned. 
	 * 
	 * @return wikipage indegree if available or null, in other case
	 */
	public Integer getPageInDegree() {
		return wikiin;
	}

	/**
	 * Sets the wikipage indegree. 
	 * @param wikiin
	 */
	public void setPageInDegree(Integer wikiin) {
		this.wikiin = wikiin;
	}

	/**
	 * Get the wikipage outdegree. The wikipage outdegree represents the number
	 * of wikipedia links going out of this entity.
	 * If wikipage outdegree is not available, null will be returned. 
	 * 
	 * @return wikipage outdegree, if available or null, in other case
	 */
	public Integer getPageOutDegree() {
		return wikiout;
	}

	/**
	 * Sets the wikipage outdegree. 
	 * @param wikiout
	 */
	public void setPageOutDegree(Integer wikiout) {
		this.wikiout = wikiout;
	}

	/**
	 * Get the database rank. This rank may be null if it is not available.
	 * 
	 * @return database rank, or null
	 */
	public Double getDatabaseRank() {
		return dbRank;
	}

	/**
	 * Sets the database rank
	 * 
	 * @param dbRank database rank value 
	 */
	public void setDatabaseRank(Double dbRank) {
		this.dbRank = dbRank;
	}
}
