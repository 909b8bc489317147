/*
 * Runs the DOORS compare through the workbench as a user would. A DoorsStandIn built from
 * doors-test.xml answers for DOORS, Compares logs in, selects tree items and opens the sync list
 * editor, and Ui answers the dialogs on the way. The per-class lifecycle lets start and stop be
 * instance methods, so standIn, page and the collected log are shared by all tests. Tests that
 * need a fresh editor get it from compare() or close the current one first. Toggle commands are
 * run twice, so a test leaves the shared workbench state as it found it.
 */
package de.vw.exam.client.requirements.doors.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.common.adapter.IElementTOAdapter;
import de.vw.exam.client.requirements.doors.Ui;
import de.vw.exam.client.requirements.doors.Ui.Answer;
import de.vw.exam.client.requirements.doors.adapter.DoorsSyncAdapterFactory;
import de.vw.exam.client.requirements.doors.communication.DOORSMessages.SyncOp;
import de.vw.exam.client.requirements.doors.communication.DoorsStandIn;
import de.vw.exam.client.requirements.doors.datamodel.DOORSTreeItem;
import de.vw.exam.client.requirements.doors.datamodel.SyncIdState;
import de.vw.exam.client.requirements.doors.datamodel.TestCasePair;
import de.vw.exam.client.requirements.doors.editor.SyncListEditor;
import de.vw.exam.client.requirements.doors.editor.SyncListEditorColumns;
import de.vw.exam.client.requirements.doors.view.doorsbrowser.DOORSBrowserView;
import de.vw.exam.shared.ws1.basetypes.TestCaseState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestInstance.Lifecycle;

/** A comparison started from the DOORS browser and the work in the sync list editor, as a user does it. */
@TestInstance(Lifecycle.PER_CLASS)
class CompareTest {

	private static final String MODULE = "DOORS/Vehicle/Brakes/Compare_Tests";

	/**
	 * Every status logged to the platform between start and stop; tests clear it right before the
	 * step whose errors or messages they check.
	 */
	private final List<IStatus> log = new ArrayList<>();
	private final ILogListener logListener = (status, plugin) -> log.add(status);
	private DoorsStandIn standIn;
	private IWorkbenchPage page;

	@BeforeAll
	void start() throws Exception {
		standIn = new DoorsStandIn("doors-test.xml");
		// Set before the first compare, so every compare in this class uses these settings; the
		// difference details test later looks for this attribute as 'Prio' ('Priority').
		DoorsStandIn.PREFS.setValue("doorsMasterAttributesToSync", "Priority : Prio (Plain Text)");
		DoorsStandIn.PREFS.setValue("doorsHiddenRootPath", "Root");
		page = Compares.login();
		// Registered after login, so statuses logged while logging in are not collected.
		Platform.addLogListener(logListener);
	}

	@AfterAll
	void stop() {
		Platform.removeLogListener(logListener);
		ActivateSyncListEditorUtil.closeCurrentSyncListEditor();
		for (final String key : new String[] { "doorsMasterAttributesToSync", "doorsHiddenRootPath", "doorsMRUPath" }) {
			DoorsStandIn.PREFS.setToDefault(key);
		}
		standIn.close();
	}

	private static SyncListEditor compare(String doorsPath) {
		return Compares.compare(doorsPath, "Brakes", "DOORS");
	}

	@Test
	void invalidSelectionIsRefused() {
		// Closing first makes the final assertNull show that neither refused selection opened an
		// editor.
		ActivateSyncListEditorUtil.closeCurrentSyncListEditor();
		// Both the view path without a second selection and, below, a folder path above the module
		// are refused with the same dialog.
		Compares.select(MODULE + "/All", null);
		Ui.answering(ActivateSyncListEditorUtil::activateSyncListEditor, new Answer("Invalid Selection", null, "OK"));
		Compares.select("DOORS/Vehicle", "Brakes");
		Ui.answering(ActivateSyncListEditorUtil::activateSyncListEditor, new Answer("Invalid Selection", null, "OK"));
		assertNull(ActivateSyncListEditorUtil.getCurrentSyncListEditor());
	}

	@Test
	void moduleNeedsConfirmationAndModeQuestionCanBeCancelled() {
		ActivateSyncListEditorUtil.closeCurrentSyncListEditor();
		Compares.select(MODULE, "Brakes");
		Ui.answering(ActivateSyncListEditorUtil::activateSyncListEditor, new Answer("Dangerous Selection", null, "Cancel"));
		// Each Ui.answering call returns only after its answers are used, so this second attempt
		// starts once the cancelled dialog is gone. Confirming the module leads to the master mode
		// question, and cancelling that also leaves no editor.
		Ui.answering(ActivateSyncListEditorUtil::activateSyncListEditor, new Answer("Dangerous Selection", null, "OK"),
				new Answer("Select Master Mode", null, "Cancel"));
		assertNull(ActivateSyncListEditorUtil.getCurrentSyncListEditor());
	}

