package de.vw.exam.client.requirements.doors.preferences;

/**
 * Constant definitions for plug-in preferences
 */
public class DoorsPreferenceConstants {

	/**
	 * Holds only constants and is never instantiated. Each value is the key a setting is saved
	 * under, so changing one leaves values saved under the old key unread.
	 */
	private DoorsPreferenceConstants() {
	}


	/**
	 * Default master mode
	 */
	public static final String DEFAULT_MASTER_MODE = "masterMode";

	/**
	 * Link module for storing the created link objects
	 */
	public static final String LINKMODULE = "linkModule";

	/**
	 * Synchronization of Functional Requirement/Derived Requirement link attributes
	 */
	public static final String FUNCTIONAL_REQUIREMENT_MODE = "functionalRequirement";

	/**
	 * DOORS DXL script name for external execution
	 */
	public static final String DOORS_DXL_SCRIPT_NAME = "dxlScriptName";

	/**
	 * Preference store key for the database mode.
	 */
	public static final String DATABASE = "database"; //$NON-NLS-1$

	/**
	 * Preference store key for the host.
	 */
	public static final String HOST = "host"; //$NON-NLS-1$

	/**
	 * Preference store key for the port.
	 */
	public static final String PORT = "port"; //$NON-NLS-1$

	/**
	 * Preference store key for the server process ping delay interval.
	 */
	public static final String PING_INTERVAL = "pingInterval"; //$NON-NLS-1$

	/**
	 * Preference store key for the server process maximum idle time.
	 */
	public static final String MAX_IDLE_TIME = "maxIdleTime"; //$NON-NLS-1$

	/**
	 * Preference store key for the maximum response waiting time.
	 */
	public static final String TIMEOUT = "timeout"; //$NON-NLS-1$
	
	/**
	 * Boolean key; the initializer defaults it to true.
	 */
	public static final String IGNORE_TESTCASE_PATH = "ignoreTestCasePath";
	
	/**
	 * Boolean key, default false.
	 */
	public static final String DO_NOT_DELETE_TESTCASES = "doNotDeleteTestCases";
	
	public static final String CREATE_LEGACY_TESTCASES = "createLegacyTestCases";

	/**
	 * Edited through a SyncedAttributesFieldEditor on DoorsPreferencePage.
	 */
	public static final String EXAM_MASTER_ATTRIBUTES_TO_SYNC = "examMasterAttributesToSync";

	public static final String DOORS_MASTER_ATTRIBUTES_TO_SYNC = "doorsMasterAttributesToSync";
	
	/**
	 * String key edited on DoorsPreferencePage.
	 */
	public static final String DOORS_HIDDEN_ROOT_PATH = "doorsHiddenRootPath";
	
	public static final String DOORS_MRU_PATH = "doorsMRUPath";
}
