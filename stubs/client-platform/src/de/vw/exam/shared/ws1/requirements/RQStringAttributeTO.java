package de.vw.exam.shared.ws1.requirements;

/**
 * Stand-in for a string attribute of a test case.
 */
public class RQStringAttributeTO extends RQStringValueAttributeTO {
}
