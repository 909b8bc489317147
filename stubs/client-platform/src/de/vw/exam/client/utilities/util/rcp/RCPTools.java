package de.vw.exam.client.utilities.util.rcp;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Stand-in for the client platform's RCPTools: finds the active page, shell and views, and
 * registers the help context of a control. Called on the UI thread.
 */
public final class RCPTools {

	private RCPTools() {
	}

	/** The active window's page; the first window's when none is active. */
	public static IWorkbenchPage getActivePage() {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null && workbench.getWorkbenchWindowCount() > 0) {
			window = workbench.getWorkbenchWindows()[0];
		}
		return window == null ? null : window.getActivePage();
	}

	public static Shell getActiveShell() {
		final Shell shell = Display.getDefault().getActiveShell();
		if (shell != null) {
			return shell;
		}
		final IWorkbenchPage page = getActivePage();
		return page == null ? null : page.getWorkbenchWindow().getShell();
	}

	public static IViewReference[] getActiveViewReferences() {
		final IWorkbenchPage page = getActivePage();
		return page == null ? new IViewReference[0] : page.getViewReferences();
	}

	/** Registers the help context named after the owner's class for the control. */
	public static void setExamHelp(IWorkbench workbench, Control control, Object owner) {
		if (control != null) {
			workbench.getHelpSystem().setHelp(control, owner.getClass().getName());
		}
	}

	public static void setExamHelp(Control control, Object owner) {
		setExamHelp(PlatformUI.getWorkbench(), control, owner);
	}
}
