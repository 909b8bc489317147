package de.vw.exam.shared.ws1.basetypes.devel;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the client platform's ElementKindUtil.
 */
public final class ElementKindUtil {

	private ElementKindUtil() {
	}

	/** The kinds a browser filtered to the given kinds shows. */
	public static Set<ElementKind> getShownTypesTO(ElementKind[] kinds) {
		final Set<ElementKind> shown = EnumSet.noneOf(ElementKind.class);
		shown.addAll(Arrays.asList(kinds));
		return shown;
	}
}
