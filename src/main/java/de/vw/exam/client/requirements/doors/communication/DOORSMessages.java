/*
 * Defines the constants of the text protocol spoken with the DOORS server process: escape pairs,
 * separators, the end sign, the charset and the single-character or string codes for message types
 * and operations. BaseServerProtocol writes MESSAGE_END_SIGN after each request, reads answers
 * until their last characters equal it and then cuts it off. It decodes both directions with
 * COMMON_CHARSET and fails on any answer that starts with ERROR's wire string. Each enum pairs its
 * constants with the character or string that goes on the wire.
 */
package de.vw.exam.client.requirements.doors.communication;

import de.vw.exam.client.requirements.doors.datamodel.MasterMode;
import de.vw.exam.client.utilities.util.image.ExamImageDescriptor;
import de.vw.exam.client.utilities.util.image.ImageConstants;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.shared.common.constants.DisplayTextConstants;

import org.eclipse.swt.graphics.Image;

/**
 * Interface that defines the constants and enumeration items that are exchanged
 * between an external DOORS management and the DOORS server process for data
 * exchange.
 */
public interface DOORSMessages {
	/**
	 * Each pair holds a raw character and the letter that stands for it after a backslash; the
	 * separators below are taken from rows 1 and 2, so reordering the rows changes them.
	 */
	final char[][] ESCAPES = { { '\\', '\\' }, { '\n', 'n' }, { '\r', 'r' } };

	final String PATH_SEPARATOR = DisplayTextConstants.DOORS_PATH_SEPARATOR_STRING;
	
	final String ITEM_SEPARATOR = Character.toString(ESCAPES[1][0]);
	/**
	 * A backslash plus row 1's letter gives the regex \n, which matches a newline, the same
	 * character as ITEM_SEPARATOR.
	 */
	final String ITEM_SEPARATOR_SPLIT_REGEX = "\\" + ESCAPES[1][1];

	final String OBJECT_SEPARATOR = Character.toString(ESCAPES[2][0]);
	/**
	 * A carriage return has no special meaning in a regex, so the separator itself serves as the
	 * split pattern.
	 */
	final String OBJECT_SEPARATOR_SPLIT_REGEX = OBJECT_SEPARATOR;

	final int MAX_ATTRIBUTES = 50;

	/**
	 * Two carriage returns in a row end every message; BaseServerProtocol compares a sliding
	 * window of this length against it and strips this many characters from each answer.
	 */
	final char[] MESSAGE_END_SIGN = { ESCAPES[2][0], ESCAPES[2][0] };

	final String TEST_CASE_STATE = "testCaseState";
	final String TEST_CASE_STATE_COMMENT = "testCaseStateComment";

	/**
	 * The request writer and the answer reader are both built with this charset, so the server
	 * process must encode and decode with the same one.
	 */
	final String COMMON_CHARSET = "UTF-8";
	
	// Message exchange constants
	enum MsgType {
		/**
		 * Each wire string ends with ITEM_SEPARATOR, so the type fills the first line of a
		 * message; for ERROR, the text after this prefix becomes the exception message.
		 */
		REQUEST_SUPPORTED_FEATURES("GET_SUPPORTED_FEATURES" + ITEM_SEPARATOR),
		SUPPORTED_FEATURES("SUPPORTED_FEATURES" + ITEM_SEPARATOR),
		REQUEST_FOLDER_SUBITEMS("GET_FOLDER_SUBITEMS" + ITEM_SEPARATOR),
		FOLDER_SUBITEMS("FOLDER_SUBITEMS" + ITEM_SEPARATOR),
		REQUEST_MODULE_VIEWS("GET_MODULE_VIEWS" + ITEM_SEPARATOR),
		MODULE_VIEWS("MODULE_VIEWS" + ITEM_SEPARATOR),
		REQUEST_MODULE_DATA("GET_MODULE_DATA" + ITEM_SEPARATOR),
		MODULE_DATA("MODULE_DATA" + ITEM_SEPARATOR),
		MODULE_DATA_END("MODULE_DATA_END" + ITEM_SEPARATOR), 
		SYNC_MODULE_DATA("SET_MODULE_DATA" + ITEM_SEPARATOR),
		SYNCED_MODULE_DATA("MODULE_DATA_SET" + ITEM_SEPARATOR),
		ERROR("ERROR" + ITEM_SEPARATOR), 
		EXIT("EXIT" + ITEM_SEPARATOR);

		private final String strToSend;

		MsgType(String strToSend) {
			this.strToSend = strToSend;
		}

