package de.vw.exam.shared.ws1.basetypes;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the server's test case state enumeration. VALUES lists the states in the order of
 * values().
 */
public enum TestCaseState {
	NOT_YET_SPECIFIED, SPECIFIED, REVIEWED, NOT_YET_IMPLEMENTED, IMPLEMENTED, PRODUCTIVE, INVALID;

	public static final List<TestCaseState> VALUES = Collections.unmodifiableList(Arrays.asList(values()));
}
