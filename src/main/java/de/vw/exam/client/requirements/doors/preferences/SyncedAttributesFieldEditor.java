/*
 * A ListEditor whose preference value is its items joined by newlines, each item the serialized
 * form of a SyncedAttributePair. It adds an Edit button to the standard button box that is enabled
 * only while an item is selected. After every selection change or edit it fires a VALUE change
 * with the current joined list, so a listening page can validate it.
 */
package de.vw.exam.client.requirements.doors.preferences;

import org.eclipse.jface.preference.ListEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * The list of synced attribute pairs of one master mode, stored with one serialized pair per line.
 * New entries and edits of the selected one go through EditSyncedAttributeDialog. Every change of
 * the list is reported as a value change, so the page can check it.
 */
public class SyncedAttributesFieldEditor extends ListEditor {

	private static final String LINE_SEPARATOR = "\n";

	private Button editButton;

	public SyncedAttributesFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	@Override
	protected String createList(String[] items) {
		return String.join(LINE_SEPARATOR, items);
	}

	@Override
	protected String[] parseString(String stringList) {
		// The inverse of createList. An empty string gives no items, where split would give one
		// empty item.
		return stringList.isEmpty() ? new String[0] : stringList.split(LINE_SEPARATOR);
	}

	@Override
	protected String getNewInputObject() {
		// The current items go to the dialog. Cancel returns null, which ListEditor treats as
		// nothing to add.
		final EditSyncedAttributeDialog dialog = new EditSyncedAttributeDialog(getShell(), getList().getItems());
		return dialog.open() == Window.OK ? dialog.getResult().serialize() : null;
	}

	@Override
	public Composite getButtonBoxControl(Composite parent) {
		final Composite box = super.getButtonBoxControl(parent);
		// The box may be requested more than once, and the null check keeps it to one Edit button.
		// The dispose listener resets the field, so a rebuilt box gets a new button.
		if (editButton == null) {
			editButton = new Button(box, SWT.PUSH);
			editButton.setText("Edit...");
			editButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			editButton.addListener(SWT.Selection, e -> editPressed());
			editButton.addDisposeListener(e -> editButton = null);
			// Stays disabled until selectionChanged sees a selection.
			editButton.setEnabled(false);
		}
		return box;
	}

	private void editPressed() {
		// The button is enabled only with a selection, so the index is not -1 here.
		final int index = getList().getSelectionIndex();
		final EditSyncedAttributeDialog dialog = new EditSyncedAttributeDialog(getShell(),
				SyncedAttributePair.deserialize(getList().getItem(index)), getList().getItems());
		if (dialog.open() == Window.OK) {
			getList().setItem(index, dialog.getResult().serialize());
			// setItem alone neither updates the buttons nor reports the change, so this call does
			// both.
			selectionChanged();
		}
	}

	/** Also called while the button box is made, before the edit button exists. */
	@Override
	protected void selectionChanged() {
		// Runs during button box creation before editButton exists, hence the null check below.
		super.selectionChanged();
		if (editButton != null) {
			editButton.setEnabled(getList().getSelectionIndex() >= 0);
		}
		// Fired on every call, even when the list did not change, and always with null as the old
		// value.
		fireValueChanged(VALUE, null, createList(getList().getItems()));
	}
}
