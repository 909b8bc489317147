/*
 * Checks that the workbench starts in the plug-in's perspective and that reopening it brings back
 * the package browser, the difference details, the property sheet, the editor area and the DOORS
 * browser tree, filled from the DoorsStandIn data.
 */
package de.vw.exam.client.requirements.doors.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.requirements.doors.communication.DoorsStandIn;
import de.vw.exam.client.requirements.doors.view.differencedetail.DifferenceDetailView;
import de.vw.exam.client.requirements.doors.view.doorsbrowser.DOORSBrowserView;
import de.vw.exam.client.requirements.doors.view.exambrowser.EXAMPackageBrowserView;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.jupiter.api.Test;

/** The application opens the workbench in the plug-in's perspective, with its views. */
class PerspectiveTest {

	@Test
	void perspectiveOpensWithItsViews() throws Exception {
		// The try-with-resources block closes the DoorsStandIn even when an assertion fails, and
		// the login comes before the browser tree is read.
		try (DoorsStandIn standIn = new DoorsStandIn("doors-test.xml")) {
			DoorsStandIn.login("tester", "secret");
			final IWorkbenchPage page = RCPTools.getActivePage();
			assertEquals("perspective.doors.nonRestricted", page.getPerspective().getId());
			// The perspective is closed without saving and set again from the registry, so the
			// views below come from its definition and not from what earlier tests left open.
			page.closePerspective(page.getPerspective(), false, false);
			page.setPerspective(page.getWorkbenchWindow().getWorkbench().getPerspectiveRegistry()
					.findPerspectiveWithId("perspective.doors.nonRestricted"));

			assertTrue(page.findView("view.doors.examPackageBrowser.nonRestricted") instanceof EXAMPackageBrowserView);
			assertTrue(page.findView("view.doors.differenceDetails.nonRestricted") instanceof DifferenceDetailView);
			assertTrue(page.findView(IPageLayout.ID_PROP_SHEET) != null);
			assertTrue(page.isEditorAreaVisible());
			final IViewPart doorsBrowser = page.findView("view.doors.doorsBrowser.nonRestricted");
			assertTrue(doorsBrowser instanceof DOORSBrowserView);
			// The view's selection provider is its TreeViewer, whose control is the SWT tree that
			// holds Vehicle at the top.
			final Tree tree = (Tree) ((TreeViewer) doorsBrowser.getSite().getSelectionProvider()).getControl();
			assertEquals("Vehicle", tree.getItem(0).getText());
		}
	}

}
