/*
 * Abstract client session with a DOORS server process obtained through an RMI session manager. The
 * constructor reads host, port, ping interval, idle time and timeout from the plugin preferences,
 * looks up the manager and fetches its public key, turning any failure into a RuntimeException.
 * open asks the manager for a server address under a fresh session ID, builds the socket protocol
 * and starts alive pinging through subclass hooks. close stops the pinging and ends the protocol,
 * so it needs a preceding open.
 */
package de.vw.exam.client.requirements.doors.communication;

import de.ixvania.exam.doors.sessionManager.EDSSM_RMIInterface;
import de.vw.exam.client.requirements.doors.internal.DoorsSynchronzierPlugin;
import de.vw.exam.client.requirements.doors.preferences.DoorsPreferenceConstants;
import de.vw.exam.client.utilities.util.log.Log;

import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.security.PublicKey;
import java.util.Date;
import java.util.UUID;

import org.eclipse.jface.preference.IPreferenceStore;

public abstract class BaseDOORSSession {
	/**
	 * Remote interface to access the session manager on the server side.
	 */
	protected EDSSM_RMIInterface sessionManager;

	/**
	 * A random UUID set anew by each open; close uses it to stop the pinging for that session.
	 */
	private String sessionID;

	private final String sessionManagerHost;
	private final int sessionManagerPort;

	private final int sessionManagerAliveInterval;
	private final int maxIdleTime;

	private PublicKey sessionManagerPubKey;

	/**
	 * Client-side timeout used for blocking doors requests.
	 */
	protected final int doorsServerRequestTimeout;

	/**
	 * Protocoll to communicate with the DOORS Server Process via sockets.
	 */
	protected BaseServerProtocol doorsServerProtocoll;

	public BaseDOORSSession() {
		final IPreferenceStore prefs = DoorsSynchronzierPlugin.getDefault()
				.getPreferenceStore();
		sessionManagerHost = prefs.getString(DoorsPreferenceConstants.HOST).trim();
		sessionManagerPort = prefs.getInt(DoorsPreferenceConstants.PORT);
		sessionManagerAliveInterval = prefs
				.getInt(DoorsPreferenceConstants.PING_INTERVAL);
		maxIdleTime = prefs.getInt(DoorsPreferenceConstants.MAX_IDLE_TIME);
		doorsServerRequestTimeout = prefs.getInt(DoorsPreferenceConstants.TIMEOUT);

		final String sessionManagerURI = "rmi"
				+ "://"
				+ sessionManagerHost
				+ ":" + Integer.toString(sessionManagerPort) + "/"
				+ "EXAM_DOORS_SychronizerSessionManager";

		try {
			sessionManager = (EDSSM_RMIInterface) Naming
					.lookup(sessionManagerURI);
		} catch (final MalformedURLException e) {
			throw new RuntimeException("Name of Session Manager is not a valid URI ("
					+ sessionManagerURI + "). Check configuration!", e);
		} catch (final RemoteException e) {
			throw new RuntimeException(
					"RMI naming service of session manager could not be contacted for "
							+ sessionManagerURI + ".", e);
		} catch (final NotBoundException e) {
			throw new RuntimeException("Name of session manager could not be resolved ("
					+ sessionManagerURI + ").", e);
		}
		// Fetched once at construction and returned by getPublicKey for the lifetime of the
		// session object.
		try {
			sessionManagerPubKey = sessionManager.getPublicKey();
		} catch (final RemoteException e) {
			throw new RuntimeException(
					"Communication error retrieving public key from session manager.", e);
		}
	}

	public PublicKey getPublicKey() {
		return sessionManagerPubKey;
	}

	public void open(final String dxlScriptName, final String userName,
			final byte[] encPassword) {
		// Each open gets its own session ID, which keys both the server request and the alive
		// pinging.
		sessionID = UUID.randomUUID().toString();
		InetSocketAddress doorsServerAddress = null;
		try {
			doorsServerAddress = sessionManager.requestServer(sessionID,
					dxlScriptName, userName, encPassword);
		} catch (final RemoteException e) {
			throw new RuntimeException("Communication error requesting server from session manager.", e);
		}

		// Optional override of the server port via system property
		final String fixedPortStr = System.getProperties().getProperty(
				"doorsFixedPort");
		// Example: if the manager returns port 5000 and the property is 6000, the address keeps
		// its host address but uses port 6000. A non-numeric value is logged and the returned
		// address is kept.
		if (fixedPortStr != null && fixedPortStr.length() > 0) {
			try {
				final int fixedPort = Integer.parseInt(fixedPortStr);
				if (fixedPort != doorsServerAddress.getPort()) {
					doorsServerAddress = new InetSocketAddress(doorsServerAddress
							.getAddress(), fixedPort);
				}
			} catch (final NumberFormatException e) {
				if (Log.tracer(this).isError()) {
					Log.logger(this).error(
							"Invalid system property 'doorsFixedPort = " + fixedPortStr
									+ " specified. Ignored.");
				}
			}
		}

		if (Log.tracer(this).isInfo()) {
			Log.logger(this).info("Connecting to DOORS Server Process "
					+ doorsServerAddress.toString() + ". Time = "
					+ new Date().getTime());
		}

		// create a protocol to communicate later with the DOORS server:
		doorsServerProtocoll = createServerProtocoll(doorsServerAddress, maxIdleTime);

		// Pinging starts only after the protocol exists, using the configured interval.
		startSessionAlivePinging(sessionManager, sessionID,
				sessionManagerAliveInterval);

	}

	/**
	 * Subclass hook that builds the socket protocol; maxIdleTime comes from the preferences.
	 */
	protected abstract BaseServerProtocol createServerProtocoll(
			InetSocketAddress doorsServerAddress, int maxIdleTime);

	protected abstract void startSessionAlivePinging(
			EDSSM_RMIInterface sessionManager, String sessionID, int sessionManagerAliveInterval);

	/**
	 * Called by close with the ID of the most recently opened session.
	 */
	protected abstract void stopSessionAlivePinging(String sessionID);

	public void close() {
		stopSessionAlivePinging(sessionID);
		doorsServerProtocoll.end();
	}

	public String getSessionManagerHost() {
		return sessionManagerHost;
	}

	public int getSessionManagerPort() {
		return sessionManagerPort;
	}

}
