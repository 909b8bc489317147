/*
 * Supplies the tree's icon and label for each DOORS item from its type and name, and leaves other
 * objects to the default label behavior.
 */
package de.vw.exam.client.requirements.doors.view.doorsbrowser;

import de.vw.exam.client.requirements.doors.datamodel.DOORSTreeItem;
import de.vw.exam.client.utilities.util.image.ImageConstants;
import de.vw.exam.client.utilities.util.image.ImageHelper;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * LabelProvider that provides Image and Text for DOORS elements.
 */
public class DOORSBrowserLabelProvider extends LabelProvider {
    
    @Override
    public Image getImage (final Object element) {
        
        if ( element instanceof DOORSTreeItem ) {
            // Database and Folder share the folder icon, and any type not listed also falls back
            // to it.
            switch ( ((DOORSTreeItem) element).getType () ) {
            case Database:
            case Folder:
                return ImageHelper.getImage (ImageConstants.FOLDER);
            case Project:
                return ImageHelper.getImage (ImageConstants.PROJECT);
            case Module:
                return ImageHelper.getImage (ImageConstants.DOORS_MODULE);
            case View:
                return ImageHelper.getImage (ImageConstants.DOORS_VIEW);
            default:
                return ImageHelper.getImage (ImageConstants.FOLDER);
            }
        }
        
        // Non-DOORS elements get the default LabelProvider image.
        return super.getImage (element);
    }
    
    @Override
    public String getText (final Object element) {
        if ( element instanceof DOORSTreeItem ) {
            return ((DOORSTreeItem) element).getName ();
        }
        
        // The default LabelProvider text is used for anything that is not a DOORS item.
        return super.getText (element);
    }
    
}
