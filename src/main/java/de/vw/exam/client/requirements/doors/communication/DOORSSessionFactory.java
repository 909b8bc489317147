package de.vw.exam.client.requirements.doors.communication;

import de.ixvania.exam.common.crypto.RSAEncrypter;
import de.vw.exam.client.common.ui.dialog.LoginDialog;
import de.vw.exam.client.requirements.doors.internal.DoorsSynchronzierPlugin;
import de.vw.exam.client.requirements.doors.preferences.DoorsPreferenceConstants;
import de.vw.exam.client.utilities.util.log.Log;

import java.security.PublicKey;
import java.util.Date;

import org.eclipse.core.runtime.jobs.ILock;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * Holds the single active session and the last working credentials, so a session can be reopened
 * without prompting.
 */
public class DOORSSessionFactory {

	private static final String CONNECTION_ERROR_TITLE = "DOORS Communication Error";
	private static final String CONNECTION_ERROR_MSG = "Error connecting to DOORS Server Process";
	
	// -------------------------------------------------------------------------------------------
	/**
	 * The singleton instance of DoorsSessions.
	 */
	public static final DOORSSessionFactory INSTANCE = new DOORSSessionFactory();

	/**
	 * The currently active session to the EXAM-DOORS-Communication-Process or
	 * <code>null</code>.
	 */
	private DOORSSession activeDoorsSession = null;

	/**
	 * The last successful user name or <code>null</code>.
	 */
	private String username = null;

	/**
	 * The last successful encrypted password or <code>null</code>.
	 */
	private byte[] encryptedPassword = null;

	/**
	 * The last successful session manager public key
	 */
	private PublicKey sessionManagerPubKey;

	/**
	 * SessionManagerAlivePinger notifies the Session Manager of the presence of 
	 * alive doors client synchronizer.
	 */
	private final SessionManagerAlivePinger sessionManagerAlivePinger;

	/**
	 * Guards the session and the credentials. A job that holds it may wait for the UI thread to show
	 * the login dialog; unlike a monitor, this lock lets the UI thread run that dialog while it
	 * waits for the lock itself.
	 */
	private final ILock lock = Job.getJobManager().newLock();

	/**
	 * Creates the factory together with its session manager alive pinger.
	 */
	public DOORSSessionFactory() {
		
		sessionManagerAlivePinger = new SessionManagerAlivePinger();
	}

	/**
	 * <p>
	 * Gets the currently active session to the DOORS Server Process.
	 * </p>
	 * 
	 * @return The currently active session OR <code>null</code>.
	 */
	public DOORSSession getDoorsSession() {

		lock.acquire();
		try {
			// The lock makes concurrent callers share one session and show at most one login dialog
			// at a time.
			if (activeDoorsSession == null) { // Create connection.
				final DOORSSession newSession = new DOORSSession();

				byte[] encPwd = encryptedPassword;
				PublicKey pubKey = sessionManagerPubKey;
				final IPreferenceStore prefs = DoorsSynchronzierPlugin.getDefault().getPreferenceStore();

				// First: Try re-connecting to the last DOORS interface (assuming that the
				// key does not change...)
				boolean reconnected = true;
				// A silent reconnect is tried only with a stored password and an unchanged server
				// public key, because the stored password was encrypted with that key.
				if (encPwd != null) { // Only check key.
					if (newSession.getPublicKey().equals(pubKey)) {
						try {
							newSession.open(prefs.getString(DoorsPreferenceConstants.DOORS_DXL_SCRIPT_NAME), username, encPwd);
						}
						catch (RuntimeException e) {
						
							reconnected = false;
							if (Log.tracer(this).isError()) {
								Log.logger(this).error(CONNECTION_ERROR_MSG, e);
							}
						}
					}
				}
			
				// Second: Re-connection failed. Therefore we ask the user for credentials.
				if (  encPwd == null 
				   || !newSession.getPublicKey().equals(pubKey)
				   || !reconnected 
				   ) {
				
					/**
					 * Shows the login dialog and stores the entered credentials.
					 */
					class UIOperation implements Runnable {

						protected String user = null;
						protected String password = null;
						protected boolean isCanceled;

						@Override
						public void run() {

							LoginDialog loginDlg = new LoginDialog(null, "e.vw.exam.client.requirements.doors.DOORSLoginDialog");
							loginDlg.create();
							loginDlg.setBlockOnOpen(true);
							loginDlg.setTitle("Login to DOORS");
							loginDlg.setMessage("Please enter your DOORS user name and password.");
							loginDlg.open();
							if (loginDlg.getReturnCode() == Window.OK) { // OK pressed.
								user = loginDlg.getUsername();
								password = loginDlg.getPassword();
								isCanceled = false;
							}
							else {
								isCanceled = true;
							}
						}
					}

					// Ask user for credentials.
					UIOperation uio = null;
					// Repeats the dialog until the session opens. Cancel returns null and leaves the
					// stored session, password and key unchanged.
					while (true) {
					
						uio = new UIOperation();
						// syncExec runs the dialog on the UI thread and blocks this thread until it
						// closes.
						Display display = Display.getCurrent(); // If this thread has a Display
						if (display == null) {
							display = Display.getDefault(); // If not, find the DEFAULT
						}
						display.syncExec(uio);
						if (uio.isCanceled) {
		
							return null;
						}
		
						// Store username.
						username = uio.user;

						pubKey = newSession.getPublicKey();
					
						// Encrypt password with public key of connected DOORS Interface
						final RSAEncrypter passwordEncrypter = new RSAEncrypter(pubKey);
						if (Log.tracer(this).isInfo()) {
						
							Log.logger(this).info("Public Key received. Time = " + new Date().getTime());
						}
		
						// An empty password is sent as an empty byte array instead of being encrypted.
						if (uio.password.length() == 0) {
						
							encPwd = new byte[0];
						}
						else {
						
							encPwd = passwordEncrypter.encryptString(uio.password, "UTF-8");
						}
		
						// Try opening the session.
						try {
						
							newSession.open(prefs.getString(DoorsPreferenceConstants.DOORS_DXL_SCRIPT_NAME), username, encPwd);
							break;
						}
						catch (RuntimeException e) {
						
							if (Log.tracer(this).isError()) {
								Log.logger(this).error(CONNECTION_ERROR_MSG, e);
							}
							DoorsSynchronzierPlugin.showExceptionErrorDialog(CONNECTION_ERROR_TITLE, CONNECTION_ERROR_MSG, e);
						}
					}
				}

				// Save session, password and key for future logins.
				activeDoorsSession = newSession;
				// After a silent reconnect, these keep the values they already had.
				encryptedPassword = encPwd;
				sessionManagerPubKey = pubKey;
			}

			return activeDoorsSession;
		} finally {
			lock.release();
		}
	}

