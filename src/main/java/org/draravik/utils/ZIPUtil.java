/*
 * Writes each entry of a zip stream to a file under a target folder, creating folders as needed
 * and overwriting files that exist.
 */
package org.draravik.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZIPUtil {

	/**
	 * Extracts every entry of the zip stream under the folder, keeping the entries' paths.
	 */
	public static void unzip(InputStream zipStream, String folder) throws IOException {
		File target = new File(folder);
		try (ZipInputStream zip = new ZipInputStream(zipStream)) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(target, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// A file entry can name a nested path with no directory entry before it, so
					// its parent folders are made first.
					file.getParentFile().mkdirs();
					// Only the current entry's bytes are copied, because the zip stream stops at
					// the end of each entry.
					Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
