package de.vw.exam.shared.ws1.types.devel;

import de.vw.exam.shared.ws1.types.NameTO;

/**
 * Stand-in for the client platform's NameUtil.
 */
public final class NameUtil {

	private NameUtil() {
	}

	public static NameTO createSimpleNameTO(String name) {
		final NameTO nameTO = new NameTO();
		nameTO.setDisplayText(name);
		return nameTO;
	}
}
