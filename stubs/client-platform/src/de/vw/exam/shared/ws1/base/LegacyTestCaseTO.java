package de.vw.exam.shared.ws1.base;

/**
 * Stand-in for the server's test case transfer object.
 */
public class LegacyTestCaseTO extends ElementTO {
}
