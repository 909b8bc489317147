package de.vw.exam.shared.ws1.basetypes;

/**
 * Stand-in for the state of a server-side job.
 */
public enum JobState {
	RUNNING, CANCELED, FINISHED
}
