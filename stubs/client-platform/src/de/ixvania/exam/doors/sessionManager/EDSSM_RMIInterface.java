package de.ixvania.exam.doors.sessionManager;

import java.net.InetSocketAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.security.PublicKey;

/**
 * Stand-in for the remote interface of the DOORS session manager, written from the plug-in's
 * calls. The stand-in session manager program in stubs/ implements it.
 */
public interface EDSSM_RMIInterface extends Remote {

	/** The key with which the client encrypts the password. */
	PublicKey getPublicKey() throws RemoteException;

	/**
	 * Checks the user and the encrypted password and starts a DOORS server process for the
	 * session; returns the address of its socket.
	 */
	InetSocketAddress requestServer(String sessionID, String dxlScriptName, String userName, byte[] encPassword)
			throws RemoteException;

	/** True while the server process of the session runs. */
	boolean alive(String sessionID) throws RemoteException;
}
