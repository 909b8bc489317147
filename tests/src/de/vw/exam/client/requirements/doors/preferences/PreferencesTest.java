/*
 * Opens the plug-in's preference pages in the workbench dialog and uses their widgets as a user
 * would. Buttons and list selections are fired as SWT events, and the dialogs they open are
 * answered through Ui.answering. The dialog opens without blocking so the test keeps control, and
 * each test ends by closing it and resetting the keys it touched. The last test checks how
 * SyncListEditorInput turns a spec string into SyncedAttributePair values for each master mode.
 */
package de.vw.exam.client.requirements.doors.preferences;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.requirements.doors.Ui;
import de.vw.exam.client.requirements.doors.Ui.Answer;
import de.vw.exam.client.requirements.doors.communication.DOORSMessages.TransferMode;
import de.vw.exam.client.requirements.doors.datamodel.EDSTestCaseTest;
import de.vw.exam.client.requirements.doors.datamodel.MasterMode;
import de.vw.exam.client.requirements.doors.internal.DoorsSynchronzierPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The preference pages, used as a user uses them in Window > Preferences, and what the jobs read. */
class PreferencesTest {

	private static final IPreferenceStore PREFS = DoorsSynchronzierPlugin.getDefault().getPreferenceStore();

	/**
	 * Kept so that close can dispose the dialog even after a failed assertion; it stays null in
	 * tests that open no page.
	 */
	private PreferenceDialog dialog;

	@AfterEach
	void close() {
		if (dialog != null) {
			dialog.close();
		}
		for (final String key : new String[] { "examMasterAttributesToSync", "doorsMasterAttributesToSync", "linkModule" }) {
			PREFS.setToDefault(key);
		}
	}

	private PreferencePage open(String pageId) {
		// Null is passed for the shell, the displayed ids and the data, so the dialog opens on the
		// page with this id. Because it does not block, open returns at once.
		dialog = PreferencesUtil.createPreferenceDialogOn(null, pageId, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return (PreferencePage) dialog.getSelectedPage();
	}

	/**
	 * Fires Selection directly instead of a click, and the dialog opened by the listener is
	 * answered with answer.
	 */
	private static void press(Button button, Answer answer) {
		Ui.answering(() -> button.notifyListeners(SWT.Selection, null), answer);
	}

	/**
	 * Depth-first search in child order that descends into composites and returns the first
	 * control of the type, or null. A composite that matches is returned itself, not searched.
	 */
	private static <T extends Control> T first(Composite parent, Class<T> type) {
		for (final Control c : parent.getChildren()) {
			final Control found = type.isInstance(c) ? c : c instanceof Composite ? first((Composite) c, type) : null;
			if (found != null) {
				return type.cast(found);
			}
		}
		return null;
	}

	@Test
	void syncedAttributeListsAreEditedAndARepeatedNameMakesThePageInvalid() {
		final PreferencePage page = open("preferences.doors.synchronization.nonRestricted");
		final Composite control = (Composite) page.getControl();
		final List list = first(control, List.class);
		// The answer text fills both names separated by a tab, and the entry gets Plain Text, as
		// the item shows.
		press(Ui.button(control, "New..."), new Answer("Create Attributes", "Priority\tPrio", "OK"));
		assertArrayEquals(new String[] { "Priority : Prio (Plain Text)" }, list.getItems());
		assertTrue(page.isValid());

		// A programmatic select in SWT notifies no listeners, so Selection is fired by hand for
		// Edit to act on this item.
		list.select(0);
		list.notifyListeners(SWT.Selection, null);
		press(Ui.button(control, "Edit..."), new Answer("Create Attributes", "Priority\tPriority_DOORS", "OK"));
		assertEquals("Priority : Priority_DOORS (Plain Text)", list.getItem(0));

		// A second entry with exam name Priority makes the page invalid even though its DOORS name
		// differs.
		press(Ui.button(control, "New..."), new Answer("Create Attributes", "Priority\tOther", "OK"));
		assertFalse(page.isValid());
		assertEquals("EXAM Attribute \"Priority\" used multiple times in EXAM master synced attributes:.", page.getErrorMessage());

		// Removing the duplicate at index 1 clears the error, and performOk stores the remaining
		// entry under the EXAM master key.
		list.select(1);
		list.notifyListeners(SWT.Selection, null);
		Ui.button(control, "Remove").notifyListeners(SWT.Selection, null);
		assertTrue(page.isValid());
		assertNull(page.getErrorMessage());
		assertTrue(page.performOk());
		assertEquals("Priority : Priority_DOORS (Plain Text)", PREFS.getString("examMasterAttributesToSync"));
	}

	@Test
	void emptyLinkModuleIsRefused() {
		final PreferencePage page = open("preferences.doors.functionalRequirement.nonRestricted");
		final Text linkModule = first((Composite) page.getControl(), Text.class);
		assertEquals("LinkModule_Requirement_EXAM", linkModule.getText());
		// The page checks the field on KeyUp, so each setText is followed by that event.
		linkModule.setText("");
		linkModule.notifyListeners(SWT.KeyUp, null);
		assertFalse(page.isValid());
		linkModule.setText("Links");
		linkModule.notifyListeners(SWT.KeyUp, null);
		assertTrue(page.isValid());
	}

	@Test
	void editorInputTakesTheSyncedAttributesOfItsMasterMode() {
		// In EXAM mode, Rich Text maps to TransferMode.RTF. In DOORS mode, two lines give two
		// pairs in order, the trailing newline adds none, and Multi Valued Enum maps to
		// MULTI_VALUED_ENUM.
		PREFS.setValue("examMasterAttributesToSync", "Title : Heading (Rich Text)");
		assertArrayEquals(new SyncedAttributePair[] { new SyncedAttributePair("Title", "Heading", TransferMode.RTF) },
				EDSTestCaseTest.input(MasterMode.EXAM, "", "Title : Heading (Rich Text)").getSyncedAttributePairs());
		assertArrayEquals(new SyncedAttributePair[] { new SyncedAttributePair("Variants", "Variant", TransferMode.MULTI_VALUED_ENUM),
				new SyncedAttributePair("Prio", "Priority", TransferMode.TEXT) },
				EDSTestCaseTest.input(MasterMode.DOORS, "", "Variants : Variant (Multi Valued Enum)\nPrio : Priority (Plain Text)\n")
						.getSyncedAttributePairs());
	}
}
