/*
 * Command handler that reloads the content of each DOORS browser view among the active view
 * references, and gives its menu or toolbar element a fixed label and tooltip.
 */
package de.vw.exam.client.requirements.doors.command;

import de.vw.exam.client.requirements.doors.view.doorsbrowser.DOORSBrowserView;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

/**
 * Refresh the DOORS Browser.
 * 
 * @see DOORSBrowserView
 * 
 */
public class Refresh extends AbstractHandler implements IElementUpdater {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {

		for (final IViewReference viewRef : RCPTools.getActiveViewReferences()) {

			// getView(false) does not restore a view that has not been created yet, so such a view
			// yields null, which the instanceof check below skips.
			final IViewPart view = viewRef.getView(false);
			if (view instanceof DOORSBrowserView) {
				((DOORSBrowserView) view).initializeContent();
			}
		}

		return null;
	}

	@Override
	public void updateElement(final UIElement element, @SuppressWarnings("rawtypes") final Map parameters) {
		// The parameters are ignored, so the text and tooltip stay the same for every element.
		element.setText("Refresh the DOORS Browser");
		element.setTooltip("Refresh the DOORS Browser");
	}
}
