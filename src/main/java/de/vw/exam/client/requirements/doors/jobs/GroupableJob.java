/*
 * Lets a job state how many progress ticks it will consume.
 */
package de.vw.exam.client.requirements.doors.jobs;

public interface GroupableJob {
	public int getTicks();
}
