package de.vw.exam.client.requirements.doors;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

/**
 * 
 * Perspective factory class for the DOORS Requirement Synchronizer Perspective.
 *
 */
public class DoorsSynchronizerPerspectiveFactory implements IPerspectiveFactory {

	/**
	 * The ID of the left folder in the DOORS synchronizer view, which contains
	 * the examPackage browser view by default.
	 */
	private static final String LEFT = "left";

	/**
	 * The ID of the right folder in the DOORS synchronizer view, which contains
	 * the doors browser view by default.
	 */
	private static final String RIGHT = "right";

	/**
	 * The ID of the bottom folder of the editor stack in the DOORS synchronizer
	 * view, which contains the property sheet view and the difference-details
	 * view by default.
	 */
	private static final String BOTTOM = "bottom";

	/**
	 * Default method, which creates the initial layout for the DOORS
	 * synhronizer perspective.
	 */
	@Override
	public void createInitialLayout(final IPageLayout pLayout) {
		// Every folder is placed relative to the editor area, and each ratio is the share of the
		// remaining space given to the left or top part. With 0.16 and 0.80 the left folder gets
		// 16% of the width, the right folder about 17% and the editor about 67%. The bottom folder
		// then takes the lower half of the editor column.
		String editorArea = pLayout.getEditorArea();

		// Top left: examPackage browser view
		IFolderLayout left = pLayout.createFolder(LEFT, IPageLayout.LEFT, 0.16f, editorArea);
		left.addView("view.doors.examPackageBrowser.nonRestricted");

		// Right: doors browser view
		IFolderLayout right = pLayout.createFolder(RIGHT, IPageLayout.RIGHT, 0.80f, editorArea);
		right.addView("view.doors.doorsBrowser.nonRestricted");

		// Bottom of the editor stack: properties sheet view and
		// difference-details
		IFolderLayout bottom = pLayout.createFolder(BOTTOM, IPageLayout.BOTTOM, 0.5f, editorArea);
		bottom.addView(IPageLayout.ID_PROP_SHEET);
		bottom.addView("view.doors.differenceDetails.nonRestricted");

		// By default the views shall not be closeable.
		IViewLayout vl = pLayout.getViewLayout("view.doors.examPackageBrowser.nonRestricted");
		// Only the views added above are made non-closeable; the property sheet keeps its default
		// and can be closed.
		vl.setCloseable(false);
		vl = pLayout.getViewLayout("view.doors.doorsBrowser.nonRestricted");
		vl.setCloseable(false);
		vl = pLayout.getViewLayout("view.doors.differenceDetails.nonRestricted");
		vl.setCloseable(false);

		// Important! Initially the editor area shall be visible!
		pLayout.setEditorAreaVisible(true);
	}
}
