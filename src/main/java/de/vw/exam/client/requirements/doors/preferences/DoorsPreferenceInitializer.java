/*
 * Registers a default value on the plug-in's preference store for every key in
 * DoorsPreferenceConstants. A default applies only while a key has no explicit value of its own.
 * Restoring defaults on the DOORS preference pages brings these values back.
 */
package de.vw.exam.client.requirements.doors.preferences;

import de.vw.exam.client.requirements.doors.communication.DOORSMessages;
import de.vw.exam.client.requirements.doors.datamodel.MasterMode;
import de.vw.exam.client.requirements.doors.internal.DoorsSynchronzierPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Sets the default preference values.
 * 
 * 
 * @see org.eclipse.core.runtime.preferences.IPreferenceInitializer
 */
public class DoorsPreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		// This is the same store that the DOORS preference pages bind their field editors to, so
		// the values set here are what they show as defaults.
		IPreferenceStore store = DoorsSynchronzierPlugin.getDefault().getPreferenceStore();
		// The "Default master:" radio group compares the stored text with "EXAM" and "DOORS", so
		// this default selects a button only if the enum's toString yields one of them.
		store.setDefault(DoorsPreferenceConstants.DEFAULT_MASTER_MODE, MasterMode.DOORS.toString());
		store.setDefault(DoorsPreferenceConstants.LINKMODULE, "LinkModule_Requirement_EXAM");
		// ALL matches the value of the "Sync all links" choice on the functional requirement page,
		// so that choice is preselected.
		store.setDefault(DoorsPreferenceConstants.FUNCTIONAL_REQUIREMENT_MODE, DOORSMessages.SyncFunctionalRequirement.ALL.toString());
		store.setDefault(DoorsPreferenceConstants.DOORS_DXL_SCRIPT_NAME, "EXAM_DOORS_SynchronizerServer.dxl");
		store.setDefault(DoorsPreferenceConstants.DATABASE, ""); 
		store.setDefault(DoorsPreferenceConstants.HOST, "localhost"); 
		store.setDefault(DoorsPreferenceConstants.PORT, 49152); 
		store.setDefault(DoorsPreferenceConstants.PING_INTERVAL, 5000); 
		store.setDefault(DoorsPreferenceConstants.MAX_IDLE_TIME, 600); 
		// The unit is milliseconds, as the server process page's label shows; 120000 ms is two
		// minutes.
		store.setDefault(DoorsPreferenceConstants.TIMEOUT, 120000); 
		// True means the "Ignore TestCase paths" box starts checked.
		store.setDefault(DoorsPreferenceConstants.IGNORE_TESTCASE_PATH, true); 
		store.setDefault(DoorsPreferenceConstants.DO_NOT_DELETE_TESTCASES, false); 
		store.setDefault(DoorsPreferenceConstants.CREATE_LEGACY_TESTCASES, false); 
		store.setDefault(DoorsPreferenceConstants.EXAM_MASTER_ATTRIBUTES_TO_SYNC, ""); 
		store.setDefault(DoorsPreferenceConstants.DOORS_MASTER_ATTRIBUTES_TO_SYNC, ""); 
		store.setDefault(DoorsPreferenceConstants.DOORS_HIDDEN_ROOT_PATH, ""); 
		store.setDefault(DoorsPreferenceConstants.DOORS_MRU_PATH, ""); 
	}

}
