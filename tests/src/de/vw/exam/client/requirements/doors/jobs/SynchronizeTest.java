/*
 * Drives a whole synchronization through the UI. Compares.compare opens a sync list editor for a
 * DOORS path and a package, and the synchronize command runs on the editor's pairs. Ui.answering
 * confirms and chooses Recompare, and the new editor's pairs must then all be EQUAL. The
 * DoorsStandIn, the login and the attribute and root-path preferences are shared by every test, so
 * one test instance does the setup in @BeforeAll and the teardown in @AfterAll. The last test runs
 * DoorsSynchronizeJob directly to show that a failing state update fails the whole run.
 */
package de.vw.exam.client.requirements.doors.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.vw.exam.client.requirements.doors.Ui;
import de.vw.exam.client.requirements.doors.Ui.Answer;
import de.vw.exam.client.requirements.doors.command.ActivateSyncListEditorUtil;
import de.vw.exam.client.requirements.doors.command.Compares;
import de.vw.exam.client.requirements.doors.communication.DOORSMessages.SyncOp;
import de.vw.exam.client.requirements.doors.communication.DoorsStandIn;
import de.vw.exam.client.requirements.doors.datamodel.DOORSTreeItem;
import de.vw.exam.client.requirements.doors.datamodel.EDSDOORSTestCase;
import de.vw.exam.client.requirements.doors.datamodel.EDSEXAMTestCase;
import de.vw.exam.client.requirements.doors.datamodel.MasterMode;
import de.vw.exam.client.requirements.doors.datamodel.TestCasePair;
import de.vw.exam.client.requirements.doors.editor.SyncListEditor;
import de.vw.exam.client.requirements.doors.editor.SyncListEditorInput;
import de.vw.exam.shared.ws1.base.BaseMeta;
import de.vw.exam.shared.ws1.base.PackageTO;
import de.vw.exam.shared.ws1.basetypes.TestCaseState;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestInstance.Lifecycle;

/** Synchronize in both master modes, run from the sync list editor, and the state jobs' errors. */
@TestInstance(Lifecycle.PER_CLASS)
class SynchronizeTest {

	private static final String SYNCHRONIZE = "command.doors.synchronize.nonRestricted";
	/**
	 * Answers the confirmation dialog: the dialog title, null as the second part, and the label of
	 * the button to press.
	 */
	private static final Answer CONFIRM = new Answer("Please Confirm Synchronization", null, "OK");

	private DoorsStandIn standIn;

	@BeforeAll
	void start() throws Exception {
		standIn = new DoorsStandIn("doors-test.xml");
		// Each master mode reads its own key, so both are set to make either compare sync Priority
		// against Prio.
		DoorsStandIn.PREFS.setValue("doorsMasterAttributesToSync", "Priority : Prio (Plain Text)");
		DoorsStandIn.PREFS.setValue("examMasterAttributesToSync", "Priority : Prio (Plain Text)");
		DoorsStandIn.PREFS.setValue("doorsHiddenRootPath", "Root");
		Compares.login();
	}

	@AfterAll
	void stop() {
		// Closes the last editor before the DoorsStandIn goes away. doorsMRUPath is not set in
		// start but is reset too, so nothing left by the runs stays in the store.
		ActivateSyncListEditorUtil.closeCurrentSyncListEditor();
		for (final String key : new String[] { "doorsMasterAttributesToSync", "examMasterAttributesToSync",
				"doorsHiddenRootPath", "doorsMRUPath" }) {
			DoorsStandIn.PREFS.setToDefault(key);
		}
		standIn.close();
	}

	/** Synchronizes the editor, confirms, and recompares: the pairs of the new editor. */
	private static Map<String, TestCasePair> synchronizeAndRecompare(SyncListEditor editor) {
		// Both dialogs raised by the command are answered: the confirmation with OK, then Next
		// Step with Recompare.
		Ui.answering(() -> Compares.execute(editor, SYNCHRONIZE, editor.getTestCasePairs()), CONFIRM,
				new Answer("Next Step", null, "Recompare"));
		// The recompare opens its editor later, so the wait ends only when the current editor is
		// non-null and differs from the old one. Without it, the pairs could come from the editor
		// that was just synchronized.
		Ui.waitUntil(() -> ActivateSyncListEditorUtil.getCurrentSyncListEditor() != null
				&& ActivateSyncListEditorUtil.getCurrentSyncListEditor() != editor);
		return Compares.pairs(ActivateSyncListEditorUtil.getCurrentSyncListEditor());
	}

