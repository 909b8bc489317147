/*
 * Handles the synchronize command for the active SyncListEditor. While the editor reports
 * synchronization as disabled it refuses to start; otherwise it locks editing and schedules a
 * DoorsSynchronizeJob with the editor's test case pairs, input, hidden DOORS root ID path and the
 * configured timeout. The job runs asynchronously, so the handler returns before synchronization
 * finishes and does not release the editing lock itself.
 */
package de.vw.exam.client.requirements.doors.command;

import de.vw.exam.client.requirements.doors.editor.SyncListEditor;
import de.vw.exam.client.requirements.doors.editor.SyncListEditorInput;
import de.vw.exam.client.requirements.doors.internal.DoorsSynchronzierPlugin;
import de.vw.exam.client.requirements.doors.jobs.DoorsSynchronizeJob;
import de.vw.exam.client.requirements.doors.preferences.DoorsPreferenceConstants;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Synchronizer
 */
public class Synchronize extends AbstractHandler {

	public Synchronize() {

	}

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final IEditorPart activeEditor = HandlerUtil
				.getActiveEditorChecked(event);

		if (activeEditor instanceof SyncListEditor) {
			final SyncListEditor activeSynEditor = (SyncListEditor) activeEditor;
			// Synchronization stays blocked until a test case state has been chosen for all test
			// cases, as the error dialog tells the user.
			if (!activeSynEditor.isSynchronizeEnabled()) {
				MessageDialog
						.openError(activeSynEditor.getEditorSite().getShell(),
								"Synchronization not allowed",
								"Please select a TestCaseState to set for all TestCases before synchronization.");
				return null;
			}
			activeSynEditor.getEditorSite().getShell().setFocus();
			// Editing is locked before the job is scheduled, so the lock is in place before the
			// job can touch the pairs.
			activeSynEditor.setEditingLock(true);
			final IPreferenceStore pluginPreferences = DoorsSynchronzierPlugin
					.getDefault().getPreferenceStore();
			// The timeout is read from the plugin preference store on each run, so a changed
			// preference applies to the next synchronization.
			final int timeout = pluginPreferences.getInt(DoorsPreferenceConstants.TIMEOUT);
			final DoorsSynchronizeJob synchronizeJob = new DoorsSynchronizeJob(
					activeSynEditor.getTestCasePairs(),
					(SyncListEditorInput) activeSynEditor.getEditorInput(),
					activeSynEditor.getHiddenDoorsRootIDPath(), timeout);
			synchronizeJob.schedule();
		}
		return null;
	}
}
