package de.vw.exam.shared.ws1.requirements;

/**
 * Stand-in for an enum attribute; the value is the literal of a test case.
 */
public class RQEnumAttributeTO extends RQStringValueAttributeTO {
}
