/*
 * Configures the generic browser view through its hook methods for the EXAM package tree in the
 * DOORS context: its view id, context id and filter toggle command, the element kinds it shows and
 * the contributors it omits. No link-with-editor command is supplied.
 */
package de.vw.exam.client.requirements.doors.view.exambrowser;

import de.vw.exam.client.common.browser.AbstractBrowserView;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;

import java.util.List;
import java.util.Set;

/**
 * The view with the EXAM package tree.
 */
public class EXAMPackageBrowserView extends AbstractBrowserView {

	private static final String FILTER_TOGGLE_COMMAND_ID = "command.doors.toggleFilterInPackageBrowserView.nonRestricted";

	private static final String CONTEXT_ID = "de.vw.exam.client.requirements.doors.exampackagebrowser.context";

	@Override
	public List<String> getOmittedContributors () {
		// The superclass list is extended, so its own omitted contributors stay in effect
		// alongside these plugin ids.
		final List<String> omittedContributors = super.getOmittedContributors();
		omittedContributors.add("de.vw.exam.client.execution.testrunner");
		omittedContributors.add("de.vw.exam.client.report.manager");
		omittedContributors.add("de.vw.exam.client.tfs.tagger");
		omittedContributors.add("de.vw.exam.client.design.composer");
		omittedContributors.add("de.vw.exam.client.design.emapping");
		omittedContributors.add("de.vw.exam.client.design.vmapping");
		omittedContributors.add("de.vw.exam.client.design.sysconfig");
		omittedContributors.add("de.vw.exam.client.design.modeler");
		omittedContributors.add("de.vw.exam.client.design.param");

		return omittedContributors;
	}

	@Override
	protected Set<ElementKind> createFilter () {
		// The shown kinds are derived from PACKAGE alone, so the filter is built around packages.
		return ElementKindUtil
				.getShownTypesTO(new ElementKind[] { ElementKind.PACKAGE });
	}

	@Override
	protected String getViewId () {
		return "view.doors.examPackageBrowser.nonRestricted";
	}

	@Override
	protected String getToggleFilterCommandID () {
		return FILTER_TOGGLE_COMMAND_ID;
	}

	@Override
	protected String getLinkWithEditorCommandId () {
		// Returning null gives this view no link-with-editor command.
		return null;
	}

	@Override
	protected String getContextId () {
		return CONTEXT_ID;
	}

}
