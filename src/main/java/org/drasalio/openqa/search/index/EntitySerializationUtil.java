/*
 * Converts serializable objects to a byte array with Java serialization and back, checking the
 * type of the object read.
 */
package org.drasalio.openqa.search.index;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization of entities to bytes and back.
 */
public class EntitySerializationUtil {

	public static byte[] write(Serializable entity) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The stream is closed before toByteArray, so its buffered data has reached the byte
		// array.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(entity);
		}
		return bytes.toByteArray();
	}

	public static <T> T read(byte[] bytes, Class<T> type) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			// type.cast throws ClassCastException for an object of another type, and a stored null
			// comes back as null.
			return type.cast(in.readObject());
		}
	}
}
