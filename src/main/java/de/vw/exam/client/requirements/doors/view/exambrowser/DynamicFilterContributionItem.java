/*
 * Provides the base filter contribution item with the command id it binds to, so this package
 * browser gets its own filter choice; everything else comes from the superclass.
 */
package de.vw.exam.client.requirements.doors.view.exambrowser;

import de.vw.exam.client.common.browser.filter.AbstractFilterContributionItem;

public class DynamicFilterContributionItem extends AbstractFilterContributionItem {
    
    private static final String CHOOSE_FILTER_COMMAND_ID =
        "command.doors.packageBrowserViewFilter.nonRestricted";
    
    @Override
    protected String getCommandId () {
        return CHOOSE_FILTER_COMMAND_ID;
    }
    
}
