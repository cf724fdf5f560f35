package org.drasalio.kbox;

import java.io.File;
import java.net.URL;

/**
 * Stand-in for the KBox resource library, which can't be had here. A URL's resource is the local
 * file kept for it in the KBox folder: the system property "kbox.dir", by default ~/.kbox, then
 * the URL's host and path. It downloads nothing.
 */
public class KBox {

	static File localFile(URL url) {
		String folder = System.getProperty("kbox.dir", System.getProperty("user.home") + File.separator + ".kbox");
		return new File(folder, url.getHost() + url.getPath());
	}

	/**
	 * The local file kept for the URL, or null when there is none.
	 */
	public static File getResource(URL url) {
		File file = localFile(url);
		return file.exists() ? file : null;
	}

	/**
	 * Makes and returns the folder kept for the URL.
	 */
	public static File newDir(URL url) {
		File dir = localFile(url);
		dir.mkdirs();
		return dir;
	}
}