		public String strToSend() {
			return strToSend;
		}
	}

	// DOORS item types
	enum ItemType {
		Database, Folder, Project, Module, View
	}
	
	enum SyncFunctionalRequirement {
		ALL('c'), ADD('a');

		private final char chr;

		SyncFunctionalRequirement(char chr) {
			this.chr = chr;
		}

		public char toChar() {
			return chr;
		}

		@Override
		public String toString() {
			return String.valueOf(chr);
		}
	}

	// Synchronization operations for test cases
	enum SyncOp {
		DO_NOTHING('0', 
				   ImageConstants.DOORS_DO_NOTHING_TEST_CASE, 
				   "Do nothing on test case in EXAM and DOORS", 
				   "Do nothing on test case in EXAM and DOORS"),
		EQUAL('e', 
			  ImageConstants.DOORS_EQUEAL_TEST_CASE, 
			  "Test case data equal in EXAM and DOORS. Press synchronize to check/correct TestCaseID and update TestCaseState.", 
			  "Test case data equal in EXAM and DOORS. Press synchronize to check/correct TestCaseID and update TestCaseState."),
		DELETE('X', 
			   ImageConstants.DOORS_DELETE_TEST_CASE, 
			   "Delete test case in EXAM", 
			   "Delete test case in DOORS"),
		UPDATE('>', 
			   ImageConstants.DOORS_UPDATE_TEST_CASE, 
			   "Update test case in EXAM", 
			   "Update test case in DOORS"),
		CREATE('*', 
			   ImageConstants.DOORS_NEW_TEST_CASE, 
			   "Create test case in EXAM", 
			   "Create test case in DOORS"),
		/**
		 * This is the only constant with no icon and with empty tooltips, so getIcon passes a null
		 * descriptor to ImageHelper.
		 */
		UPDATE_ATTRIBUTE('a',
						 null,
						 "",
						 "");

		private final char chr;
		private final ExamImageDescriptor iconImageDescriptor;
		private final String toolTipTextDOORSMaster;
		private final String toolTipTextEXAMMaster;

		SyncOp(char chr, ExamImageDescriptor iconFileName, String toolTipTextDOORSMaster, String toolTipTextEXAMMaster) {
			this.chr = chr;
			this.iconImageDescriptor = iconFileName;
			this.toolTipTextDOORSMaster = toolTipTextDOORSMaster;
			this.toolTipTextEXAMMaster = toolTipTextEXAMMaster;
		}

		public char toChar() {
			return chr;
		}

		public boolean isToSync() {
			// Depends on declaration order: every constant declared after DO_NOTHING counts, and
			// reordering the constants changes the result.
			if (ordinal() > DO_NOTHING.ordinal()) {
				return true;
			} else {
				return false;
			}
		}

		public Image getIcon() {
			return ImageHelper.getImage(iconImageDescriptor);
		}

		/**
		 * Returns null for any MasterMode value other than DOORS and EXAM.
		 */
		public String getToolTipText(MasterMode masterMode) {
			switch (masterMode) {
			case DOORS:
				return toolTipTextDOORSMaster;
			case EXAM:
				return toolTipTextEXAMMaster;
			default:
				return null;
			}
		}
	}

	enum ModOp {
		OPEN('o'), KEEP('k'), CLOSE('c'), OPEN_AND_CLOSE('1');

		private final char chr;

		ModOp(char chr) {
			this.chr = chr;
		}

		public char toChar() {
			return chr;
		}
	}

	enum TransferMode {
		RTF('r', "Rich Text"),
		TEXT('t', "Plain Text"),
		MULTI_VALUED_ENUM('m', "Multi Valued Enum");

		private final char chr;
		private final String literal;

		TransferMode(char chr, String literal) {
			this.chr = chr;
			this.literal = literal;
		}

		public char toChar() {
			return chr;
		}
		public String getLiteral() {
			return literal;
		}


		/**
		 * Linear search over values(); for example, 't' returns TEXT, while an unknown character
		 * throws instead of returning null.
		 */
		static public TransferMode fromChar(char c) {
			for (TransferMode tfm : values()) {
				if (tfm.chr == c) {
                    return tfm;
                }
			}

			throw new RuntimeException("Internal Error. Unknown tranfermode " + c);
		}
	}
	
	
	/**
	 * Whether the object path of an item shall be corrected.
	 */
	enum CorrectPath {
		YES('y'), NO('n');

		private final char chr;

		CorrectPath(char chr) {
			this.chr = chr;
		}

		public char toChar() {
			return chr;
		}
	}
}
