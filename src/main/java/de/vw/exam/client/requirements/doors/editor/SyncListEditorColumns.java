/*
 * Defines the sync editor's columns in display order, each with a header title and a default
 * width; this order fixes each column's tree index and cell editor slot.
 */
package de.vw.exam.client.requirements.doors.editor;

import de.vw.exam.client.requirements.doors.datamodel.MasterMode;

/**
 * Set of columns contained in SyncListEditor.
 */
public enum SyncListEditorColumns {

	TEST_CASE_NAME("Test Case", 500),
	SYNC_ID("Sync Id State", 50),
	SYNC_OP("Sync Operation", 50),

	CURRENT_TEST_CASE_STATE("Set Test Case State to", 150),

	MASTER_TEST_CASE_STATE("%M Test Case State", 150),
	SLAVE_TEST_CASE_STATE("%S Test Case State", 150);

	/**
	 * Placeholders in titles, replaced by the master mode and by its opposite.
	 */
	final static String PLACEHOLDER_MASTER = "%M";
	final static String PLACEHOLDER_SLAVE = "%S";
	private String columnTitle;
	private int defaultWidth;
	private static String[] asNames;

	SyncListEditorColumns(String columnTitle, int defaultWidth) {
		this.columnTitle = columnTitle;
		this.defaultWidth = defaultWidth;
	}

	/**
	 * Builds the array of constant names once and returns that same array on later calls. The
	 * names serve as column properties, which canModify parses back with valueOf.
	 */
	public static String[] toNames() {
		if (asNames == null) {
			SyncListEditorColumns[] values = SyncListEditorColumns.values();
			String[] names = new String[values.length];
			for (int i = 0; i < names.length; i++) {
				SyncListEditorColumns col = values[i];
				names[i] = col.name();
			}
			asNames = names;
		}
		return asNames;
	}

	/**
	 * "%M Test Case State" becomes the master mode's text followed by " Test Case State", and "%S"
	 * takes the opposite mode's text. Titles without placeholders come back unchanged.
	 */
	public String getColumnTitle(MasterMode masterMode) {
		return columnTitle.replaceAll(PLACEHOLDER_MASTER,
				masterMode.toString()).replaceAll(PLACEHOLDER_SLAVE,
				masterMode.getOpposite().toString());
	}

	public int getDefaultWidth() {
		return defaultWidth;
	}
}
