package de.vw.exam.shared.ws1.types;

/**
 * Stand-in for the server's full name of an element: the names from the root down, joined by '.'.
 */
public class FullnameTO extends NameTO {
}
