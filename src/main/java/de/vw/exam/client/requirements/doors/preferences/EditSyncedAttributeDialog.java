/*
 * A title-area dialog asks for an EXAM attribute name, a DOORS attribute name and a transfer mode,
 * and turns them into one SyncedAttributePair. Any edit in either text field or the combo reruns
 * validateInput. That method applies the same name rules to both fields and enables OK only when
 * both pass. okPressed copies the widget values into a new pair before the dialog closes, and
 * callers read that pair from getResult afterwards.
 */
package de.vw.exam.client.requirements.doors.preferences;

import de.vw.exam.client.requirements.doors.communication.DOORSMessages;
import de.vw.exam.client.requirements.doors.communication.DOORSMessages.TransferMode;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog asking for the mapping of a DOORS and EXAM attribute.
 * 
 */
public class EditSyncedAttributeDialog extends TitleAreaDialog {
	private static final String WINDOW_TITLE = "Create Attributes";
	private static final String DIALOG_TITLE = "Create Synchronized Attributes Pair";
	private static final String DIALOG_MESSAGE = "Map the names of a EXAM and a DOORS attribute to be synchonized";
	private static final String EXAM_ATTRIBUTE_NAME = "EXAM Attribute Name: ";
	private static final String DOORS_ATTRIBUTE_NAME = "DOORS Attribute Name: ";
	private static final String TRANSFER_MODE = "Attribute Transfer Mode:";

	private Text txtEXAMAttrName;
	private String examAttrName;

	private Text txtDOORSAttrName;
	private String doorsAttrName;

	private Combo comboTransferMode;
	private TransferMode transferMode;

	/**
	 * Assigned only in okPressed; it stays null when the dialog ends any other way.
	 */
	private SyncedAttributePair result = null;

	/**
	 * The constructor fills this list by deserializing each serialized pair it is given.
	 */
	private List<SyncedAttributePair> definedAttributePairs = new ArrayList<SyncedAttributePair>();

	/**
	 * Validates an attribute name.
	 */
	private final IInputValidator validator = new IInputValidator() {
		/**
		 * Validates the String.
		 * 
		 * Returns null for no error, or an error message string
		 */
		@Override
		public String isValid(String newText) {
			// Empty text is rejected first. The separator checks then match only the exact
			// sequences with their spaces: "a:b" and "a(b" pass, while "a : b" and "a (b" fail.
			if (newText.length() == 0)
				return "Please enter an attribute name.";

			// Check for separators
			if (newText.contains(" : "))
				return "' : ' not allowed in Attribute names";
			if (newText.contains(" ("))
				return "' (' not allowed in Attribute names";

			return null;
		}
	};

	/**
	 * Edit form of the dialog. The other constructor sets the defaults and parses the pairs, then
	 * these lines replace the defaults with the pair being edited. This happens before any widget
	 * exists, so createDialogArea shows these values.
	 */
	public EditSyncedAttributeDialog(Shell parentShell, SyncedAttributePair initialValues, String[] serializedAttrPairs) {
		this(parentShell, serializedAttrPairs);
		this.examAttrName = initialValues.getExamAttributeName();
		this.doorsAttrName = initialValues.getDoorsAttributeName();
		this.transferMode = initialValues.getTransferMode();
	}

	public EditSyncedAttributeDialog(Shell parentShell, String[] serializedAttrPairs) {
		super(parentShell);
		this.examAttrName = "";
		this.doorsAttrName = "";
		// TEXT is preselected in the combo through its ordinal.
		this.transferMode = TransferMode.TEXT;
		
		for(String serializedAttrPair : serializedAttrPairs)
			definedAttributePairs.add(SyncedAttributePair.deserialize(serializedAttrPair));
	}

