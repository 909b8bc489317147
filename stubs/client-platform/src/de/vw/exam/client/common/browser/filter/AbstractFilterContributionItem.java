package de.vw.exam.client.common.browser.filter;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

/**
 * Stand-in for the client platform's filter menu item of a browser: contributes the item of the
 * command that getCommandId() names.
 */
public abstract class AbstractFilterContributionItem extends CompoundContributionItem {

	protected abstract String getCommandId();

	@Override
	protected IContributionItem[] getContributionItems() {
		final CommandContributionItemParameter parameter = new CommandContributionItemParameter(
				PlatformUI.getWorkbench(), getCommandId(), getCommandId(), CommandContributionItem.STYLE_PUSH);
		return new IContributionItem[] { new CommandContributionItem(parameter) };
	}
}
