package de.vw.exam.client.utilities.util.util;

/**
 * Stand-in for the client platform's TextUtil. An escape table holds pairs of a raw character and
 * its escape letter; an escaped character is written as a backslash followed by its letter.
 * Null stays null.
 */
public final class TextUtil {

	private static final char ESCAPE = '\\';

	private TextUtil() {
	}

	public static String escapeString(String s, char[][] escapes) {
		if (s == null) {
			return null;
		}
		final StringBuilder b = new StringBuilder(s.length());
		for (final char c : s.toCharArray()) {
			final char[] row = find(escapes, c, 0);
			if (row == null) {
				b.append(c);
			} else {
				b.append(ESCAPE).append(row[1]);
			}
		}
		return b.toString();
	}

	/** An escape letter missing from the table is kept as it stands, with its backslash. */
	public static String unescapeString(String s, char[][] escapes) {
		if (s == null) {
			return null;
		}
		final StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			final char[] row = (c == ESCAPE && i + 1 < s.length()) ? find(escapes, s.charAt(i + 1), 1) : null;
			if (row == null) {
				b.append(c);
			} else {
				b.append(row[0]);
				i++;
			}
		}
		return b.toString();
	}

	private static char[] find(char[][] escapes, char c, int column) {
		for (final char[] row : escapes) {
			if (row[column] == c) {
				return row;
			}
		}
		return null;
	}
}