	@Test
	void compareOpensTheEditorWithEveryPairAndStoresTheModulePath() {
		// The expected operations follow doors-test.xml: 101 is EQUAL, 102 is to be created, 105
		// deleted and 110 updated. 106, whose sync id is a duplicate, gets DO_NOTHING.
		final Map<String, TestCasePair> pairs = Compares.pairs(compare(MODULE + "/All"));
		assertEquals(SyncOp.EQUAL, pairs.get("101").getSyncOperation());
		assertEquals(SyncOp.CREATE, pairs.get("102").getSyncOperation());
		assertEquals(SyncOp.DELETE, pairs.get("105").getSyncOperation());
		assertEquals(SyncOp.DO_NOTHING, pairs.get("106").getSyncOperation());
		assertEquals(SyncIdState.DUPLICATE, pairs.get("106").getSyncIdState());
		assertEquals("Other", pairs.get("107").getSlaveTestCase().getPackageNamePath());
		assertEquals(SyncOp.UPDATE, pairs.get("110").getSyncOperation());
		assertEquals(SyncIdState.UNIQUE, pairs.get("110").getSyncIdState());

		// The compare ran on MODULE + "/All", yet the stored path is MODULE. Selecting it again
		// must leave the Compare_Tests module selected in the browser.
		assertEquals(MODULE, DoorsStandIn.PREFS.getString("doorsMRUPath"));
		final DOORSBrowserView doorsBrowser = Compares.select(MODULE, "Brakes");
		assertEquals("Compare_Tests",
				((DOORSTreeItem) ((IStructuredSelection) doorsBrowser.getSite().getSelectionProvider().getSelection())
						.getFirstElement()).getName());
	}

	@Test
	void editorWithoutItsDataShowsTheWaitCursorAndRefusesToSynchronize() throws Exception {
		// Only the input is taken from a real compare; that editor is then closed, so the one
		// opened below is the only one.
		final IEditorInput input = compare(MODULE + "/All").getEditorInput();
		ActivateSyncListEditorUtil.closeCurrentSyncListEditor();
		// the editor as the compare opens it, before the compare hands it its data
		final SyncListEditor editor = (SyncListEditor) page.openEditor(input, "editor.doors.nonRestricted");
		try {
			editor.setContentProvider(null);
			final Tree tree = ((TreeViewer) editor.getSite().getSelectionProvider()).getTree();
			// Without its data the tree shows the system wait cursor, and synchronizing is refused
			// with a dialog.
			assertSame(tree.getDisplay().getSystemCursor(SWT.CURSOR_WAIT), tree.getCursor());
			Ui.answering(() -> Compares.execute(editor, "command.doors.synchronize.nonRestricted"),
					new Answer("Synchronization not allowed", null, "OK"));
		} finally {
			// Closed without saving even when an assertion fails, so later tests find no stray
			// editor.
			page.closeEditor(editor, false);
		}
	}

	@Test
	void columnHeaderClicksSortAndReverse() {
		final SyncListEditor editor = compare(MODULE + "/All");
		final Tree tree = ((TreeViewer) editor.getSite().getSelectionProvider()).getTree();
		final TreeColumn syncOp = tree.getColumn(SyncListEditorColumns.SYNC_OP.ordinal());
		// The first header click sorts by sync operation with CREATE first; the second reverses
		// the order to SWT.DOWN, putting UPDATE first.
		syncOp.notifyListeners(SWT.Selection, null);
		assertEquals(SyncOp.CREATE, ((TestCasePair) tree.getItem(0).getData()).getSyncOperation());
		syncOp.notifyListeners(SWT.Selection, null);
		assertEquals(SWT.DOWN, tree.getSortDirection());
		assertEquals(SyncOp.UPDATE, ((TestCasePair) tree.getItem(0).getData()).getSyncOperation());
	}

	@Test
	void stateCellIsEditedThroughItsCombo() {
		final SyncListEditor editor = compare(MODULE + "/All");
		final TreeViewer viewer = (TreeViewer) editor.getSite().getSelectionProvider();
		final TreeItem item = viewer.getTree().getItem(0);
		final TestCasePair pair = (TestCasePair) item.getData();
		final String property = SyncListEditorColumns.CURRENT_TEST_CASE_STATE.name();
		assertTrue(viewer.getCellModifier().canModify(pair, property));
		// canModify takes the pair but modify takes the tree item, and the value is given as an
		// index, here the ordinal of PRODUCTIVE, which the cell then shows as "Productive".
		viewer.getCellModifier().modify(item, property, TestCaseState.PRODUCTIVE.ordinal());
		assertEquals(TestCaseState.PRODUCTIVE, pair.getCurrentTestCaseState());
		assertEquals("Productive", item.getText(SyncListEditorColumns.CURRENT_TEST_CASE_STATE.ordinal()));
	}

