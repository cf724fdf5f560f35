/*
 * Captures, as UTF-8 text, what an action prints while standard output is swapped for a memory
 * buffer.
 */
package org.drasalio.openqa;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * What a piece of code prints to standard output.
 */
public class Printed {

	public interface Action {
		void run() throws Exception;
	}

	public static String by(Action action) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			action.run();
		} finally {
			// Restored even when the action throws.
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}
}
