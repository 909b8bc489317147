/*
 * Checks how EDSTestCase reads and writes the line-based DOORS datagram. input() writes the
 * attribute mapping and hidden-root preferences and builds an editor input for package p1 and
 * module M1. Reading strips the hidden root from the name path and returns the stripped ID prefix
 * through a ByRef, and writing adds both back. restorePreferences resets the EXAM-mode keys;
 * DOORSSessionTest.stop resets the DOORS-mode key that input() writes for it. The last test checks
 * that bad test case names, bad chapter paths and paths outside the hidden root are rejected with
 * the matching exception.
 */
package de.vw.exam.client.requirements.doors.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.vw.exam.client.requirements.doors.communication.InvalidNameException;
import de.vw.exam.client.requirements.doors.communication.InvalidPackagePathException;
import de.vw.exam.client.requirements.doors.editor.SyncListEditorInput;
import de.vw.exam.client.requirements.doors.internal.DoorsSynchronzierPlugin;
import de.vw.exam.shared.common.types.ByRef;
import de.vw.exam.shared.ws1.base.BaseMeta;
import de.vw.exam.shared.ws1.base.PackageTO;
import de.vw.exam.shared.ws1.basetypes.TestCaseState;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A DOORS test case datagram read and written back through EDSTestCase. */
public class EDSTestCaseTest {

	/**
	 * The plug-in's store, whose values the editor input and test cases read during these tests.
	 */
	private static final IPreferenceStore PREFS = DoorsSynchronzierPlugin.getDefault().getPreferenceStore();

	/** Sync id, name, state, comment, requirement, name path, id path, date, attributes. */
	private static final String DATAGRAM = "S1\nBrake_test\nSpecified\nfirst\\nsecond\nREQ_1\nRoot/Chapter_A\nr0/c1\n"
			+ "01.02.2024 10:00:00\nPrio\ntHigh\nDescription\nr{\\\\rtf1 Brakes}";

	@AfterEach
	void restorePreferences() {
		PREFS.setToDefault("examMasterAttributesToSync");
		PREFS.setToDefault("doorsHiddenRootPath");
	}

	/** An editor input with the given preferences; they are restored by the tests that set them. */
	public static SyncListEditorInput input(MasterMode masterMode, String hiddenRootPath, String attributes) {
		// The mapping goes to the key for the given master mode, so each mode keeps its own list.
		PREFS.setValue(masterMode == MasterMode.EXAM ? "examMasterAttributesToSync" : "doorsMasterAttributesToSync", attributes);
		PREFS.setValue("doorsHiddenRootPath", hiddenRootPath);
		final PackageTO examPackage = BaseMeta.FACTORY.createPackageTO();
		examPackage.setId("p1");
		return new SyncListEditorInput(examPackage, DOORSTreeItem.fromDataBaseTreeItem("Module\nM1\nRequirements"), masterMode);
	}

	@Test
	void datagramIsReadWithoutHiddenRootAndWrittenBackWithIt() throws Exception {
		final SyncListEditorInput input = input(MasterMode.EXAM, "Root",
				"Priority : Prio (Plain Text)\nDesc : Description (Rich Text)");
		final EDSDOORSTestCase testCase = new EDSDOORSTestCase(input);
		final ByRef<String> hiddenRootIDPath = new ByRef<>(null);

		// With hidden root Root, the path Root/Chapter_A becomes Chapter_A, and the ID prefix r0/
		// is handed back through the ByRef.
		testCase.readFromString(DATAGRAM, hiddenRootIDPath);

		assertEquals("S1", testCase.getSyncID());
		assertEquals("Brake_test", testCase.getName());
		assertEquals(TestCaseState.SPECIFIED, testCase.getTestCaseState());
		// The escaped line break in the comment field is decoded into a real newline.
		assertEquals("first\nsecond", testCase.getTestCaseStateComment());
		assertEquals("Chapter_A", testCase.getPackageNamePath());
		assertEquals("c1", testCase.getPackageIDPath());
		assertEquals("r0/", hiddenRootIDPath.get());
		// The t and r prefixes in the datagram are dropped from the plain text values, and the
		// rich text is reduced to its text.
		assertEquals("High", testCase.getAttribute("Prio").getPlainTextValue());
		assertEquals("Brakes", testCase.getAttribute("Description").getPlainTextValue());

		// Writing uses the state and comment passed in, not those read. It puts back Root and r0/
		// in front of the paths, writes the requirement as a link module line followed by a
		// c-prefixed value, and ends with a newline.
		final String written = testCase.writeToString(TestCaseState.REVIEWED, "ok", "Root", hiddenRootIDPath.get());
		assertEquals("S1\nBrake_test\nReviewed\nok\nLinkModule_Requirement_EXAM\ncREQ_1\nRoot/Chapter_A\nr0/c1\n"
				+ "01.02.2024 10:00:00\nPrio\ntHigh\nDescription\nr{\\\\rtf1 Brakes}\n", written);
	}

	@Test
	void testCaseWithoutPackagePathIsNamedAndWrittenAtTheRoot() {
		final EDSTestCase rootCase = new EDSEXAMTestCase("S2", "e2", "Root_test", "M1 S2", TestCaseState.SPECIFIED, null,
				"REQ_2", null, null, null, "d", false, false, false, input(MasterMode.EXAM, "", ""));
		// With no package path and an empty hidden root, the full name is the bare name.
		assertEquals("Root_test", rootCase.getFullName());
		// Null paths and a null comment are written as empty lines.
		assertEquals("S2\nRoot_test\nSpecified\n\nLinkModule_Requirement_EXAM\ncREQ_2\n\n\nd\n",
				rootCase.writeToString(TestCaseState.SPECIFIED, null, null, null));
	}

	@Test
	void invalidNamesAndPathsAreRejected() {
		final SyncListEditorInput input = input(MasterMode.DOORS, "Root", "");
		// Rejected because of the test case name; the exception carries that name and the type
		// Test Case.
		final InvalidNameException name = assertThrows(InvalidNameException.class,
				() -> new EDSDOORSTestCase(input).readFromString("S1\n1st test\nSpecified\n\n\nRoot/A\nr0/a\nd", new ByRef<>(null)));
		assertEquals("1st test", name.getName());
		assertEquals("Test Case", name.getType());

		final InvalidNameException chapter = assertThrows(InvalidNameException.class,
				() -> new EDSDOORSTestCase(input).readFromString("S1\nT\nSpecified\n\n\nRoot/Chapter A\nr0/a\nd", new ByRef<>(null)));
		assertEquals("Chapter Path", chapter.getType());

		final InvalidPackagePathException outsideRoot = assertThrows(InvalidPackagePathException.class,
				() -> new EDSDOORSTestCase(input).readFromString("S1\nT\nSpecified\n\n\nOther/A\nr0/a\nd", new ByRef<>(null)));
		assertNull(outsideRoot.getPackageIdPath());

		final InvalidPackagePathException otherRootId = assertThrows(InvalidPackagePathException.class,
				() -> new EDSDOORSTestCase(input).readFromString("S1\nT\nSpecified\n\n\nRoot/A\nr9/a\nd", new ByRef<>("r0")));
		assertEquals("r9/a", otherRootId.getPackageIdPath());
	}
}
