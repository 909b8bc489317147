/*
 * Chooses between full and short names; fromBoolean maps true to FULL_NAMES, and getOpposite swaps
 * the two.
 */
package de.vw.exam.client.requirements.doors.datamodel;

public enum NameMode {
	FULL_NAMES, SHORT_NAMES;
	
	public NameMode getOpposite() {
		switch (this) {
			case FULL_NAMES:
				return SHORT_NAMES;
			case SHORT_NAMES:
				return FULL_NAMES;
		}
		// Unreachable for the two current constants.
		return null;
	}
	
	public static NameMode fromBoolean(final boolean b) {
		return (b ? FULL_NAMES : SHORT_NAMES);
	}
}
