/*
 * Helpers that print internal diagnostics to standard output, but only when the internal-debug
 * system property is set. Both methods check the same flag, which is read once when the class
 * loads, so changing the property afterwards has no effect.
 */
package com.fendenor.logger.logging.helpers;

import java.io.PrintStream;

public final class Util {
	private static PrintStream ps = System.out;
	/**
	 * Boolean.valueOf gives true only for "true", ignoring case; a missing property (null) or any
	 * other text leaves debug output off.
	 */
	private static boolean debugInternal = Boolean.valueOf(System.getProperties().getProperty(Constants.KEY_PROP_LOG_DEBUG_INTERNAL));

	public static void debugInternalMessage(String ... infos) {
		if (debugInternal) {
			StringBuilder stringBuilder = new StringBuilder();
			for (String info : infos) {
				stringBuilder.append(info);
				// The separator is added after every part, so ("a", "b") prints "a - b - ",
				// including the trailing separator.
				stringBuilder.append(" - ");
			}
			ps.println(stringBuilder.toString());
		}
	}

	public static void debugInternal(final String methodName, final Object object) {
		if (debugInternal) {
			StringBuilder stringBuilder = new StringBuilder();
			if (object != null) {
				stringBuilder.append(methodName);
				stringBuilder.append(" - classloader details: ");
				stringBuilder.append(Integer.valueOf(object.getClass().getClassLoader().hashCode()));
				stringBuilder.append(" - ");
				stringBuilder.append(object.getClass().getClassLoader().toString());
				ps.println(stringBuilder.toString());

				// Clears the builder so the same instance can build the second line; the object
				// prints as two lines, class loader first.
				stringBuilder.delete(0, stringBuilder.length());

				stringBuilder.append(methodName);
				stringBuilder.append(" - object details: ");
				stringBuilder.append(object.toString());
				stringBuilder.append(" hashcode: ");
				stringBuilder.append(Integer.valueOf(object.hashCode()));
				ps.println(stringBuilder.toString());
			} else {
				stringBuilder.append(methodName);
				stringBuilder.append(" - object is null");
				ps.println(stringBuilder.toString());
			}
		}
	}

}