	/**
	 * Dialog layout
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(DIALOG_TITLE);
		getShell().setText(WINDOW_TITLE);
		setMessage(DIALOG_MESSAGE);

		// Layout
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 10;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());

		// Label
		Label label = new Label(composite, SWT.NULL);
		label.setText(EXAM_ATTRIBUTE_NAME);

		// EXAM Attribute Name
		txtEXAMAttrName = new Text(composite, SWT.BORDER);
		// The text is set before the modify listener is added, so prefilling does not run
		// validateInput. That matters because validateInput needs the OK button, which is created
		// after the dialog area.
		txtEXAMAttrName.setText(this.examAttrName);
		txtEXAMAttrName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtEXAMAttrName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});

		// Label
		label = new Label(composite, SWT.NULL);
		label.setText(DOORS_ATTRIBUTE_NAME);

		// DOORS Attribute Name
		txtDOORSAttrName = new Text(composite, SWT.BORDER);
		txtDOORSAttrName.setText(this.doorsAttrName);
		txtDOORSAttrName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtDOORSAttrName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});

		// Label
		label = new Label(composite, SWT.NULL);
		label.setText(TRANSFER_MODE);

		// Transfer Mode
		comboTransferMode = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		// Modes are added in values() order, so a combo index equals the enum ordinal;
		// select(ordinal) here and values()[index] in okPressed both rely on this.
		for (TransferMode m : TransferMode.values())
			comboTransferMode.add(m.getLiteral());
		// Selecting before the listener is attached keeps the preselection from triggering
		// validation early.
		comboTransferMode.select(transferMode.ordinal());

		comboTransferMode.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});

		// Focus
		txtEXAMAttrName.setFocus();

		// Activate/deactivate context help
		RCPTools.setExamHelp(parent, this);

		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);

		// Default for the [OK] button is disabled
		Button okButton = getButton(IDialogConstants.OK_ID);
		// OK starts disabled, even when an existing valid pair is being edited, until an edit runs
		// validateInput.
		okButton.setEnabled(false);
	}

	/**
	 * [OK] handler
	 */
	@Override
	protected void okPressed() {
		// Widget values must be read before super.okPressed closes the dialog and disposes the
		// controls.
		examAttrName = txtEXAMAttrName.getText();
		doorsAttrName = txtDOORSAttrName.getText();
		// The read-only combo always holds a selection from createDialogArea, so the index maps
		// back to a mode.
		transferMode = TransferMode.values()[comboTransferMode.getSelectionIndex()];

		result = new SyncedAttributePair(examAttrName, doorsAttrName, transferMode);

		// Close
		super.okPressed();
	}

	/**
	 * [Cancel] handler
	 */
	@Override
	protected void cancelPressed() {
		// result is not assigned here, so getResult only reflects an OK press.
		examAttrName = null;
		doorsAttrName = null;
		transferMode = null;

		// Close
		super.cancelPressed();
	}

	/**
	 * Validates the user input.
	 * <p>
	 * While testing the input value this method enables the [OK]-Button if the input is valid and
	 * disables it otherwise.
	 * </p>
	 * 
	 */
	protected void validateInput() {
		String errorMessage = null;
		
		// Check EXAM attribute input
		errorMessage = validator.isValid(txtEXAMAttrName.getText());
		if (errorMessage != null)
			errorMessage = "Error in " + EXAM_ATTRIBUTE_NAME + " " + errorMessage;
		
		// Check DOORS attribute input
		String doorsErrorMessage = validator.isValid(txtDOORSAttrName.getText());
		// Both fields are checked every time, so both errors can show together. For example, with
		// both fields empty the message is "Error in EXAM Attribute Name:  Please enter an
		// attribute name.", then a newline and the same text for the DOORS field. The label's
		// trailing space plus the added space gives the double space.
		if (doorsErrorMessage != null)
			errorMessage = (errorMessage == null ? "" : errorMessage + "\n") + "Error in " + DOORS_ATTRIBUTE_NAME + " " + doorsErrorMessage;

		// Show error messages
		setErrorMessage(errorMessage);

		// Disable [OK] if something is wrong
		Button okButton = getButton(IDialogConstants.OK_ID);
		// setErrorMessage(null) above clears the title-area message once both names pass.
		okButton.setEnabled(errorMessage == null);
	}

	/**
	 * Returns the entered attribute pair, or <b>null</b> if the dialog was not confirmed.
	 * 
	 * @uml.property name="result"
	 */
	public SyncedAttributePair getResult() {
		return result;
	}
}
