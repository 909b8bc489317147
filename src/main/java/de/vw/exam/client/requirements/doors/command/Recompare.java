package de.vw.exam.client.requirements.doors.command;

import de.vw.exam.client.requirements.doors.editor.SyncListEditor;
import de.vw.exam.client.requirements.doors.editor.SyncListEditorInput;
import de.vw.exam.client.requirements.doors.internal.DoorsSynchronzierPlugin;
import de.vw.exam.client.requirements.doors.jobs.CompareJob;
import de.vw.exam.client.requirements.doors.preferences.DoorsPreferenceConstants;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Recompares the EXAM package and DOORS module/view selected in the sync list editor's input.
 */
public class Recompare extends AbstractHandler {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {

		// This throws ExecutionException when no editor is active; other editor types are ignored.
		final IEditorPart activeEditor = HandlerUtil.getActiveEditorChecked(event);

		if (activeEditor instanceof SyncListEditor) {
			final SyncListEditor activeSynEditor = (SyncListEditor) activeEditor;
			recompare(activeSynEditor);

		}
		return null;
	}

	/**
	 * Performs 'recompare' operation.
	 * @param syncListEditor to recompare
	 */
	public static void recompare(final SyncListEditor syncListEditor) {
		// The input is read before the editor closes, because the new compare job reuses the same
		// package, DOORS item and master mode.
		final SyncListEditorInput edInput = (SyncListEditorInput) syncListEditor.getEditorInput();

		// This closes the editor recorded as current, which is not necessarily the one passed in.
		ActivateSyncListEditorUtil.closeCurrentSyncListEditor();

		/*
		 * Schedule asynchronous 'compare job' and open editor. Remaining activities are carried on within the job.
		 */
		final IPreferenceStore pluginPreferences = DoorsSynchronzierPlugin.getDefault().getPreferenceStore();
		// The timeout is read from the preferences on every run, so changes apply to the next
		// compare.
		final int timeout = pluginPreferences.getInt(DoorsPreferenceConstants.TIMEOUT);

		final Job compareJob = new CompareJob(edInput, timeout);
		compareJob.schedule();
	}
}
