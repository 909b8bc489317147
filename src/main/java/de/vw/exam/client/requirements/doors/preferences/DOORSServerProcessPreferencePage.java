/*
 * Lets the user edit two DOORS server settings kept in the plug-in's preference store: the DXL
 * script file name and the request timeout in milliseconds. The workbench that init stores is used
 * again when the field editors are built. Each editor loads and saves its own key.
 */
package de.vw.exam.client.requirements.doors.preferences;

import de.vw.exam.client.requirements.doors.internal.DoorsSynchronzierPlugin;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Defines the DOORS server command execution related preference page.
 * 
 * 
 */
public class DOORSServerProcessPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    private IWorkbench workbench;

    public DOORSServerProcessPreferencePage() {
        // GRID lets the base class adjust the parent's columns so that every editor's label and
        // control line up.
        super(GRID);
        // The page is bound to the same store that DoorsPreferenceInitializer fills with defaults,
        // so restoring defaults shows 120000 for the timeout.
        setPreferenceStore(DoorsSynchronzierPlugin.getDefault().getPreferenceStore());
    }

    @Override
    protected void createFieldEditors() {
        Composite parent = getFieldEditorParent();
        parent.setLayout(new GridLayout());
        parent.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        StringFieldEditor stringFieldEditor;

        stringFieldEditor = new StringFieldEditor(DoorsPreferenceConstants.DOORS_DXL_SCRIPT_NAME, "DXL script file name:",
                parent);
        addField(stringFieldEditor);
        
        IntegerFieldEditor integerFieldEditor;
        // IntegerFieldEditor accepts only whole numbers and marks the page invalid otherwise; the
        // default of 120000 ms is two minutes.
        integerFieldEditor = new IntegerFieldEditor(DoorsPreferenceConstants.TIMEOUT, "Request timeout [ms]:",
                parent);
        addField(integerFieldEditor);
        
        // Uses the workbench saved in init, which the workbench calls before it creates the page's
        // controls.
        RCPTools.setExamHelp(workbench, getControl(), this);
    }

    @Override
    public void init(IWorkbench wb) {
        this.workbench = wb;
    }

}