	@Test
	void doorsMasterCreatesUpdatesAndDeletesInExamAndWritesStatesToDoors() {
		final SyncListEditor editor = Compares.compare("DOORS/Vehicle/Brakes/Doors_Master_Tests/All", "Doors_Master", "DOORS");
		final Map<String, TestCasePair> before = Compares.pairs(editor);
		// The DOORS-master compare proposes update, delete and create for 402, 403 and 404, and
		// setting 402's state makes the run write a state as well.
		assertEquals(SyncOp.UPDATE, before.get("402").getSyncOperation());
		assertEquals(SyncOp.DELETE, before.get("403").getSyncOperation());
		assertEquals(SyncOp.CREATE, before.get("404").getSyncOperation());
		before.get("402").setCurrentTestCaseState(TestCaseState.PRODUCTIVE);

		final Map<String, TestCasePair> after = synchronizeAndRecompare(editor);
		// After the run, 3 pairs remain and all are EQUAL; the sync id is the failure message, so
		// any unequal pair is named.
		assertEquals(3, after.size());
		after.values().forEach(pair -> assertEquals(SyncOp.EQUAL, pair.getSyncOperation(), pair.getSyncID()));
		// PRODUCTIVE is found on both sides, so the chosen state reached both DOORS and exam.
		assertEquals(TestCaseState.PRODUCTIVE, after.get("402").getMasterTestCase().getTestCaseState());
		assertEquals(TestCaseState.PRODUCTIVE, after.get("402").getSlaveTestCase().getTestCaseState());
		// The exam test case created for 404 lies under Chapter_A and gets the test case id "M4
		// 404".
		assertEquals("Chapter_A", after.get("404").getSlaveTestCase().getPackageNamePath());
		assertEquals("M4 404", ((EDSEXAMTestCase) after.get("404").getSlaveTestCase()).getTestCaseId());
	}

	@Test
	void examMasterCreatesUpdatesAndDeletesInDoorsAndWritesStatesToExam() {
		final SyncListEditor editor = Compares.compare("DOORS/Vehicle/Brakes/Exam_Master_Tests/All", "Exam_Master", "EXAM");
		final Map<String, TestCasePair> before = Compares.pairs(editor);
		// In EXAM master mode the roles swap, and 503 is created in DOORS while 504 is deleted
		// there.
		assertEquals(SyncOp.UPDATE, before.get("502").getSyncOperation());
		assertEquals(SyncOp.CREATE, before.get("503").getSyncOperation());
		assertEquals(SyncOp.DELETE, before.get("504").getSyncOperation());
		// No operation is asserted for 501; its chosen state alone has to reach both sides.
		before.get("501").setCurrentTestCaseState(TestCaseState.IMPLEMENTED);

		final Map<String, TestCasePair> after = synchronizeAndRecompare(editor);
		assertEquals(3, after.size());
		after.values().forEach(pair -> assertEquals(SyncOp.EQUAL, pair.getSyncOperation(), pair.getSyncID()));
		assertEquals(TestCaseState.IMPLEMENTED, after.get("501").getMasterTestCase().getTestCaseState());
		assertEquals(TestCaseState.IMPLEMENTED, after.get("501").getSlaveTestCase().getTestCaseState());
		assertEquals(TestCaseState.REVIEWED, after.get("503").getSlaveTestCase().getTestCaseState());
		assertEquals("Chapter_A", after.get("503").getSlaveTestCase().getPackageNamePath());
	}

	@Test
	void decliningTheConfirmationReleasesTheEditingLock() {
		final SyncListEditor editor = Compares.compare("DOORS/Vehicle/Brakes/Doors_Master_Tests/All", "Doors_Master", "DOORS");
		// Cancel at the confirmation aborts the run. The editor must unlock again and stay the
		// current one.
		Ui.answering(() -> Compares.execute(editor, SYNCHRONIZE, editor.getTestCasePairs()),
				new Answer("Please Confirm Synchronization", null, "Cancel"));
		Ui.waitUntil(() -> !editor.isEditingLocked());
		assertSame(editor, ActivateSyncListEditorUtil.getCurrentSyncListEditor());
	}

	@Test
	void failingStateJobMakesTheSynchronizationFail() throws Exception {
		// With no synced attributes, the pair below differs only in the state chosen for it.
		DoorsStandIn.PREFS.setValue("doorsMasterAttributesToSync", "");
		final PackageTO examPackage = BaseMeta.FACTORY.createPackageTO();
		examPackage.setId("p60");
		// Going by the error asserted below, the state update in this module fails.
		final SyncListEditorInput input = new SyncListEditorInput(examPackage,
				DOORSTreeItem.fromDataBaseTreeItem("Module\nM404\nNo_such_module"), MasterMode.DOORS);
		final TestCasePair pair = new TestCasePair(
				new EDSDOORSTestCase("601", "Target", TestCaseState.SPECIFIED, null, null, "", "", "d", input),
				new EDSEXAMTestCase("601", "t61", "Target", "", TestCaseState.SPECIFIED, null, null, TestCaseState.SPECIFIED,
						"", "", "d", false, false, false, input));
		pair.setCurrentTestCaseState(TestCaseState.PRODUCTIVE);

		// Run without an editor; the confirmation is answered while the job starts, and getResult
		// stays null until it finishes, hence the wait.
		final DoorsSynchronizeJob job = new DoorsSynchronizeJob(new TestCasePair[] { pair }, input, "", 5000);
		Ui.answering(job::schedule, CONFIRM);
		Ui.waitUntil(() -> job.getResult() != null);
		// The whole run fails with a general message, and the state step's error comes attached as
		// the exception.
		assertEquals(IStatus.ERROR, job.getResult().getSeverity());
		assertEquals("Error occured during Synchronization", job.getResult().getMessage());
		assertEquals("Error updating TestCaseStates in DOORS.", job.getResult().getException().getMessage());
		// After the failure no sync list editor is open, and the DoorsStandIn still accepts a
		// login.
		assertNull(ActivateSyncListEditorUtil.getCurrentSyncListEditor());
		assertNotSame(null, DoorsStandIn.login("tester", "secret"));
	}
}
