package de.vw.exam.shared.ws1.types;

import de.vw.exam.shared.ws1.basetypes.JobState;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Stand-in for the progress of a server-side job.
 */
public class JobTO extends MinimalEObjectImpl.Container {

	private JobState state;

	public JobState getState() {
		return state;
	}

	public void setState(JobState state) {
		this.state = state;
	}
}
