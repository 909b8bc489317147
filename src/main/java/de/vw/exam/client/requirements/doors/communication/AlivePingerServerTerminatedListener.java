package de.vw.exam.client.requirements.doors.communication;

/**
 * Listener to be called when the session manager is found to be no longer
 * reachable.
 */
public interface AlivePingerServerTerminatedListener {

	/**
	 * Called with no arguments, so any state needed for cleanup must be held by the
	 * implementation.
	 */
	public void onServerTerminated();

}
