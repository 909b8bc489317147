package de.vw.exam.shared.common.util;

/**
 * Stand-in for the client platform's StringUtil.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/** True for null and "". */
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
