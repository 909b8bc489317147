package de.vw.exam.client.common.ui;

/**
 * Stand-in for the client platform's EnumPresentation: each enum literal has one label, its name
 * in words with a capital first letter (NOT_YET_SPECIFIED is "Not yet specified"), and each label
 * leads back to its literal.
 */
public final class EnumPresentation {

	private EnumPresentation() {
	}

	public static String getLabel(Enum<?> literal) {
		final String words = literal.name().replace('_', ' ').toLowerCase();
		return Character.toUpperCase(words.charAt(0)) + words.substring(1);
	}

	/** Null when no literal of the type has the label. */
	public static Enum<?> getEnumLiteral(Class<? extends Enum<?>> type, String label) {
		for (final Enum<?> literal : type.getEnumConstants()) {
			if (getLabel(literal).equals(label)) {
				return literal;
			}
		}
		return null;
	}
}
