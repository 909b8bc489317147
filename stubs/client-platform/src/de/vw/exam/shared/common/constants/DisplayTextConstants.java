package de.vw.exam.shared.common.constants;

/**
 * Stand-in for the client platform's display text constants: the separator of DOORS object paths.
 * It is used as a literal and as a regular expression, so it holds no regex metacharacter.
 */
public interface DisplayTextConstants {

	String DOORS_PATH_SEPARATOR_STRING = "/";
}
