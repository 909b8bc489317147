/*
 * Pairs a test case pair with the sync list editor input it was selected in, so the text of one
 * side can be built with that editor's synced attribute pairs and master mode.
 */
package de.vw.exam.client.requirements.doors.view.differencedetail;

import de.vw.exam.client.requirements.doors.datamodel.EDSTestCase;
import de.vw.exam.client.requirements.doors.datamodel.TestCasePair;
import de.vw.exam.client.requirements.doors.editor.SyncListEditorInput;

/**
 * A test case pair of a sync list editor, as the difference details view shows it.
 */
public class TestCasePairCompareInput {

	private final TestCasePair testCasePair;
	private final SyncListEditorInput editorInput;

	public TestCasePairCompareInput(TestCasePair testCasePair, SyncListEditorInput editorInput) {
		this.testCasePair = testCasePair;
		this.editorInput = editorInput;
	}

	public TestCasePair getTestCasePair() {
		return testCasePair;
	}

	public SyncListEditorInput getEditorInput() {
		return editorInput;
	}

	/** The compared values of one side; "" when the side has no test case. */
	public String getDiffString(EDSTestCase testCase) {
		// The attribute pairs and the master mode are read from the editor input on each call, not
		// stored here.
		return testCase == null ? ""
				: testCase.getDiffString(editorInput.getSyncedAttributePairs(), editorInput.getMasterMode());
	}
}
