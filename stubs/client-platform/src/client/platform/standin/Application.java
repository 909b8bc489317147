package client.platform.standin;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Stand-in for the client's application: opens the workbench in the DOORS synchronizer's
 * perspective, with File > Exit and Window > Preferences.
 */
public class Application implements IApplication {

	public static final String PERSPECTIVE_ID = "perspective.doors.nonRestricted";

	@Override
	public Object start(IApplicationContext context) {
		final Display display = PlatformUI.createDisplay();
		try {
			final int code = PlatformUI.createAndRunWorkbench(display, new Advisor());
			return code == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	@Override
	public void stop() {
		if (PlatformUI.isWorkbenchRunning()) {
			final Display display = PlatformUI.getWorkbench().getDisplay();
			display.syncExec(() -> PlatformUI.getWorkbench().close());
		}
	}

	private static class Advisor extends WorkbenchAdvisor {

		@Override
		public String getInitialWindowPerspectiveId() {
			return PERSPECTIVE_ID;
		}

		@Override
		public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
			return new WorkbenchWindowAdvisor(configurer) {
				@Override
				public void preWindowOpen() {
					configurer.setInitialSize(new Point(1280, 1000));
					configurer.setTitle("EXAM DOORS Synchronizer");
					configurer.setShowCoolBar(true);
					configurer.setShowProgressIndicator(true);
				}

				@Override
				public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBarConfigurer) {
					return new MenuAdvisor(actionBarConfigurer);
				}
			};
		}
	}

	private static class MenuAdvisor extends ActionBarAdvisor {

		MenuAdvisor(IActionBarConfigurer configurer) {
			super(configurer);
		}

		@Override
		protected void fillMenuBar(IMenuManager menuBar) {
			final IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();
			final IAction quit = ActionFactory.QUIT.create(window);
			final IAction preferences = ActionFactory.PREFERENCES.create(window);
			register(quit);
			register(preferences);
			final MenuManager file = new MenuManager("&File", "file");
			file.add(quit);
			final MenuManager windowMenu = new MenuManager("&Window", "window");
			windowMenu.add(preferences);
			menuBar.add(file);
			menuBar.add(windowMenu);
		}
	}
}
