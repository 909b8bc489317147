/*
 * Keeps the running plug-in instance in a static field so getDefault can reach it. Also offers a
 * helper that turns an exception and its chain of causes into a modal error dialog, which can be
 * called from any thread.
 */
package de.vw.exam.client.requirements.doors.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the DOORS synchronizer plug-in; it holds the plug-in's preference store.
 */
public class DoorsSynchronzierPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "de.vw.exam.client.requirements.doors";

	/**
	 * Set in start and cleared in stop, so getDefault returns null before the bundle starts and
	 * after it stops.
	 */
	private static DoorsSynchronzierPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault no longer returns the instance once shutdown
		// begins.
		plugin = null;
		super.stop(context);
	}

	public static DoorsSynchronzierPlugin getDefault() {
		return plugin;
	}

	/**
	 * Shows the error and, in its details, the exception and its causes on the UI thread; returns
	 * when the user has closed the dialog. Callable from any thread.
	 */
	public static void showExceptionErrorDialog(String title, String message, Throwable exception) {
		// The top message is the exception's message, written as "null" by String.valueOf when it
		// has none. A null exception throws NullPointerException here.
		final MultiStatus status = new MultiStatus(PLUGIN_ID, 0, String.valueOf(exception.getMessage()), exception);
		// One ERROR child per link of the cause chain, outermost first. A wrapper exception with
		// an IOException cause gives two detail lines.
		for (Throwable cause = exception; cause != null; cause = cause.getCause()) {
			status.add(new Status(IStatus.ERROR, PLUGIN_ID, cause.toString()));
		}
		// syncExec blocks the calling thread until the dialog closes. The dialog is given no
		// parent shell.
		Display.getDefault().syncExec(() -> ErrorDialog.openError(null, title, message, status));
	}
}
