/*
 * Runs the plug-in's server jobs end to end and checks each one by reading the package back with
 * ReadEXAMTestCasesJob. Every job is scheduled and then joined, so its results are read only after
 * it has finished. The synced attribute spec is a preference, so the input helper writes it before
 * building the SyncListEditorInput, and it is reset after each test. Each test works on its own
 * package id (p1, p10, p20), so what one test writes is read back only from its own package.
 */
package de.vw.exam.client.requirements.doors.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.vw.exam.client.requirements.doors.datamodel.DOORSTreeItem;
import de.vw.exam.client.requirements.doors.datamodel.EDSEXAMTestCase;
import de.vw.exam.client.requirements.doors.datamodel.MasterMode;
import de.vw.exam.client.requirements.doors.editor.SyncListEditorInput;
import de.vw.exam.client.requirements.doors.internal.DoorsSynchronzierPlugin;
import de.vw.exam.client.requirements.doors.jobs.internal.SynchronizeBiDiAttributesJob;
import de.vw.exam.client.requirements.doors.jobs.internal.SynchronizeJob;
import de.vw.exam.shared.ws1.base.BaseMeta;
import de.vw.exam.shared.ws1.base.PackageTO;
import de.vw.exam.shared.ws1.basetypes.TestCaseState;
import de.vw.exam.shared.ws1.requirements.RQExamTestCaseBiSyncAttributesTO;
import de.vw.exam.shared.ws1.requirements.RQExamTestCaseTO;
import de.vw.exam.shared.ws1.requirements.RQStringAttributeTO;
import de.vw.exam.shared.ws1.requirements.RequirementsMeta;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The plug-in's jobs against the test-management server stand-in (tests/data/exam-test.xml). */
class ExamServerJobsTest {

	private static final IPreferenceStore PREFS = DoorsSynchronzierPlugin.getDefault().getPreferenceStore();

	@AfterEach
	void restorePreferences() {
		PREFS.setToDefault("doorsMasterAttributesToSync");
	}

	/**
	 * Each spec line reads "exam name : DOORS name (mode)", as the error messages below confirm.
	 * The spec is written before the input is built, so the input and the read job see the same
	 * spec.
	 */
	private static SyncListEditorInput input(String packageId, String attributes) {
		PREFS.setValue("doorsMasterAttributesToSync", attributes);
		final PackageTO examPackage = BaseMeta.FACTORY.createPackageTO();
		examPackage.setId(packageId);
		return new SyncListEditorInput(examPackage, DOORSTreeItem.fromDataBaseTreeItem("Module\nM1\nBrake_Tests"), MasterMode.DOORS);
	}

	/**
	 * schedule starts the Eclipse job and join blocks until it is done, so the result and the test
	 * cases are complete when returned.
	 */
	private static ReadEXAMTestCasesJob read(SyncListEditorInput input) throws InterruptedException {
		final ReadEXAMTestCasesJob job = new ReadEXAMTestCasesJob(input);
		job.schedule();
		job.join();
		return job;
	}

	@Test
	void testCasesAreReadWithTheirAttributes() throws Exception {
		final SyncListEditorInput input = input("p1",
				"Priority : Prio (Plain Text)\nNotes : Notes (Rich Text)\nAutomated : Auto (Plain Text)\nLevel : Lvl (Plain Text)");
		assertEquals("Brakes", input.getExamRootFullName());
		final ReadEXAMTestCasesJob job = read(input);
		assertEquals(IStatus.OK, job.getResult().getSeverity());
		// The read map is keyed by sync id: 101 is the sync id, t1 the exam id, and the package
		// path pairs the name Chapter_A with the id c1.
		final EDSEXAMTestCase testCase = job.getExamTestCases().get("101");
		assertEquals("Brake_pressure", testCase.getName());
		assertEquals("t1", testCase.getId());
		assertEquals("Chapter_A", testCase.getPackageNamePath());
		assertEquals("c1", testCase.getPackageIDPath());
		assertEquals("High", testCase.getAttribute("Priority").getPlainTextValue());
		// Each spec line put one attribute under its exam name, and the plain-text value is read
		// whatever mode that line gave.
		assertEquals("Checked", testCase.getAttribute("Notes").getPlainTextValue());
		assertEquals("true", testCase.getAttribute("Automated").getPlainTextValue());
		assertEquals("L2", testCase.getAttribute("Level").getPlainTextValue());
	}

