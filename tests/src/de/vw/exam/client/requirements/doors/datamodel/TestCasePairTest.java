/*
 * Checks how TestCasePair proposes a sync operation and a test-case state from its two sides, and
 * how DoorsUtil merges states against a shadow state. The helpers build the EDSDOORSTestCase side
 * (first constructor argument) and the EDSEXAMTestCase side (second), both on one input whose
 * synced attribute spec maps Priority to Prio. As a result, an operation depends only on which
 * sides exist and on the mapped attribute values. The plug-in preference store is shared, so keys
 * changed here are reset after every test.
 */
package de.vw.exam.client.requirements.doors.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.requirements.doors.communication.DOORSMessages.SyncOp;
import de.vw.exam.client.requirements.doors.communication.DOORSMessages.TransferMode;
import de.vw.exam.client.requirements.doors.editor.SyncListEditorInput;
import de.vw.exam.client.requirements.doors.internal.DoorsSynchronzierPlugin;
import de.vw.exam.client.requirements.doors.internal.DoorsUtil;
import de.vw.exam.shared.ws1.basetypes.TestCaseState;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The sync operation and state proposals of TestCasePair and DoorsUtil. */
class TestCasePairTest {

	private static final IPreferenceStore PREFS = DoorsSynchronzierPlugin.getDefault().getPreferenceStore();

	/**
	 * MasterMode.DOORS input with one synced pair: exam attribute Priority, DOORS attribute Prio,
	 * compared as plain text.
	 */
	private final SyncListEditorInput input = EDSTestCaseTest.input(MasterMode.DOORS, "", "Priority : Prio (Plain Text)");

	@AfterEach
	void restorePreferences() {
		// The store is plug-in wide and outlives this instance, so both keys go back to their
		// defaults after every test, including doNotDeleteTestCases set in the first test.
		PREFS.setToDefault("doorsMasterAttributesToSync");
		PREFS.setToDefault("doNotDeleteTestCases");
	}

	/**
	 * Both helpers use sync id S1, and each stores its value under its own side's attribute name
	 * (Prio here, Priority in exam), so a pair of them is compared through the Priority/Prio
	 * mapping.
	 */
	private EDSTestCase doors(TestCaseState state, String prio) {
		final EDSTestCase tc = new EDSDOORSTestCase("S1", "T", state, null, null, "A", "a", "d", input);
		tc.addAttribute("Prio", new EDSAttributeValue("Prio", prio, TransferMode.TEXT));
		return tc;
	}

	private EDSTestCase exam(TestCaseState state, TestCaseState shadow, String prio) {
		final EDSTestCase tc = new EDSEXAMTestCase("S1", "e1", "T", "M1 S1", state, null, null, shadow, "A", "a", "d",
				false, false, false, input);
		tc.addAttribute("Priority", new EDSAttributeValue("Priority", prio, TransferMode.TEXT));
		return tc;
	}

	@Test
	void syncOperationIsProposedFromTheSidesAndToggled() {
		assertEquals(SyncOp.CREATE, new TestCasePair(doors(TestCaseState.SPECIFIED, "high"), null).getSyncOperation());
		assertEquals(SyncOp.DELETE, new TestCasePair(null, exam(TestCaseState.SPECIFIED, null, "high")).getSyncOperation());
		// Same exam-only pair as above; only this preference changed, and the proposal turns from
		// DELETE into DO_NOTHING.
		PREFS.setValue("doNotDeleteTestCases", true);
		assertEquals(SyncOp.DO_NOTHING, new TestCasePair(null, exam(TestCaseState.SPECIFIED, null, "high")).getSyncOperation());

		// The states differ (SPECIFIED against REVIEWED), yet the operation is EQUAL because the
		// mapped values are both high.
		final TestCasePair equal = new TestCasePair(doors(TestCaseState.SPECIFIED, "high"), exam(TestCaseState.REVIEWED, null, "high"));
		assertEquals(SyncOp.EQUAL, equal.getSyncOperation());

		final TestCasePair changed = new TestCasePair(doors(TestCaseState.SPECIFIED, "high"), exam(TestCaseState.SPECIFIED, null, "low"));
		assertEquals(SyncOp.UPDATE, changed.getSyncOperation());
		assertTrue(changed.getSyncOperation().isToSync());
		// Toggling switches between the proposed operation and DO_NOTHING, so two toggles bring
		// back UPDATE.
		changed.toggleSyncOperation();
		assertEquals(SyncOp.DO_NOTHING, changed.getSyncOperation());
		assertFalse(changed.getSyncOperation().isToSync());
		changed.toggleSyncOperation();
		assertEquals(SyncOp.UPDATE, changed.getSyncOperation());

		// Once the sync id is marked DUPLICATE, toggling leaves the operation unchanged.
		changed.setSyncIdState(SyncIdState.DUPLICATE);
		changed.toggleSyncOperation();
		assertEquals(SyncOp.UPDATE, changed.getSyncOperation());
	}

	@Test
	void stateIsProposedByThreeWayMergeWithTheShadowState() {
		final TestCaseState s = TestCaseState.SPECIFIED;
		final TestCaseState r = TestCaseState.REVIEWED;
		final TestCaseState i = TestCaseState.IMPLEMENTED;
		// master changed since the last sync, slave not: the master's state
		assertEquals(r, new TestCasePair(doors(r, "x"), exam(s, s, "x")).getProposedTestCaseState());
		// slave changed, master not, data equal: the slave's state
		assertEquals(r, new TestCasePair(doors(s, "x"), exam(r, s, "x")).getProposedTestCaseState());
		// slave changed, master not, data changed: no proposal
		assertNull(new TestCasePair(doors(s, "x"), exam(r, s, "y")).getProposedTestCaseState());
		// both changed: conflict
		assertNull(new TestCasePair(doors(r, "x"), exam(i, s, "x")).getProposedTestCaseState());
		// one side only: that side's state
		assertEquals(i, new TestCasePair(null, exam(i, s, "x")).getProposedTestCaseState());
		// All three states are equal, so nothing changed since the last sync and that state is
		// proposed.
		assertEquals(s, DoorsUtil.getProposedTestCaseState(s, s, s, SyncOp.UPDATE));

		final TestCasePair pair = new TestCasePair(doors(r, "x"), exam(i, s, "x"));
		// Master REVIEWED and slave IMPLEMENTED both moved away from shadow SPECIFIED, so the
		// proposal is null. Forcing the slave's state sets IMPLEMENTED, and restoring brings back
		// the null proposal.
		pair.setCurrentTestCaseStateToSlave();
		assertEquals(i, pair.getCurrentTestCaseState());
		pair.restoreProposedTestCaseState();
		assertNull(pair.getCurrentTestCaseState());
	}
}
