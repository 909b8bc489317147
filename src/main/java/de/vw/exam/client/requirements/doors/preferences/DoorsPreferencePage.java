/*
 * Builds the DOORS synchronization preference page, bound to keys of the plug-in's preference
 * store. It holds the master choice, two lists of synchronized EXAM/DOORS attribute pairs, three
 * sync flags and two path fields. Whenever a field editor reports a property change, the page
 * checks each attribute list for an EXAM or DOORS name used twice. On a repeat it marks the page
 * invalid and names the repeated attribute. Both list editors live in the frame composite, which
 * createFieldEditors must create before the check can look up their list controls.
 */
package de.vw.exam.client.requirements.doors.preferences;

import de.vw.exam.client.requirements.doors.internal.DoorsSynchronzierPlugin;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Defines the DOORS Synchronization preference page.
 * 
 * 
 */
public class DoorsPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private static final String DOORS_MASTER_SYNCED_ATTRIBUTES_LABEL = "DOORS master synced attributes:";
	private static final String EXAM_MASTER_SYNCED_ATTRIBUTES_LABEL = "EXAM master synced attributes:";

	private IWorkbench workbench;
	
	/**
	 * Parent of both attribute list editors; checkSyncedAttributesUnique passes it back to
	 * getListControl to reach their items.
	 */
	private Composite frame;

	private SyncedAttributesFieldEditor examMasterSyncedAttributesFieldEditor;

	private SyncedAttributesFieldEditor doorsMasterSyncedAttributesFieldEditor;
	
	
	public DoorsPreferencePage() {
		super(GRID);
		setPreferenceStore(DoorsSynchronzierPlugin.getDefault().getPreferenceStore());
	}

	@Override
	public void init(IWorkbench wb) {
		this.workbench = wb;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The base handling runs first and the duplicate check runs after it, so the check's
		// setValid is the last word on validity after each change.
		super.propertyChange(event);
		updateMessage();
	}
	
	@Override
	protected void createFieldEditors() {
		Composite parent = getFieldEditorParent();
		parent.setLayout(new GridLayout());
		// Spans two columns and takes extra horizontal space, but not vertical.
		parent.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		RadioGroupFieldEditor radioGroupFieldEditor;
		
		//master mode
		radioGroupFieldEditor = new RadioGroupFieldEditor(
				DoorsPreferenceConstants.DEFAULT_MASTER_MODE,
				"Default master:", 2,
				new String[][] { { 
						"EXAM", "EXAM" 
					},
					{ 
						"DOORS", "DOORS" 
					}
				}, parent);
		addField(radioGroupFieldEditor);
		
		//synced attributes
		frame = new Composite(parent, SWT.NONE);
		// Uses the same two-column span so the attribute lists stretch across the page.
		frame.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		
		//EXAM master attributes
		examMasterSyncedAttributesFieldEditor = new SyncedAttributesFieldEditor(
				DoorsPreferenceConstants.EXAM_MASTER_ATTRIBUTES_TO_SYNC,
				EXAM_MASTER_SYNCED_ATTRIBUTES_LABEL,
				frame);
		addField(examMasterSyncedAttributesFieldEditor);
		
		//DOORS master attributes
		doorsMasterSyncedAttributesFieldEditor = new SyncedAttributesFieldEditor(
				DoorsPreferenceConstants.DOORS_MASTER_ATTRIBUTES_TO_SYNC,
				DOORS_MASTER_SYNCED_ATTRIBUTES_LABEL,
				frame);
		addField(doorsMasterSyncedAttributesFieldEditor);
		
		//ignore paths
		addField(new BooleanFieldEditor(
				DoorsPreferenceConstants.IGNORE_TESTCASE_PATH,
				"Ignore TestCase paths", parent));
		
		//do not delete testcases
		addField(new BooleanFieldEditor(
				DoorsPreferenceConstants.DO_NOT_DELETE_TESTCASES,
				"Do not delete TestCases", parent));
		
		//create legacy testcases
		addField(new BooleanFieldEditor(
				DoorsPreferenceConstants.CREATE_LEGACY_TESTCASES,
				"Create LegacyTestCases", parent));
		
		//doors root path
		StringFieldEditor stringFieldEditor;
		Text textField;
		GridData data;
		
		stringFieldEditor = new StringFieldEditor(
				DoorsPreferenceConstants.DOORS_HIDDEN_ROOT_PATH, 
				"DOORS hidden root path:", parent);
		textField = stringFieldEditor.getTextControl(parent);
		data = new GridData();
		data.grabExcessHorizontalSpace=true;
		data.horizontalAlignment = GridData.FILL;
		// A width hint of 10 keeps a long stored path from widening the page; with FILL and
		// grabExcessHorizontalSpace the field still stretches to the available width.
		data.widthHint = 10;
		textField.setLayoutData(data);
		addField(stringFieldEditor);
		
		//MRU
		stringFieldEditor = new StringFieldEditor(
				DoorsPreferenceConstants.DOORS_MRU_PATH, 
				"Last DOORS module opened:", parent);
		textField = stringFieldEditor.getTextControl(parent);
		data = new GridData();
		data.grabExcessHorizontalSpace=true;
		data.horizontalAlignment = GridData.FILL;
		data.widthHint = 10;
		textField.setLayoutData(data);
		addField(stringFieldEditor);
		
		// Uses the workbench stored by init, which runs before the page's controls exist.
		RCPTools.setExamHelp(workbench, getControl(), this);
	}
	
	/**
	 * Updates the error message based on whether the synced attribute names
	 * are unique within each attribute list.
	 */
	protected void updateMessage() {
		boolean valid = checkSyncedAttributesUnique(examMasterSyncedAttributesFieldEditor);
		
		// Because of the short circuit, the DOORS-master list is checked only when the EXAM-master
		// list passes, so at most one duplicate message shows at a time.
		valid = valid && checkSyncedAttributesUnique(doorsMasterSyncedAttributesFieldEditor);
		
		setValid(valid);
		// When a list fails, checkSyncedAttributesUnique has already set the message; only the
		// valid case needs to clear it.
		if (valid) {
			setErrorMessage(null);
		}
	}

	/**
	 * Deserializes each list item into a pair and stops at the first EXAM or DOORS name already
	 * seen in this list. Names are compared only within one list, so the same name may appear in
	 * both lists.
	 */
	protected boolean checkSyncedAttributesUnique(SyncedAttributesFieldEditor syncedAttributesFieldEditor) {
		String[] syncedAttributes = syncedAttributesFieldEditor.getListControl(frame).getItems();
		
		// Sized to the item count, since each set gets at most one name per item.
		Set<String> examAttributes = new HashSet<String>(syncedAttributes.length);
		Set<String> doorsAttributes = new HashSet<String>(syncedAttributes.length);
		for (String serializedAttrPair : syncedAttributes) {
			SyncedAttributePair syncedAttributePair = SyncedAttributePair.deserialize(serializedAttrPair);
			// Set.add returns false for a name already present. For example, two items whose EXAM
			// names are both "Speed" fail at the second one with the message: EXAM Attribute
			// "Speed" used multiple times in EXAM master synced attributes:.
			if (!examAttributes.add(syncedAttributePair.getExamAttributeName())) {
				setErrorMessage("EXAM Attribute \"" + syncedAttributePair.getExamAttributeName() + "\" used multiple times in " + syncedAttributesFieldEditor.getLabelText() + ".");
				return false;
			}
			if (!doorsAttributes.add(syncedAttributePair.getDoorsAttributeName())) {
				setErrorMessage("DOORS Attribute \"" + syncedAttributePair.getDoorsAttributeName() + "\" used multiple times in " + syncedAttributesFieldEditor.getLabelText() + ".");
				return false;
			}
		}
		return true;
	}

}