	@Test
	void showFullNamesTogglesNamesAndItsState() {
		final SyncListEditor editor = compare(MODULE + "/All");
		final TestCasePair pair = Compares.pairs(editor).get("101");
		final TreeViewer viewer = (TreeViewer) editor.getSite().getSelectionProvider();
		// Full names are on at the start. The first run turns them off (toggle state FALSE, only
		// "Brake_pressure" shown) and the second turns them back on, so the shared toggle ends as
		// it began.
		Compares.execute(editor, "command.doors.showFullnames.nonRestricted", pair);
		assertEquals("Brake_pressure", ((TreeItem) viewer.testFindItem(pair)).getText(0));
		assertEquals(Boolean.FALSE, page.getWorkbenchWindow().getService(ICommandService.class)
				.getCommand("command.doors.showFullnames.nonRestricted").getState("org.eclipse.ui.commands.toggleState").getValue());
		Compares.execute(editor, "command.doors.showFullnames.nonRestricted", pair);
		assertEquals("Chapter_A/Brake_pressure", ((TreeItem) viewer.testFindItem(pair)).getText(0));
	}

	@Test
	void switchSyncOperationTogglesAllButDuplicates() {
		final SyncListEditor editor = compare(MODULE + "/All");
		final Map<String, TestCasePair> pairs = Compares.pairs(editor);
		// 101 goes from EQUAL to DO_NOTHING and back, while 106, which has a duplicate sync id,
		// stays DO_NOTHING through both switches.
		Compares.execute(editor, "command.doors.switchSyncOperation.nonRestricted", pairs.get("101"), pairs.get("106"));
		assertEquals(SyncOp.DO_NOTHING, pairs.get("101").getSyncOperation());
		Compares.execute(editor, "command.doors.switchSyncOperation.nonRestricted", pairs.get("101"), pairs.get("106"));
		assertEquals(SyncOp.EQUAL, pairs.get("101").getSyncOperation());
		assertEquals(SyncOp.DO_NOTHING, pairs.get("106").getSyncOperation());
	}

	@Test
	void setTestStateToSetsStateSideOrProposal() {
		final SyncListEditor editor = compare(MODULE + "/All");
		final TestCasePair changed = Compares.pairs(editor).get("110");
		final String command = "command.doors.setTestStateTo.nonRestricted";
		final String title = "TestCase State Selection Dialog";
		// Each answer text goes to the dialog's last editable field. The second and third choices
		// show that pair 110 is REVIEWED on the EXAM side and SPECIFIED on the DOORS side; "System
		// proposed" sets the chosen state back to null.
		Ui.answering(() -> Compares.execute(editor, command, changed), new Answer(title, "Productive", "OK"));
		assertEquals(TestCaseState.PRODUCTIVE, changed.getCurrentTestCaseState());
		Ui.answering(() -> Compares.execute(editor, command, changed), new Answer(title, "EXAM TestCaseState", "OK"));
		assertEquals(TestCaseState.REVIEWED, changed.getCurrentTestCaseState());
		Ui.answering(() -> Compares.execute(editor, command, changed), new Answer(title, "DOORS TestCaseState", "OK"));
		assertEquals(TestCaseState.SPECIFIED, changed.getCurrentTestCaseState());
		Ui.answering(() -> Compares.execute(editor, command, changed), new Answer(title, "System proposed", "OK"));
		assertNull(changed.getCurrentTestCaseState());
	}

	@Test
	void recompareClosesTheEditorAndComparesAgain() {
		final SyncListEditor editor = compare(MODULE + "/All");
		final int pairCount = editor.getTestCasePairs().length;
		Compares.execute(editor, "command.doors.recompare.nonRestricted", Compares.pairs(editor).get("101"));
		// Waits, running the event loop, until the current editor is a different one. Only one
		// editor reference must then remain, holding as many pairs as before.
		Ui.waitUntil(() -> ActivateSyncListEditorUtil.getCurrentSyncListEditor() != null
				&& ActivateSyncListEditorUtil.getCurrentSyncListEditor() != editor);
		assertEquals(1, page.getEditorReferences().length);
		assertEquals(pairCount, ActivateSyncListEditorUtil.getCurrentSyncListEditor().getTestCasePairs().length);
	}

	@Test
	void setTestStateCommentEditsTheCommentOfAllSelectedPairs() {
		final SyncListEditor editor = compare(MODULE + "/All");
		final Map<String, TestCasePair> pairs = Compares.pairs(editor);
		Ui.answering(() -> Compares.execute(editor, "command.doors.setTestStateComment.nonRestricted", pairs.get("101"),
				pairs.get("105")), new Answer("", "checked twice", "OK"));
		assertEquals("checked twice", pairs.get("101").getCurrentTestCaseStateComment());
		assertEquals("checked twice", pairs.get("105").getCurrentTestCaseStateComment());
	}

