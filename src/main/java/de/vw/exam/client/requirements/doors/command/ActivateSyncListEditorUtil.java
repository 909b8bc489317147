package de.vw.exam.client.requirements.doors.command;

import de.vw.exam.client.requirements.doors.communication.DOORSMessages;
import de.vw.exam.client.requirements.doors.communication.DOORSSessionFactory;
import de.vw.exam.client.requirements.doors.datamodel.DOORSTreeItem;
import de.vw.exam.client.requirements.doors.datamodel.MasterMode;
import de.vw.exam.client.requirements.doors.editor.SyncListEditor;
import de.vw.exam.client.requirements.doors.editor.SyncListEditorInput;
import de.vw.exam.client.requirements.doors.internal.DoorsSynchronzierPlugin;
import de.vw.exam.client.requirements.doors.jobs.CompareJob;
import de.vw.exam.client.requirements.doors.preferences.DoorsPreferenceConstants;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.ws1.base.PackageTO;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Utility class to activate the sync list editor of the DOORS synchronizer plugin.
 * 
 */
public class ActivateSyncListEditorUtil {
	/** The currently active synch list editor. */
	private static SyncListEditor currentSyncListEditor = null;

	/** Lock object for safe access to the currentSyncListEditor field. */
	private static Object lock = new Object();

	/** get rid of warning about no explicit constructor. */
	private ActivateSyncListEditorUtil() {
	}

	/** Helper method to do the actual work of activating the sync list editor. */
	public static void activateSyncListEditor() {

		/*
		 * remind the selected EXAM Package
		 */
		PackageTO selectedEXAMPackage = null;

		/*
		 * remind the selected DOORS Module or View
		 */
		DOORSTreeItem selectedDOORSModuleOrView = null;

		/*
		 * Iterate over the views of the currently active page
		 */
		final IWorkbenchPage page = RCPTools.getActivePage();
		// getView(false) skips views that have not been created yet. If a browser appears more
		// than once, the last one visited wins, and only the first selected element of each
		// browser counts.
		for (final IViewReference viewRef : page.getViewReferences()) {
			final IViewPart view = viewRef.getView(false);
			if (view == null) {
				continue;
			}
			final IWorkbenchPartSite viewSite = view.getSite();
			if (viewSite == null) {
				continue;
			}
			if (viewSite.getId().equals("view.doors.doorsBrowser.nonRestricted")) {
				final IStructuredSelection sel = (IStructuredSelection) viewSite.getSelectionProvider().getSelection();
				final Object selectedItem = sel.getFirstElement();
				if (selectedItem instanceof DOORSTreeItem) {
					selectedDOORSModuleOrView = (DOORSTreeItem) selectedItem;
				}
			} else if (viewSite.getId().equals("view.doors.examPackageBrowser.nonRestricted")) {
				final IStructuredSelection sel = (IStructuredSelection) viewSite.getSelectionProvider().getSelection();
				final Object selectedItem = sel.getFirstElement();
				if (selectedItem instanceof PackageTO) {
					selectedEXAMPackage = (PackageTO) selectedItem;
				}
			}
		}

		/*
		 * Check, if selection is OK...
		 */
		if (selectedEXAMPackage == null
				|| selectedDOORSModuleOrView == null
				|| (selectedDOORSModuleOrView.getType() != DOORSMessages.ItemType.View && selectedDOORSModuleOrView.getType() != DOORSMessages.ItemType.Module)) {
			// The run needs an EXAM package plus a DOORS module or view; otherwise it stops before
			// any preference is written.
			MessageDialog.openError(RCPTools.getActiveShell(), "Invalid Selection",
					"No valid Selection for EXAM DOORS-synchronization.\nPlease select a package in EXAM browser and a module or view in DOORS browser.");
			return;
		} else {
			// Modules are accepted only after confirmation. Cancel is index 1 and the default
			// button, and closing the dialog returns -1, so only an explicit OK continues.
			if (selectedDOORSModuleOrView.getType() != DOORSMessages.ItemType.View) {
				// ask for confirmation:
				final MessageDialog dlg = new MessageDialog(RCPTools.getActiveShell(), "Dangerous Selection", null,
						"It is recommended to select a DOORS view for EXAM DOORS-synchronization. Continue anyway?", MessageDialog.WARNING, new String[] { IDialogConstants.OK_LABEL,
								IDialogConstants.CANCEL_LABEL }, 1);
				final int res = dlg.open();
				if (res != 0) {
					return;
				}
			}
		}

		/*
		 * Child selections are possible. Normalize selection to parent.
		 */
		final IPreferenceStore pluginPreferences = DoorsSynchronzierPlugin.getDefault().getPreferenceStore();

		final String doorsMRUPath;
		// A view is recorded by its parent module's full name, so the stored path always names a
		// module.
		if (selectedDOORSModuleOrView.getType() == DOORSMessages.ItemType.View) {
			final DOORSTreeItem parentModule = selectedDOORSModuleOrView.getParent();
			doorsMRUPath = parentModule.getFullName();
		} else {
			doorsMRUPath = selectedDOORSModuleOrView.getFullName();
		}
		// Stored before the master-mode prompt, so the path is kept even if the user cancels
		// there.
		pluginPreferences.setValue(DoorsPreferenceConstants.DOORS_MRU_PATH, doorsMRUPath);

		final MasterMode masterMode;
		final MasterMode allowedMasterMode = DOORSSessionFactory.INSTANCE.getDoorsSession().getSupportedMasterMode();

		// A null supported mode means the session allows either mode, so the user must choose.
		if (allowedMasterMode == null) {
			// ask user which mode to select
			final MasterMode defaultMasterMode = MasterMode.valueOf(pluginPreferences.getString(DoorsPreferenceConstants.DEFAULT_MASTER_MODE));

			// Buttons are the mode names followed by Cancel; with two modes the array has three
			// entries and Cancel is index 2. The default button is the stored mode's ordinal,
			// which relies on strings() matching the order of values().
			final String[] options = new String[MasterMode.strings().length + 1];
			for (int i = 0; i < MasterMode.strings().length; ++i) {
				options[i] = MasterMode.strings()[i];
			}
			options[MasterMode.strings().length] = "Cancel";
			final MessageDialog dlg = new MessageDialog(RCPTools.getActiveShell(), "Select Master Mode", null, "Please select the master mode for the synchronization.", MessageDialog.QUESTION,
					options, defaultMasterMode.ordinal());

			final int result = dlg.open();
			// -1 from closing the dialog and the Cancel index both fall outside the mode range.
			if (result < 0 || result >= MasterMode.strings().length) {
				// cancel pressed
				return;
			} else {
				masterMode = MasterMode.values()[result];
			}
		} else {
			masterMode = allowedMasterMode;
		}

		/*
		 * Initialize editor's input
		 */
		final SyncListEditorInput edInput = new SyncListEditorInput(selectedEXAMPackage, selectedDOORSModuleOrView, masterMode);

		/*
		 * Schedule asynchronous 'compare job' and open editor. Remaining activities are carried on within the job.
		 */
		final int timeout = pluginPreferences.getInt(DoorsPreferenceConstants.TIMEOUT);

		// The compare runs asynchronously and this method returns right away; the rest of the work
		// continues inside the job.
		final Job compareJob = new CompareJob(edInput, timeout);
		compareJob.schedule();
	}

