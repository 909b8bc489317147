/*
 * Feeds the DOORS item tree from the server session, reading the request timeout from the plugin
 * preferences on each lookup. A node's children come from its cached children when they are
 * present, otherwise from a server request, so collapsed nodes cost no round trip until they are
 * opened. The view uses createInput-style root lookup through getElements with a null input and
 * resolves saved name paths with getChildNamed.
 */
package de.vw.exam.client.requirements.doors.view.doorsbrowser;

import de.vw.exam.client.requirements.doors.communication.DOORSMessages;
import de.vw.exam.client.requirements.doors.communication.DOORSServerProtocol;
import de.vw.exam.client.requirements.doors.communication.DOORSSessionFactory;
import de.vw.exam.client.requirements.doors.datamodel.DOORSTreeItem;
import de.vw.exam.client.requirements.doors.internal.DoorsSynchronzierPlugin;
import de.vw.exam.client.requirements.doors.preferences.DoorsPreferenceConstants;

import java.util.Arrays;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class DOORSBrowserContentProvider implements ITreeContentProvider {
    
    @Override
    
    public Object[] getChildren (Object parentElement) {
        IPreferenceStore ps =
            DoorsSynchronzierPlugin.getDefault ().getPreferenceStore ();
        
        int timeout = ps.getInt (DoorsPreferenceConstants.TIMEOUT);
        
        DOORSServerProtocol dsp =
            DOORSSessionFactory.getDoorsServerProtocol ();
        
        // Without a server session there is nothing to show, and the viewer receives null rather
        // than an empty array.
        if ( dsp == null ) {
            return null;
        }
        
        DOORSTreeItem[] items = null;
        
        if ( parentElement != null ) {
            items = ((DOORSTreeItem) parentElement).getChildren ();
        }
        
        // A null children array means the node was never loaded, so the server is asked; an empty
        // array counts as loaded and is returned as is.
        if ( items == null ) {
            items =
                dsp.getDOORSItemSubItems ((DOORSTreeItem) parentElement,
                                          timeout);
        }
        
        // Copies the typed array into an Object[] of the same length, as the viewer interface
        // requires.
        return Arrays.copyOf (items, items.length, Object[].class);
    }
    
    @Override
    public Object getParent(final Object element) {
        return ((DOORSTreeItem) element).getParent ();
    }
    
    @Override
    public boolean hasChildren(final Object element) {
        // A loaded node decides by its real child count, so an empty loaded folder shows no expand
        // arrow.
        final DOORSTreeItem[] subItems =
            ((DOORSTreeItem) element).getChildren ();
        
        if ( subItems != null ) {
            if ( subItems.length > 0 ) {
                return true;
            }
            else {
                return false;
            }
        }
        
        // An unloaded node is guessed without a server call: anything but a View may have
        // children, while Views are always leaves.
        if ( ((DOORSTreeItem) element).getType () != DOORSMessages.ItemType.View ) {
            return true;
        }
        else {
            return false;
        }
    }
    
    @Override
    public Object[] getElements(final Object inputElement) {
        // The viewer input is a tree item, so its children are the top-level elements.
        return getChildren (inputElement);
    }
    
    @Override
    public void dispose() {
        // nothing to do
    }
    
    @Override
    public void inputChanged(final Viewer viewer, final Object oldInput,
                    final Object newInput) {
        // nothing to do

    }
    
    /**
     * Asks the server for the top-level items and returns the first, which serves as the tree
     * root.
     */
    public Object createInput() {
        IPreferenceStore ps =
            DoorsSynchronzierPlugin.getDefault ().getPreferenceStore ();
        
        int timeout = ps.getInt (DoorsPreferenceConstants.TIMEOUT);
        
        DOORSServerProtocol dsp =
            DOORSSessionFactory.getDoorsServerProtocol ();
        
        DOORSTreeItem[] elements =
            dsp.getDOORSItemSubItems (null, timeout);
        
        return elements[0];
    }
    
    /**
     * Returns the first child whose name matches path exactly, or null when nothing matches.
     */
    public Object getChildNamed (Object containerElement, String path) {
        Object[] children = getChildren (containerElement);
        
        // A null container yields null.
        if ( containerElement == null ) {
            return null;
        }
        
        for ( Object curItem : children ) {
            if ( ((DOORSTreeItem) curItem).getName ().equals (path) ) {
                return curItem;
            }
        }
        
        return null;
    }
    
}
