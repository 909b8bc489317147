/*
 * Edits how link attributes between functional and derived requirements are synchronized. The
 * settings are a link module name that must not be empty and a sync mode that either adds only new
 * links or syncs all links. Both are bound to the plug-in's preference store. The name field is
 * rechecked on every key release, so the page turns invalid as soon as the name is emptied.
 */
package de.vw.exam.client.requirements.doors.preferences;

import de.vw.exam.client.requirements.doors.communication.DOORSMessages;
import de.vw.exam.client.requirements.doors.internal.DoorsSynchronzierPlugin;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.client.utilities.util.util.Util;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Defines the synchronization of Functional Requirement/Derived Requirement link attributes related preference page.
 * 
 * 
 */
public class FunctionalRequirementPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private IWorkbench workbench;

	public FunctionalRequirementPreferencePage() {
		super(GRID);
		setPreferenceStore(DoorsSynchronzierPlugin.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		Composite parent = getFieldEditorParent();
		parent.setLayout(new GridLayout());
		parent.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		final StringFieldEditor linkModuleName = new StringFieldEditor(
				DoorsPreferenceConstants.LINKMODULE,
				"Linkmodule (same location as source module):", parent) {

			@Override
			public boolean isValid() {
				// Valid only when Util.isEmpty does not report the current text as empty.
				return !Util.isEmpty(getStringValue());
			}
		};

		linkModuleName.getTextControl(parent).addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// Feeds the overridden isValid straight into the page's validity after each
				// keystroke, instead of waiting for the field editor's own checks.
				setValid(linkModuleName.isValid());
			}
		});

		addField(linkModuleName);

		// One column stacks the two choices. Their stored values are the toString of ALL and ADD,
		// and DoorsPreferenceInitializer's default of ALL selects "Sync all links".
		addField(new RadioGroupFieldEditor(
				DoorsPreferenceConstants.FUNCTIONAL_REQUIREMENT_MODE,
				"Sync mode:", 1,
				new String[][] { { 
						"Sync all links",
						DOORSMessages.SyncFunctionalRequirement.ALL.toString()
					},
					{ 
						"Only add new links",
						DOORSMessages.SyncFunctionalRequirement.ADD.toString()
					}
				}, parent));
		// Uses the workbench stored by init, which runs before the page's controls are created.
		RCPTools.setExamHelp(workbench, getControl(), this);
	}

	@Override
	public void init(IWorkbench wb) {
		this.workbench = wb;
	}

}
