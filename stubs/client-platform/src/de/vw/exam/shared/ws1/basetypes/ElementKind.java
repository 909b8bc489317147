package de.vw.exam.shared.ws1.basetypes;

/**
 * Stand-in for the server's element kinds: the kinds of the test-management model here.
 */
public enum ElementKind {
	PACKAGE, TEST_CASE, LEGACY_TEST_CASE
}
