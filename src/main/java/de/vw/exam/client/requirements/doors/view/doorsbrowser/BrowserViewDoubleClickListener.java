/*
 * Turns any double-click in the DOORS browser tree into activation of the sync list editor; the
 * event and its selection are never read.
 */
package de.vw.exam.client.requirements.doors.view.doorsbrowser;

import de.vw.exam.client.requirements.doors.command.ActivateSyncListEditorUtil;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

/**
 * Open editor
 */
public class BrowserViewDoubleClickListener implements IDoubleClickListener {
    
    public BrowserViewDoubleClickListener () {
        super();
    }

    @Override
    public void doubleClick(DoubleClickEvent event) {
        // Every double-click, on any item, leads to this same call.
        ActivateSyncListEditorUtil.activateSyncListEditor();
    }

}
