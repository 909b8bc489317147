package de.vw.exam.client.utilities.util.util;

import de.vw.exam.shared.common.util.StringUtil;

/**
 * Stand-in for the client platform's Util.
 */
public final class Util {

	private Util() {
	}

	/** True for null and "". */
	public static boolean isEmpty(String s) {
		return StringUtil.isEmpty(s);
	}
}
