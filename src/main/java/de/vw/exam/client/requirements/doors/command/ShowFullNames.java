/*
 * Handles a toggle command that flips the command's stored state and switches the active
 * SyncListEditor between its name display modes. Both happen only when a SyncListEditor is active,
 * so the command state and the editor's mode change together.
 */
package de.vw.exam.client.requirements.doors.command;

import de.vw.exam.client.requirements.doors.editor.SyncListEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * ShowFullNames Tool.
 */
public class ShowFullNames extends AbstractHandler {

	public ShowFullNames() {

	}

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final IEditorPart activeEditor = HandlerUtil
				.getActiveEditorChecked(event);
		if (activeEditor instanceof SyncListEditor) {
			final Command command = event.getCommand();
			HandlerUtil.toggleCommandState(command);
			final SyncListEditor activeSynEditor = (SyncListEditor) activeEditor;
			activeSynEditor.switchNameMode();
		}
		
		return null;
	}

}
