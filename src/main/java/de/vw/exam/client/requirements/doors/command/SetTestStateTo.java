/*
 * Handles a command that sets the test case state of every TestCasePair selected in the active
 * SyncListEditor. It shows a single-choice dialog that lists the label of each TestCaseState
 * value, followed by three fixed options. The chosen entry sets one of these on the pairs: a fixed
 * state, each pair's proposed state, or the state of the master or slave side, picked by the
 * editor's master mode. The editor then refreshes the three state columns of the selected rows.
 */
package de.vw.exam.client.requirements.doors.command;

import de.vw.exam.client.common.ui.EnumPresentation;
import de.vw.exam.client.requirements.doors.datamodel.TestCasePair;
import de.vw.exam.client.requirements.doors.editor.SyncListEditor;
import de.vw.exam.client.requirements.doors.editor.SyncListEditorColumns;
import de.vw.exam.shared.ws1.basetypes.TestCaseState;

import java.util.Iterator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.handlers.HandlerUtil;

public class SetTestStateTo extends AbstractHandler {

	/**
	 * These fixed dialog entries are compared before the enum lookup, so a state label equal to
	 * one of them would never reach getEnumLiteral.
	 */
	private static final String DOORS_TEST_CASE_STATE = "DOORS TestCaseState";
	private static final String EXAM_TEST_CASE_STATE = "EXAM TestCaseState";
	private static final String PROPOSED_TEST_CASE_STATE = "System proposed TestCaseState";
	/**
	 * Column properties handed to SyncListEditor.update so the viewer refreshes the current,
	 * master and slave state cells of the changed rows.
	 */
	private static final String[] TEST_CASE_STATE_PROPERTIES = new String[] {
			SyncListEditorColumns.CURRENT_TEST_CASE_STATE.toString(),
			SyncListEditorColumns.MASTER_TEST_CASE_STATE.toString(),
			SyncListEditorColumns.SLAVE_TEST_CASE_STATE.toString(), };

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final IEditorPart activeEditor = HandlerUtil
				.getActiveEditorChecked(event);
		if (activeEditor instanceof SyncListEditor) {
			final SyncListEditor syncEditor = (SyncListEditor) activeEditor;
			final IStructuredSelection sel = syncEditor.getSelection();
			// With nothing selected there is nothing to change, so no dialog is shown and no
			// refresh happens.
			if (sel.isEmpty()) {
				return null;
			}
			final ElementListSelectionDialog dlg = new ElementListSelectionDialog(
					null, new LabelProvider());
			dlg.setTitle("TestCase State Selection Dialog");
			dlg.setMessage("Select an option to set the TestCaseState of all selected TestCases.");
			dlg.setAllowDuplicates(false);
			dlg.setBlockOnOpen(true);
			dlg.setHelpAvailable(false);
			dlg.setMultipleSelection(false);
			final String[] labels = getLiteralsOfTestCaseStates();
			// Holds each state label plus the three fixed entries: with four states the labels
			// fill indices 0 to 3 and the fixed entries go to 4, 5 and 6.
			final String[] items = new String[labels.length + 3];
			int index = 0;
			for (String label : labels) {
				items[index++] = label;
			}
			items[labels.length] = DOORS_TEST_CASE_STATE;
			items[labels.length + 1] = EXAM_TEST_CASE_STATE;
			items[labels.length + 2] = PROPOSED_TEST_CASE_STATE;
			dlg.setElements(items);
			if (dlg.open() == org.eclipse.jface.window.Window.OK) {
				final String selLabel = (String) dlg.getFirstResult();
				// The DOORS entry copies the state from whichever side is DOORS: the master when
				// DOORS is master mode, the slave when EXAM is. Any other master mode leaves the
				// pairs untouched. The EXAM branch below is the mirror image.
				if (selLabel.equals(DOORS_TEST_CASE_STATE)) {
					switch (syncEditor.getMasterMode()) {
					case DOORS:
						setMasterTestCaseState(sel);
						break;
					case EXAM:
						setSlaveTestCaseState(sel);
						break;
					default:
						break;
					}
				} else if (selLabel.equals(EXAM_TEST_CASE_STATE)) {
					switch (syncEditor.getMasterMode()) {
					case DOORS:
						setSlaveTestCaseState(sel);
						break;
					case EXAM:
						setMasterTestCaseState(sel);
						break;
					default:
						break;
					}
				} else if (selLabel.equals(PROPOSED_TEST_CASE_STATE)) {
					// A null state makes setCurrentTestCaseState restore each pair's proposed
					// state instead of setting one.
					setCurrentTestCaseState(null, sel);
				} else {
					// Any remaining entry is a state label, which is turned back into its
					// TestCaseState literal.
					final TestCaseState tcsToSet = (TestCaseState) EnumPresentation
							.getEnumLiteral(TestCaseState.class, selLabel);
					setCurrentTestCaseState(tcsToSet, sel);
				}
			}
			// Runs whether or not the dialog was confirmed, refreshing the state columns of every
			// selected row.
			syncEditor.update(sel.toArray(), TEST_CASE_STATE_PROPERTIES);
		}
		return null;
	}

	/**
	 * Builds the labels in the iteration order of TestCaseState.VALUES, so the dialog lists the
	 * states in that order.
	 */
	private static String[] getLiteralsOfTestCaseStates() {
		final String[] stateLiterals = new String[TestCaseState.VALUES.size()];
		int index = 0;
		for (TestCaseState state : TestCaseState.VALUES) {
			stateLiterals[index] = EnumPresentation.getLabel(state);
			index++;
		}
		return stateLiterals;
	}

	/**
	 * Each selected element must be a TestCasePair, otherwise the cast throws ClassCastException;
	 * the same holds for the two helpers below.
	 */
	private static void setCurrentTestCaseState(
			final TestCaseState tcsToSet, final IStructuredSelection sel) {
		if (tcsToSet == null) {
			for (Iterator<?> iterator = sel.iterator(); iterator.hasNext();) {
				final TestCasePair tcp = (TestCasePair) iterator.next();
				tcp.restoreProposedTestCaseState();
			}
		} else {
			for (Iterator<?> iterator = sel.iterator(); iterator.hasNext();) {
				final TestCasePair tcp = (TestCasePair) iterator.next();
				tcp.setCurrentTestCaseState(tcsToSet);
			}
		}
	}

	/**
	 * Copies each pair's master-side state into its current state.
	 */
	private static void setMasterTestCaseState(final IStructuredSelection sel) {
		for (Iterator<?> iterator = sel.iterator(); iterator.hasNext();) {
			final TestCasePair tcp = (TestCasePair) iterator.next();
			tcp.setCurrentTestCaseStateToMaster();
		}
	}

	private static void setSlaveTestCaseState(final IStructuredSelection sel) {
		for (Iterator<?> iterator = sel.iterator(); iterator.hasNext();) {
			final TestCasePair tcp = (TestCasePair) iterator.next();
			tcp.setCurrentTestCaseStateToSlave();
		}
	}
}
