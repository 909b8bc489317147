/*
 * Test case whose source system is EXAM, adding its own ID, test case ID, shadow state and
 * duplicate and legacy flags to the data held by EDSTestCase. createDuplicateSyncIds goes to the
 * base class while containDuplicateSyncIds is stored here, so they are separate flags. All fields
 * are set only in the constructor and have no setters, so they never change after construction.
 */
package de.vw.exam.client.requirements.doors.datamodel;

import de.vw.exam.client.requirements.doors.editor.SyncListEditorInput;
import de.vw.exam.shared.ws1.basetypes.TestCaseState;

public class EDSEXAMTestCase extends EDSTestCase {
	/**
	 * Kept apart from the testCaseState passed to the base class.
	 */
	private final TestCaseState shadowTestCaseState;
	private final String id;
	private final String testCaseId;
	private boolean containDuplicateSyncIds;
	private boolean isLegacytestCase;

	public EDSEXAMTestCase(final String syncID, final String id, final String name, final String testCaseId, final TestCaseState testCaseState, final String testCaseStateComment,
			final String functionalRequirement, final TestCaseState shadowTestCaseState, final String packageNamePath, final String packageIDPath, final String lastChangeDate,
			final boolean containDuplicateSyncIds, final boolean createDuplicateSyncIds, final boolean isLegacyTestCase, final SyncListEditorInput syncListEditorInput) {
		super(syncID, name, testCaseState, testCaseStateComment, functionalRequirement, packageNamePath, packageIDPath, lastChangeDate, createDuplicateSyncIds, syncListEditorInput);
		this.shadowTestCaseState = shadowTestCaseState;
		this.id = id;
		this.testCaseId = testCaseId;
		this.containDuplicateSyncIds = containDuplicateSyncIds;
		this.isLegacytestCase = isLegacyTestCase;
	}

	@Override
	public MasterMode getSourceSystem() {
		return MasterMode.EXAM;
	}

	public String getId() {
		return id;
	}

	public String getTestCaseId() {
		return testCaseId;
	}

	public TestCaseState getShadowTestCaseState() {
		return shadowTestCaseState;
	}

	public boolean isContainDuplicateSyncIds() {
		return containDuplicateSyncIds;
	}

	/**
	 * Returns the isLegacyTestCase constructor argument.
	 */
	public boolean isLegacy() {
		return isLegacytestCase;
	}

}
