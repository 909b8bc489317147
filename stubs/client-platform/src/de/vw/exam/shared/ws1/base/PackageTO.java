package de.vw.exam.shared.ws1.base;

/**
 * Stand-in for the server's package transfer object.
 */
public class PackageTO extends ElementTO {
}
