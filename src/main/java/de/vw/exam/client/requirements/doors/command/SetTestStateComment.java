package de.vw.exam.client.requirements.doors.command;

import de.vw.exam.client.requirements.doors.datamodel.TestCasePair;
import de.vw.exam.client.requirements.doors.editor.SyncListEditor;
import de.vw.exam.client.requirements.doors.editor.SyncListEditorInput;
import de.vw.exam.client.requirements.doors.editor.TestCaseStateCommentDialog;
import de.vw.exam.shared.common.types.BooleanByRef;

import java.util.Iterator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Sets the current test case state comment of the selected test case pairs.
 * 
 */
public class SetTestStateComment extends AbstractHandler {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {

		final IEditorPart activeEditor = HandlerUtil.getActiveEditorChecked(event);

		if (activeEditor instanceof SyncListEditor) {
			final SyncListEditor syncEditor = (SyncListEditor) activeEditor;
			// With an empty selection nothing happens and no dialog opens.
			if (syncEditor.getSelection().isEmpty()) {
				return null;
			}

			final SyncListEditorInput input = (SyncListEditorInput) syncEditor.getEditorInput();

			final IStructuredSelection selection = syncEditor.getSelection();
			final BooleanByRef oldMasterTCSCommentIsDiverse = new BooleanByRef();
			// Each lookup yields a common comment plus a flag saying the selected pairs disagree;
			// the dialog receives both.
			final String oldMasterTCSComment = getOldTCSComment(selection, TCSCommentType.MASTER, oldMasterTCSCommentIsDiverse);

			final BooleanByRef oldSlaveTCSCommentIsDiverse = new BooleanByRef();
			final String oldSlaveTCSComment = getOldTCSComment(selection, TCSCommentType.SLAVE, oldSlaveTCSCommentIsDiverse);

			final BooleanByRef currentTCSCommentIsDiverse = new BooleanByRef();
			final String currentTCSComment = getOldTCSComment(selection, TCSCommentType.CURRENT, currentTCSCommentIsDiverse);

			final TestCaseStateCommentDialog dlg = new TestCaseStateCommentDialog(syncEditor.getSite(), "Edit Test Case State Comment", oldMasterTCSComment,
					oldMasterTCSCommentIsDiverse.toBoolean(), input.getMasterMode().toString() + " TestCaseState Comment", oldSlaveTCSComment, oldSlaveTCSCommentIsDiverse.toBoolean(), input
							.getMasterMode().getOpposite().toString()
							+ " TestCaseState Comment", currentTCSComment, currentTCSCommentIsDiverse.toBoolean(), "New TestCaseState Comment");

			final int ret = dlg.open();
			if (ret == Window.OK) {
				for (final Iterator<?> iterator = selection.iterator(); iterator.hasNext();) {
					// Every selected element is assumed to be a TestCasePair. Each one gets the
					// dialog result, including pairs whose old comments differed.
					final TestCasePair tcp = (TestCasePair) iterator.next();
					tcp.setCurrentTestCaseStateComment(dlg.getResult());
				}
			}
		}
		return null;
	}

	/**
	 * Determines the common test case state comment of the requested type over all selected test case pairs.
	 * Comments are compared case-insensitively and ignoring whitespace.
	 * 
	 * @param selection the selected test case pairs
	 * @param requestedCommentType which comment to read (master, slave or current)
	 * @param oldTCSCommentIsDiverse set to true if the comments of the selected pairs differ
	 * @return the common comment, or null if it is empty or the comments differ
	 */
	public String getOldTCSComment(final IStructuredSelection selection, final TCSCommentType requestedCommentType, final BooleanByRef oldTCSCommentIsDiverse) {

		// The flag is reset first, because the caller's object may carry an earlier value.
		oldTCSCommentIsDiverse.set(false);
		String prevComment = "";
		boolean first = true;
		for (final Iterator<?> iterator = selection.iterator(); iterator.hasNext();) {
			final TestCasePair tcp = (TestCasePair) iterator.next();
			String comment;
			switch (requestedCommentType) {
			case MASTER:
				// A missing master or slave side counts as an empty comment.
				comment = tcp.getMasterTestCase() == null ? null : tcp.getMasterTestCase().getTestCaseStateComment();
				break;
			case SLAVE:
				comment = tcp.getSlaveTestCase() == null ? null : tcp.getSlaveTestCase().getTestCaseStateComment();
				break;
			case CURRENT:
				comment = tcp.getCurrentTestCaseStateComment();
				break;
			default:
				// This branch cannot be reached with the three constants that exist.
				throw new IllegalArgumentException("Unknown TCSCommentType " + requestedCommentType.name());
			}
			if (comment == null) {
				comment = "";
			}
			if (first) {
				prevComment = comment;
				first = false;
			} else {

				// Whitespace and case are ignored, so "Foo bar" and "foobar" match. The first
				// comment's original spelling is what gets returned.
				if (!comment.replaceAll("\\s", "").equalsIgnoreCase(prevComment.replaceAll("\\s", ""))) {
					oldTCSCommentIsDiverse.set(true);
					// After the first mismatch the remaining pairs are not checked, the result
					// becomes null and the flag stays true.
					prevComment = "";
					break;
				}
			}
		}
		// Empty comments and diverse comments both return null; only the flag tells the two apart.
		return prevComment.isEmpty() ? null : prevComment;
	}

	/** Kind of test case state comment to read from a test case pair. */
	private enum TCSCommentType {
		MASTER, SLAVE, CURRENT;
	}

}
