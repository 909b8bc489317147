/*
 * Drives dialogs in UI tests: a display timer fires every 50 ms and looks for a visible shell
 * whose title matches an Answer. It fills that shell's editable text fields and fires a selection
 * on the named button. Meanwhile waitUntil pumps the event loop until the answers are used or a
 * condition holds. All methods must run on the UI thread, since Display.getCurrent() is null
 * elsewhere. A tick that changes a field presses nothing, so the dialog can react to the text
 * before a later tick presses.
 */
package de.vw.exam.client.requirements.doors;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** Test helper: answers the dialogs that an action opens, and runs the event loop. */
public final class Ui {

	/**
	 * A dialog by its window title, the text for its last editable field (or null; texts separated by
	 * tabs go to its editable fields in order) and the button to press.
	 */
	public record Answer(String title, String text, String button) {
	}

	private Ui() {
	}

	/** Runs the action on the UI thread; its dialogs are answered in the given order. */
	public static void answering(Runnable action, Answer... answers) {
		final Display display = Display.getCurrent();
		final Deque<Answer> open = new ArrayDeque<>(Arrays.asList(answers));
		// Armed before the action runs, because an action that opens a modal dialog blocks in that
		// dialog's event loop, and only that loop fires this timer while the dialog is open.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (final Shell shell : display.getShells()) {
					if (!open.isEmpty() && shell.isVisible() && shell.getText().equals(open.peek().title())
							&& answer(shell, open.peek())) {
						open.poll();
					}
				}
				// Stops once every answer is used, so later dialogs are left alone.
				if (!open.isEmpty() && !display.isDisposed()) {
					display.timerExec(50, this);
				}
			}
		});
		action.run();
		waitUntil(open::isEmpty);
	}

	/** Answers every dialog with the answer's title until the condition holds, running the event loop. */
	public static void answeringUntil(BooleanSupplier done, Answer answer) {
		final Display display = Display.getCurrent();
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (final Shell shell : display.getShells()) {
					if (shell.isVisible() && shell.getText().equals(answer.title())) {
						// The answer is never consumed: every matching dialog is answered, again
						// and again, until the condition holds.
						answer(shell, answer);
					}
				}
				if (!done.getAsBoolean()) {
					display.timerExec(50, this);
				}
			}
		});
		waitUntil(done);
	}

	private static boolean answer(Shell shell, Answer answer) {
		final List<Text> fields = editableTexts(shell);
		// One text goes to the last editable field; several go to the fields in order. So "a\tb"
		// sets field 0 on one tick and field 1 on the next, and the third tick presses the button.
		final String[] texts = answer.text() == null ? new String[0] : answer.text().split("\t");
		for (int i = 0; i < texts.length; i++) {
			final Text field = fields.get(texts.length == 1 ? fields.size() - 1 : i);
			if (!texts[i].equals(field.getText())) {
				field.setText(texts[i]);
				return false;
			}
		}
		final Button button = button(shell, answer.button());
		// False keeps the answer pending, so the next tick tries a button that is not yet enabled
		// again.
		if (button == null || !button.isEnabled()) {
			return false;
		}
		button.notifyListeners(SWT.Selection, null);
		return true;
	}

	private static List<Text> editableTexts(Composite parent) {
		final List<Text> texts = new ArrayList<>();
		for (final Control c : parent.getChildren()) {
			if (c instanceof Text && ((Text) c).getEditable()) {
				texts.add((Text) c);
			} else if (c instanceof Composite) {
				texts.addAll(editableTexts((Composite) c));
			}
		}
		return texts;
	}

	/** The first button with the label (mnemonics aside) below the parent. */
	public static Button button(Composite parent, String label) {
		for (final Control c : parent.getChildren()) {
			// Ampersands are stripped, so "&OK" matches "OK"; the search is depth first and the
			// first match wins.
			final Button found = c instanceof Button && label.equals(((Button) c).getText().replace("&", "")) ? (Button) c
					: c instanceof Composite ? button((Composite) c, label) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs the event loop until a visible shell with the title is open, and returns it. */
	public static Shell shell(String title) {
		final Shell[] found = { null };
		waitUntil(() -> (found[0] = Arrays.stream(Display.getCurrent().getShells())
				.filter(s -> s.isVisible() && s.getText().equals(title)).findFirst().orElse(null)) != null);
		return found[0];
	}

	/** Runs the event loop until the condition holds; fails after 20 s. */
	public static void waitUntil(BooleanSupplier condition) {
		final Display display = Display.getCurrent();
		final long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting in the UI.");
			}
			if (!display.readAndDispatch()) {
				// With no event pending, this empty 20 ms timer bounds the sleep, so a condition
				// changed by another thread is checked again within about 20 ms.
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}
}
