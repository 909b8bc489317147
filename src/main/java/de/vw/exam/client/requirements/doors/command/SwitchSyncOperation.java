/*
 * Handles a command that toggles the sync operation of every TestCasePair selected in the active
 * SyncListEditor and then refreshes only the sync-operation column of those rows.
 */
package de.vw.exam.client.requirements.doors.command;

import de.vw.exam.client.requirements.doors.datamodel.TestCasePair;
import de.vw.exam.client.requirements.doors.editor.SyncListEditor;
import de.vw.exam.client.requirements.doors.editor.SyncListEditorColumns;

import java.util.Iterator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class SwitchSyncOperation extends AbstractHandler {

	/**
	 * A single column property, so update redraws just the sync-operation cell of each changed
	 * row.
	 */
	private static final String[] SYNC_OP_PROPERTIES = { SyncListEditorColumns.SYNC_OP
			.toString() };

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final IEditorPart activeEditor = HandlerUtil
				.getActiveEditorChecked(event);
		if (activeEditor instanceof SyncListEditor) {
			final SyncListEditor activeSynEditor = (SyncListEditor) activeEditor;
			final IStructuredSelection sel = activeSynEditor.getSelection();
			// An empty selection toggles nothing but still leads to an update with an empty array.
			// Each element must be a TestCasePair or the cast fails.
			for (final Iterator<?> iterator = sel.iterator(); iterator.hasNext();) {
				final TestCasePair tcp = (TestCasePair) iterator.next();
				tcp.toggleSyncOperation();
			}
			activeSynEditor.update(sel.toArray(), SYNC_OP_PROPERTIES);
		}
		return null;
	}
}