	/**
	 * Returns the currently active sync list editor.
	 * 
	 * @return the sync list editor or null if there is none currently open.
	 * 
	 */
	public static SyncListEditor getCurrentSyncListEditor() {

		synchronized (lock) {
			return currentSyncListEditor;

		}// end synchronized
	}

	/**
	 * Should be called by the most recent open sync list editor to ensure the
	 * command is correctly enabled.
	 * 
	 * It will close the previously active sync list editor if different to the active one.
	 * 
	 * @param syncListEditor
	 *            the sync list editor that becomes the active one.
	 */
	public static void setCurrentSyncListEditor(final SyncListEditor syncListEditor) {

		synchronized (lock) {

			// Passing the editor that is already current is a no-op, so it is not closed and
			// reopened.
			if (currentSyncListEditor == syncListEditor) {
				return;
			}

			// This takes the same lock again; Java monitors are reentrant, so the nested call does
			// not block.
			closeCurrentSyncListEditor();

			currentSyncListEditor = syncListEditor;
		}
	}

	/**
	 * Closes the currently active sync list editor, if any.
	 */
	public static void closeCurrentSyncListEditor() {

		// remember sync list editor to be closed
		SyncListEditor csle;
		synchronized (lock) {

			// The field is cleared under the lock, so later callers see null even before the
			// editor has actually closed.
			csle = currentSyncListEditor;
			currentSyncListEditor = null;
		}
		// getCurrent is null off the UI thread; the default display is then used, and syncExec
		// waits until the close has run.
		Display display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		display.syncExec(new Runnable() {

			@Override
			public void run() {
				if (csle != null) {
					final IWorkbenchPage page = RCPTools.getActivePage();
					if (page != null) {
						// false closes the editor without prompting to save.
						page.closeEditor(csle, false);
					}
				}
			}
		});
	}
}