	/**
	 * <p>Logs out the user. The next login requires the manual entry of credentials.</p>
	 */
	public void logout() {
	
		// Beeps when there is nothing to log out.
		if (activeDoorsSession == null) { // Not logged in.
			
			Display.getCurrent().beep();
			return;
		}
		// Sends EXIT and forgets the password, so the next getDoorsSession prompts for
		// credentials.
		closeActiveDoorsSession(true, true);
	}

	/**
	 * <p>Expires the currently active session to the DOORS Server Process.
	 * Credentials are not forgotten and a new DOORS session can be created by logging in
	 * with the old credentials.</p>
	 * 
	 * @param sendExitCommand TRUE = Send "EXIT" command to DOORS server. 
	 */
	protected void expireActiveDoorsSession(boolean sendExitCommand) {
		// Keeps the password, so the next getDoorsSession first tries a silent reconnect.
		closeActiveDoorsSession(sendExitCommand, false);
	}

	/**
	 * <p>Closes the currently active session to the DOORS Server Process.</p>
	 * 
	 * @param sendExitCommand TRUE = Send "EXIT" command to DOORS server. 
	 * @param forgetPassword TRUE = forget the password for next login.
	 */
	private void closeActiveDoorsSession(boolean sendExitCommand, boolean forgetPassword) {
		
		// close() runs after releasing the lock, so getDoorsSession is not blocked while the old
		// session shuts down.
		DOORSSession oldSession = null;
		lock.acquire();
		try {
			
			oldSession = activeDoorsSession;
			if (activeDoorsSession != null) {
				if (sendExitCommand) {
					try {

						// For INSTANCE the active session is still set here, so this returns its
						// protocol instead of opening a new session.
						getDoorsServerProtocol().sendExit();
					}
					catch (RuntimeException e) {
						
						if (Log.tracer(this).isError()) {
							Log.logger(this).error("Error sending EXIT-Request to DOORS Server", e);
						}
					}
				}
				activeDoorsSession = null;
			}
			// Dropping only the password is enough to force the dialog, since a silent reconnect
			// requires a stored password.
			if (forgetPassword) {
				encryptedPassword = null;
			}
		} finally {
			lock.release();
		}
		
		if (oldSession != null) {
			
			oldSession.close();
		}
	}

	/**
	 * <p>Gets the currently active server protocol to the DOORS Server Process.
	 * A new DOORS session is created by this method if necessary.</p>
	 * 
	 * @return The currently active server protocol OR <code>null</code>.
	 */
	public static DOORSServerProtocol getDoorsServerProtocol() {
		
		DOORSSession doorsSession = INSTANCE.getDoorsSession();
		return (doorsSession == null) ? null : doorsSession.getDoorsServerProtocol();
	}

	/**
	 * <p>Gets the current session manager alive pinger.</p>
	 * 
	 * @return The session manager alive pinger.
	 */
	static public SessionManagerAlivePinger getSessionManagerAlivePinger() {
		
		return INSTANCE.sessionManagerAlivePinger;
	}

}
