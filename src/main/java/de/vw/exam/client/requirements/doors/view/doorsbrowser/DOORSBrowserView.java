/*
 * Shows the DOORS item tree, wiring the content and label providers, sorting, selection
 * publishing, help and the double-click action in createPartControl. After that, initializeContent
 * fetches the top-level items, uses the first as the input and reopens the most recently used path
 * stored in the preferences. That path is resolved name by name through the content provider, and
 * the deepest item found is selected and revealed.
 */
package de.vw.exam.client.requirements.doors.view.doorsbrowser;

import de.vw.exam.client.requirements.doors.communication.DOORSMessages;
import de.vw.exam.client.requirements.doors.internal.DoorsSynchronzierPlugin;
import de.vw.exam.client.requirements.doors.preferences.DoorsPreferenceConstants;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * The view with the DOORS item tree ({@link TreeViewer}).
 */
public class DOORSBrowserView extends ViewPart {
    
    /**
     * Created in createPartControl; setFocus and initializeContent depend on it existing.
     */
    private TreeViewer viewer;
    
    public DOORSBrowserView() {
        super ();
    }
    
    @Override
    public void setFocus() {
        viewer.getControl ().setFocus ();
    }
    
    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    @Override
    public void createPartControl (final Composite parent) {
        // SINGLE limits the selection to one item, matching the single path selected in
        // expandMRUPath.
        viewer = new TreeViewer (parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.VIRTUAL);
        
        viewer.setContentProvider (new DOORSBrowserContentProvider ());
        viewer.setLabelProvider (new DOORSBrowserLabelProvider ());
        // Hash lookup lets the viewer find tree items by element quickly when selecting and
        // revealing.
        viewer.setUseHashlookup (true);
        // The default sorter orders siblings by their label text.
        viewer.setSorter (new ViewerSorter ());
        
        // Publishes the tree selection to the workbench so other parts can react to the chosen
        // item.
        getViewSite ().setSelectionProvider (viewer);
        
        viewer
            .addDoubleClickListener (new BrowserViewDoubleClickListener ());
        
        RCPTools.setExamHelp (viewer.getTree (), this);
        
        initializeContent ();
    }
    
    @Override
    public void dispose () {
        super.dispose ();
    }
    
    public final void initializeContent() {
        // Passing null makes the provider ask the server for the top-level items; null comes back
        // when there is no server session.
        Object[] items =
            ((DOORSBrowserContentProvider) viewer.getContentProvider ())
                .getElements (null);
        
        if ( items == null ) {
            viewer.setInput (null);
        }
        else {
            // The first top-level item becomes the root, which hides its siblings.
            viewer.setInput (items[0]);
        }
        
        // Runs after setInput because the path walk starts from the viewer input.
        expandMRUPath ();
    }
    
    private void expandMRUPath() {
        
        // With no input there is no root to start the walk from.
        if ( viewer.getInput () == null ) {
            return;
        }
        
        IPreferenceStore prefStore =
            DoorsSynchronzierPlugin.getDefault ().getPreferenceStore ();
        
        String namePath = prefStore.getString (DoorsPreferenceConstants.DOORS_MRU_PATH);
        
        // The early return needs the first separator at index 2 or later and at least two
        // characters after it; for a one-character separator at index 4, a 6-character path stops
        // here (5 >= 5) while a 7-character one continues.
        int pos = namePath.indexOf (DOORSMessages.PATH_SEPARATOR);
        if ( (pos <= 1)
             || (pos + DOORSMessages.PATH_SEPARATOR.length()) >= (namePath
                                                                     .length()) - 1 ) {
            return;
        }
        
        ISelection selection;
        // Everything up to and including the first separator is dropped, so the leading segment is
        // never matched against the tree.
        namePath = namePath.substring (pos
                                       + DOORSMessages.PATH_SEPARATOR
                                           .length ());
        
        // split treats the separator as a regular expression, while indexOf above matches it
        // literally.
        String[] pathParts =
            namePath.split (DOORSMessages.PATH_SEPARATOR);
        
        List<Object> objPath = new ArrayList<Object> (pathParts.length);
        objPath.add (viewer.getInput ());
        
        for ( String pathPart : pathParts ) {
            // Each segment is looked up among the children of the item resolved last.
            Object currItem = objPath.get (objPath.size () - 1);
            Object nextItem =
                ((DOORSBrowserContentProvider) viewer
                    .getContentProvider ()).getChildNamed (currItem,
                                                           pathPart);
            if ( nextItem == null ) {
                // The walk stops at the first name that does not match, so the selection covers
                // the longest prefix that still exists.
                break;
            }
            objPath.add (nextItem);
        }
        
        selection = new TreeSelection (new TreePath (objPath.toArray ()));
        // Passing true reveals the item, expanding its ancestors and scrolling it into view.
        viewer.setSelection (selection, true);
    }
    
}