	@Test
	void missingAttributeAndUnfitTransferModeAreReported() throws Exception {
		// Faults end the read with an error status rather than an exception. The missing attribute
		// is named together with the test case path, built from the package name path and the test
		// case name.
		final IStatus missing = read(input("p1", "Missing : X (Plain Text)")).getResult();
		assertEquals(IStatus.ERROR, missing.getSeverity());
		assertEquals("EXAM TestCase 'Chapter_A/Brake_pressure' has no attribute 'Missing'", missing.getMessage());

		// A transfer mode that does not fit the attribute is rejected with both attribute names
		// and the mode to use: Notes needs Rich Text, and Level needs Plain Text.
		final IStatus unfit = read(input("p1", "Notes : Notes (Plain Text)")).getResult();
		assertEquals("EXAM attribute 'Notes' and DOORS attribute 'Notes' cannot be synchronized with TransferMode "
				+ "'Plain Text'. Use 'Rich Text' instead.", unfit.getMessage());
		final IStatus enumAsRtf = read(input("p1", "Level : Lvl (Rich Text)")).getResult();
		assertEquals("EXAM attribute 'Level' and DOORS attribute 'Lvl' cannot be synchronized with TransferMode "
				+ "'Rich Text'. Use TransferMode 'Plain Text' instead.", enumAsRtf.getMessage());
	}

	@Test
	void synchronizeCreatesUpdatesAndDeletes() throws Exception {
		// created has no exam id but has both package paths, so it is created there. updated names
		// exam id t11 and gets a new name and state.
		final RQExamTestCaseTO created = RequirementsMeta.FACTORY.createRQExamTestCaseTO();
		created.setSyncId("113");
		created.setName("Created");
		created.setPackagePath("Chapter_S/Sub_N");
		created.setPackageIdPath("cs/cn");
		created.setTestCaseState(TestCaseState.REVIEWED);
		final RQStringAttributeTO priority = RequirementsMeta.FACTORY.createRQStringAttributeTO();
		priority.setName("Priority");
		priority.setValue("High");
		created.getAttributes().add(priority);
		final RQExamTestCaseTO updated = RequirementsMeta.FACTORY.createRQExamTestCaseTO();
		updated.setExamTestCase("t11");
		updated.setSyncId("111");
		updated.setName("Updated");
		updated.setTestCaseState(TestCaseState.IMPLEMENTED);

		// One job covers the two test cases and the sync id 112 to delete, and it reports three
		// statuses, one for each of the three changes.
		final SynchronizeJob job = new SynchronizeJob("p10", List.of(created, updated), List.of("112"), false);
		job.schedule();
		job.join();
		assertNull(job.getException());
		assertEquals(3, job.getStatus().size());

		// Reading p10 back gives 2 test cases: 112 is gone, 113 exists under the given name and id
		// paths with its Priority, and 111 carries the new name.
		final Map<String, EDSEXAMTestCase> read = read(input("p10", "Priority : Prio (Plain Text)")).getExamTestCases();
		assertEquals(2, read.size());
		assertEquals("Chapter_S/Sub_N", read.get("113").getPackageNamePath());
		assertEquals("cs/cn", read.get("113").getPackageIDPath());
		assertEquals("High", read.get("113").getAttribute("Priority").getValue());
		assertEquals("Updated", read.get("111").getName());
		// The state written for 111 comes back as the shadow state, the value that the three-way
		// merge in TestCasePair compares against.
		assertEquals(TestCaseState.IMPLEMENTED, read.get("111").getShadowTestCaseState());
	}

	@Test
	void biDiSyncWritesStateCommentAndId() throws Exception {
		// The bidirectional attributes address the test case by exam id t21, and read back it
		// appears under sync id 121.
		final RQExamTestCaseBiSyncAttributesTO attributes = RequirementsMeta.FACTORY.createRQExamTestCaseBiSyncAttributesTO();
		attributes.setExamTestCase("t21");
		attributes.setTestCaseState(TestCaseState.PRODUCTIVE);
		attributes.setTestCaseStateComment("released");
		attributes.setTestCaseId("M1 121");
		final SynchronizeBiDiAttributesJob job = new SynchronizeBiDiAttributesJob("p20", List.of(attributes));
		job.schedule();
		job.join();
		assertNull(job.getException());

		// An empty spec reads no synced attributes, which is enough to check the state, the
		// comment and the id.
		final EDSEXAMTestCase read = read(input("p20", "")).getExamTestCases().get("121");
		assertEquals(TestCaseState.PRODUCTIVE, read.getTestCaseState());
		assertEquals("released", read.getTestCaseStateComment());
		assertEquals("M1 121", read.getTestCaseId());

		// An unknown package is reported as the job's exception, not as a status.
		final SynchronizeBiDiAttributesJob unknown = new SynchronizeBiDiAttributesJob("p404", List.of(attributes));
		unknown.schedule();
		unknown.join();
		assertEquals("No package with id p404.", unknown.getException().getMessage());
	}
}
