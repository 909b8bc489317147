/*
 * Test case whose source system is DOORS, forwarding all its data to EDSTestCase and always
 * passing false as the flag for creating duplicate sync IDs.
 */
package de.vw.exam.client.requirements.doors.datamodel;

import de.vw.exam.client.requirements.doors.editor.SyncListEditorInput;
import de.vw.exam.shared.ws1.basetypes.TestCaseState;

public class EDSDOORSTestCase extends EDSTestCase {


	public EDSDOORSTestCase(final String syncID, final String name, final TestCaseState testCaseState, final String testCaseStateComment, final String functionalRequirement,
			final String packageNamePath, final String packageIDPath, final String lastChangeDate, final SyncListEditorInput syncListEditorInput) {
		super(syncID, name, testCaseState, testCaseStateComment, functionalRequirement, packageNamePath, packageIDPath, lastChangeDate, false, syncListEditorInput);
	}
	
	/**
	 * Leaves every field except the editor input to the base class's defaults.
	 */
	public EDSDOORSTestCase(final SyncListEditorInput syncListEditorInput) {
		super(syncListEditorInput);
	}

	@Override
	public MasterMode getSourceSystem() {
		return MasterMode.DOORS;
	}

}
