package org.draravik.scc;

import java.io.Serializable;

/**
 * The value stored, serialized, in the data column of an entity index.
 */
public class SCC implements Serializable {

	private static final long serialVersionUID = 1L;
}
