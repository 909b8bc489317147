package de.vw.exam.client.requirements.doors.command;

import de.vw.exam.client.requirements.doors.Ui;
import de.vw.exam.client.requirements.doors.Ui.Answer;
import de.vw.exam.client.requirements.doors.communication.DoorsStandIn;
import de.vw.exam.client.requirements.doors.datamodel.TestCasePair;
import de.vw.exam.client.requirements.doors.editor.SyncListEditor;
import de.vw.exam.client.requirements.doors.view.doorsbrowser.DOORSBrowserView;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.handlers.IHandlerService;

/** Test helper: a comparison started as a user starts it, and commands run on the sync list editor. */
public final class Compares {

	private Compares() {
	}

	/** Logs in and opens the perspective anew, so that its views see the session. */
	public static IWorkbenchPage login() {
		DoorsStandIn.login("tester", "secret");
		final IWorkbenchPage page = RCPTools.getActivePage();
		// With both flags false, the parts are not saved and the page stays open, so it can take
		// the freshly looked-up perspective at once.
		page.closePerspective(page.getPerspective(), false, false);
		page.setPerspective(page.getWorkbenchWindow().getWorkbench().getPerspectiveRegistry()
				.findPerspectiveWithId("perspective.doors.nonRestricted"));
		return page;
	}

	/** Selects the DOORS item by its path (as the browser re-selects the last module) and the EXAM package. */
	public static DOORSBrowserView select(String doorsPath, String examPackage) {
		final IWorkbenchPage page = RCPTools.getActivePage();
		// This must come before initializeContent, because that is where the browser reads the
		// last-used path and selects it.
		DoorsStandIn.PREFS.setValue("doorsMRUPath", doorsPath);
		final DOORSBrowserView doorsBrowser = (DOORSBrowserView) page.findView("view.doors.doorsBrowser.nonRestricted");
		doorsBrowser.initializeContent();
		final TreeViewer exam = (TreeViewer) page.findView("view.doors.examPackageBrowser.nonRestricted").getSite()
				.getSelectionProvider();
		// A null package clears the selection. Otherwise only top-level items are searched, and
		// the label must match exactly. If nothing matches, Optional.get throws
		// NoSuchElementException.
		exam.setSelection(examPackage == null ? StructuredSelection.EMPTY : new StructuredSelection(Arrays
				.stream(exam.getTree().getItems()).filter(i -> i.getText().equals(examPackage)).findFirst().get().getData()));
		return doorsBrowser;
	}

	/** Double-click on the selection: the compare of the DOORS view and the EXAM package in the master mode. */
	public static SyncListEditor compare(String doorsPath, String examPackage, String masterMode) {
		// Closing first matters because the wait below only checks for a non-null current editor;
		// an editor left over from an earlier compare would satisfy it at once.
		ActivateSyncListEditorUtil.closeCurrentSyncListEditor();
		select(doorsPath, examPackage);
		Ui.answering(ActivateSyncListEditorUtil::activateSyncListEditor, new Answer("Select Master Mode", null, masterMode));
		Ui.waitUntil(() -> ActivateSyncListEditorUtil.getCurrentSyncListEditor() != null);
		return ActivateSyncListEditorUtil.getCurrentSyncListEditor();
	}

	/**
	 * Keys the editor's pairs by sync ID so tests can pick pairs by ID. Collectors.toMap throws
	 * IllegalStateException if two pairs share a sync ID.
	 */
	public static Map<String, TestCasePair> pairs(SyncListEditor editor) {
		return Arrays.stream(editor.getTestCasePairs()).collect(Collectors.toMap(TestCasePair::getSyncID, Function.identity()));
	}

	/** Runs the command with the pairs selected in the editor. */
	public static void execute(SyncListEditor editor, String commandId, TestCasePair... selected) {
		// The selection is set before the command runs so its handler finds these pairs selected.
		// An empty argument list gives an empty selection.
		editor.getSite().getSelectionProvider().setSelection(new StructuredSelection(selected));
		try {
			RCPTools.getActivePage().getWorkbenchWindow().getService(IHandlerService.class).executeCommand(commandId, null);
		} catch (final Exception e) {
			// Any checked failure from executeCommand, such as an undefined or disabled command,
			// is rethrown unchecked with the cause kept, so the calling test fails with it.
			throw new IllegalStateException(e);
		}
	}
}
