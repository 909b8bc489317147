package de.vw.exam.shared.ws1.basetypes;

/**
 * Stand-in for the server's attribute (tag definition) types that a synced attribute pair names.
 */
public enum TagDefType {
	STRING, RICH_TEXT
}