	@Test
	void selectedPairShowsItsDifferencesAndAdaptsToItsExamTestCase() throws Exception {
		final SyncListEditor editor = compare(MODULE + "/All");
		final TestCasePair changed = Compares.pairs(editor).get("110");
		page.showView(IPageLayout.ID_PROP_SHEET);
		page.showView("view.doors.differenceDetails.nonRestricted");
		// showView activates each view, so the editor is activated again before its selection is
		// set. The log is cleared just before, so only statuses from the selection are checked.
		page.activate(editor);
		log.clear();
		editor.getSite().getSelectionProvider().setSelection(new StructuredSelection(changed));
		// The details are filled after the selection event, so the test waits until some text in
		// the window names sync id 110 before it checks the Prio line.
		Ui.waitUntil(() -> texts(editor.getSite().getShell()).stream().anyMatch(t -> t.contains("Sync ID = '110'")));
		assertTrue(texts(editor.getSite().getShell()).stream().anyMatch(t -> t.contains("'Prio' ('Priority') =\n'Low'")));
		assertTrue(log.stream().noneMatch(s -> s.getSeverity() == IStatus.ERROR), log.toString());
		final IElementTOAdapter adapter = Platform.getAdapterManager().getAdapter(changed, IElementTOAdapter.class);
		// Adapted to an EXAM element, pair 110 yields the id "t10"; the DOORS adapter factory
		// itself offers no IWorkbenchAdapter for a pair.
		assertEquals("t10", adapter.adapt(changed).getId());
		assertNull(new DoorsSyncAdapterFactory().getAdapter(changed, IWorkbenchAdapter.class));
	}

	/**
	 * Collects, depth first and in child order, the texts of every Text and Label below the
	 * parent.
	 */
	private static List<String> texts(Composite parent) {
		final List<String> texts = new ArrayList<>();
		for (final Control c : parent.getChildren()) {
			if (c instanceof Text || c instanceof Label) {
				texts.add(c instanceof Text ? ((Text) c).getText() : ((Label) c).getText());
			} else if (c instanceof Composite) {
				texts.addAll(texts((Composite) c));
			}
		}
		return texts;
	}

	@Test
	void faultyDoorsDataEndsTheCompareWithErrors() {
		ActivateSyncListEditorUtil.closeCurrentSyncListEditor();
		final IStatus[] result = { null };
		// Keeps the result of the job named CompareJob once it is done; the array lets the inner
		// class hand it out.
		final JobChangeAdapter listener = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getJob().getName().equals("CompareJob")) {
					result[0] = event.getResult();
				}
			}
		};
		Job.getJobManager().addJobChangeListener(listener);
		log.clear();
		// the test harness keeps the workbench from showing problems; the started program shows them
		ErrorDialog.AUTOMATED_MODE = false;
		try {
			Compares.select("DOORS/Vehicle/Brakes/Faulty_Tests/All", "Brakes");
			Ui.answering(ActivateSyncListEditorUtil::activateSyncListEditor,
					new Answer("Select Master Mode", null, "DOORS"));
			// The compare reports its read errors in a Problem Occurred dialog. The test checks
			// its text, presses OK, and then waits for the job to finish.
			final Shell problem = Ui.shell("Problem Occurred");
			assertTrue(texts(problem).contains("3 errors reading TestCases from DOORS. See error log for details."),
					texts(problem).toString());
			Ui.button(problem, "OK").notifyListeners(SWT.Selection, null);
			Ui.waitUntil(() -> result[0] != null);
		} finally {
			// Restored in finally, so a failing assertion does not leave later tests showing error
			// dialogs or recording job results.
			ErrorDialog.AUTOMATED_MODE = true;
			Job.getJobManager().removeJobChangeListener(listener);
		}

		assertEquals(IStatus.ERROR, result[0].getSeverity());
		assertEquals("3 errors reading TestCases from DOORS. See error log for details.", result[0].getMessage());
		// Each error is logged on its own status; joining the messages lets one contains check
		// find each of them.
		final String logged = log.stream().map(IStatus::getMessage).collect(Collectors.joining("\n"));
		assertTrue(logged.contains("The name \"Bad name\" for a Test Case is invalid in EXAM."), logged);
		assertTrue(logged.contains("DOORS TestCase \"Outside\" is not located in a chapter."), logged);
		assertTrue(logged.contains("Error checking for duplicate DOORS chapter contents."), logged);
		// A compare that ends with errors opens no editor.
		assertSame(null, ActivateSyncListEditorUtil.getCurrentSyncListEditor());
	}
}
