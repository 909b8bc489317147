package de.vw.exam.shared.ws1.requirements;

/**
 * Stand-in for a rich text (RTF) attribute of a test case.
 */
public class RQRichtextAttributeTO extends RQStringValueAttributeTO {
}
