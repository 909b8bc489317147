/*
 * Holds one connection to the server process. open also fetches the supported features through the
 * DOORSServerProtocol made by createServerProtocoll, and rejects any script whose compatibility ID
 * is not in DOORSSupportedFeatures.SUPPORTED_COMPATIBILITY_IDS. Alive pinging goes through the
 * factory's shared pinger, with this session as its listener, and a termination notice expires the
 * factory's active session.
 */
package de.vw.exam.client.requirements.doors.communication;

import de.ixvania.exam.doors.sessionManager.EDSSM_RMIInterface;
import de.vw.exam.client.requirements.doors.datamodel.MasterMode;

import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * <p>Utility class encapsulating the communcation to/from the DOORS Server Process.</p>
 */
public class DOORSSession extends BaseDOORSSession implements AlivePingerServerTerminatedListener {

	/**
	 * Stays null until open has queried the server, so the getters below return a null master mode
	 * and an empty compatibility ID until then.
	 */
	private DOORSSupportedFeatures supportedFeatures;

	@Override
	public void onServerTerminated() {
		
		// This kills the DOORS session.
		DOORSSessionFactory.INSTANCE.expireActiveDoorsSession(false);
	}

	@Override
	public void open(String dxlScriptName, String userName, byte[] encPassword) {
		
		// Open connection
		super.open(dxlScriptName, userName, encPassword);
		
		// Get supported features of DXL script
		supportedFeatures = getDoorsServerProtocol().getSupportedFeatures(doorsServerRequestTimeout);
		// The constant is split on ", ", so "A, B" yields "A" and "B". The reported ID must equal
		// one entry exactly.
		if (!Arrays.asList(DOORSSupportedFeatures.SUPPORTED_COMPATIBILITY_IDS.split(", ")).contains(getCompatibilityID())) {
			
			// Closes the connection that super.open made before throwing, so a rejected script
			// leaves no session open.
			close();
			throw new RuntimeException("DXL-script '" + dxlScriptName + "' with CompatibilityID '" + getCompatibilityID() + "'"
					+ " not supported by this version"
					+ " of EXAM-DOORS Synchronizer. Supported CompatibilityIDs:\n" + DOORSSupportedFeatures.SUPPORTED_COMPATIBILITY_IDS);
		}
	}

	public MasterMode getSupportedMasterMode() {
		return (supportedFeatures == null) ? null : supportedFeatures.getMasterMode();
	}

	public String getCompatibilityID() {
		return (supportedFeatures == null) ? "" : supportedFeatures.getCompatibilityID();
	}

	public DOORSServerProtocol getDoorsServerProtocol() {
		// The cast matches the type that createServerProtocoll returns in this class.
		return (DOORSServerProtocol) doorsServerProtocoll;
	}

	@Override
	protected BaseServerProtocol createServerProtocoll(InetSocketAddress doorsServerAddress, int maxIdleTime) {
		return new DOORSServerProtocol(doorsServerAddress, maxIdleTime);
	}

	@Override
	protected void startSessionAlivePinging(EDSSM_RMIInterface sessionManager, String sessionID, int sessionManagerAliveInterval) {
		
		// Registers this session as the listener, so the pinger can call onServerTerminated.
		DOORSSessionFactory.getSessionManagerAlivePinger().startSessionAlivePinging(sessionManager, sessionID, sessionManagerAliveInterval, this);
	}

	@Override
	protected void stopSessionAlivePinging(String sessionID) {
		
		DOORSSessionFactory.getSessionManagerAlivePinger().stopSessionAlivePinging(sessionID);
	}

}
