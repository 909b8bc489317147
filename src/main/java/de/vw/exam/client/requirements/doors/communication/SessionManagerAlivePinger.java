/*
 * Keeps DOORS sessions alive by asking a session manager over RMI, at a fixed interval for each
 * session ID, whether the session is still alive, with all pings running on one shared timer
 * thread. Starting a session creates a ping task, schedules it and records it under its session
 * ID; stopping removes and cancels that task. Each run calls alive for its session, and a false
 * answer makes the task notify its listener and cancel itself. Remote and runtime errors are only
 * logged, so the timer thread survives them and the next run still happens.
 */
package de.vw.exam.client.requirements.doors.communication;

import de.ixvania.exam.doors.sessionManager.EDSSM_RMIInterface;
import de.vw.exam.client.utilities.util.log.Log;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SessionManagerAlivePinger {
	/**
	 * Daemon timer, so pending pings never keep the JVM from exiting.
	 */
	private final Timer timer = new Timer(this.getClass().getSimpleName(), true);
	/**
	 * Only touched inside the synchronized start and stop methods; a task that cancelled itself
	 * stays here until stop is called for its ID.
	 */
	private final Map<String, SessionManagerPingTask> timerTasks = new HashMap<String, SessionManagerPingTask>();
	
	
	private class SessionManagerPingTask extends TimerTask {
		private EDSSM_RMIInterface sessionManager;
		private final String sessionID;
		private AlivePingerServerTerminatedListener serverTerminatedListener;
		
		
		public SessionManagerPingTask(EDSSM_RMIInterface sessionManager, String sessionID, AlivePingerServerTerminatedListener listener) {
			this.sessionManager = sessionManager;
			this.sessionID = sessionID;
			serverTerminatedListener = listener;
		}

		@Override
		public void run() {
			try {
				try {
					final boolean serverAlive = sessionManager.alive(sessionID);
					if (serverAlive) {
						if (Log.tracer(this).isDebug()) {
							Log.logger(this).debug("Server alive. Time = " + new Date().getTime() + ".");
						}
					} else {
						if (Log.tracer(this).isError()) {
							Log.logger(this).error("DOORS server terminated. Time = " + new Date().getTime());
						}
						serverTerminatedListener.onServerTerminated();
						cancel();
		
					}
				} catch (final RemoteException e) {
					// Wrapped so the single outer RuntimeException handler logs remote failures
					// too, instead of letting them escape and kill the shared timer thread.
					throw new RuntimeException("Error in alive keeping communication to Session Manager", e);
				}
			} catch (final RuntimeException e) {
				if (Log.tracer(this).isError()) {
					Log.logger(this).error("Error during SessionManager alive pings", e);
				}
			}
		}		
		
	}

	public synchronized void stopSessionAlivePinging(String sessionID) {
		// An unknown or already stopped ID finds nothing, so the call does nothing.
		final SessionManagerPingTask timerTask = timerTasks.remove(sessionID);
		if (timerTask != null) {
			timerTask.cancel();
		}
	}

	public synchronized void startSessionAlivePinging(EDSSM_RMIInterface sessionManager, String sessionID, int interval, AlivePingerServerTerminatedListener alivePingerServerTerminatedListener) {
		final SessionManagerPingTask timerTask = new SessionManagerPingTask(sessionManager, sessionID, alivePingerServerTerminatedListener);
		// First ping after 50 ms, then every interval ms; Timer.schedule rejects an interval of
		// zero or less with IllegalArgumentException.
		timer.schedule(timerTask, 50, interval);
		timerTasks.put(sessionID, timerTask);
	}
}
