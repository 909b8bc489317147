package de.vw.exam.shared.common.python;

import java.util.regex.Pattern;

/**
 * Stand-in for the client platform's PythonUtil: a name is conform when it is an identifier that
 * starts with a letter or '_' and goes on with letters, digits or '_'.
 */
public final class PythonUtil {

	private static final Pattern IDENTIFIER = Pattern.compile("[a-zA-Z_][a-zA-Z0-9_]*");

	private PythonUtil() {
	}

	public static boolean isPythonConformName(String name) {
		return name != null && IDENTIFIER.matcher(name).matches();
	}
}
