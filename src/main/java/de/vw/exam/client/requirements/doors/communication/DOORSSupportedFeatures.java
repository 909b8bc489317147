package de.vw.exam.client.requirements.doors.communication;

import de.vw.exam.client.requirements.doors.datamodel.MasterMode;

public class DOORSSupportedFeatures {

	/**
	 * Comma-separated list that DOORSSession.open splits on ", " and searches for the ID reported by
	 * the server.
	 */
	public static final String SUPPORTED_COMPATIBILITY_IDS = "AUDI_00004, VW_00004, PORSCHE_00004";
	private MasterMode masterMode;
	private String compatibilityID;

	public String getCompatibilityID() {
		return compatibilityID;
	}

	public void setCompatibilityID(String compatibilityID) {
		this.compatibilityID = compatibilityID;
	}

	public MasterMode getMasterMode() {
		return masterMode;
	}

	public void setMasterMode(MasterMode masterMode) {
		this.masterMode = masterMode;
	}

}
