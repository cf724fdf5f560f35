/*
 * Turns Java-serialized bytes back into an SCC, as kept in an entity index's data column.
 */
package org.draravik.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import org.draravik.scc.SCC;

public class EntitySCCSerializationUtil {

	/**
	 * Reads back an SCC written with Java serialization.
	 */
	public static SCC read(byte[] bytes) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			// The cast throws ClassCastException when the stream holds another type.
			return (SCC) in.readObject();
		}
	}
}
