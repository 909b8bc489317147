package de.vw.exam.client.requirements.doors.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvania.exam.common.crypto.RSAEncrypter;
import de.vw.exam.client.requirements.doors.Ui;
import de.vw.exam.client.requirements.doors.Ui.Answer;
import de.vw.exam.client.requirements.doors.communication.DOORSMessages.ModOp;
import de.vw.exam.client.requirements.doors.communication.DOORSMessages.SyncOp;
import de.vw.exam.client.requirements.doors.communication.DOORSMessages.TransferMode;
import de.vw.exam.client.requirements.doors.datamodel.DOORSTreeItem;
import de.vw.exam.client.requirements.doors.datamodel.EDSAttributeValue;
import de.vw.exam.client.requirements.doors.datamodel.EDSDOORSTestCase;
import de.vw.exam.client.requirements.doors.datamodel.EDSTestCase;
import de.vw.exam.client.requirements.doors.datamodel.EDSTestCaseTest;
import de.vw.exam.client.requirements.doors.datamodel.MasterMode;
import de.vw.exam.client.requirements.doors.editor.SyncListEditorInput;
import de.vw.exam.shared.common.types.ByRef;
import de.vw.exam.shared.ws1.basetypes.TestCaseState;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The DOORS session and its protocol against the running DOORS stand-in. */
class DOORSSessionTest {

	/**
	 * Stays null in the test that uses a bare server socket, hence the null check in stop().
	 */
	private DoorsStandIn standIn;

	@AfterEach
	void stop() {
		// receive() goes through EDSTestCaseTest.input in DOORS master mode, which writes these
		// two keys. Resetting them keeps later tests on defaults.
		DoorsStandIn.PREFS.setToDefault("doorsMasterAttributesToSync");
		DoorsStandIn.PREFS.setToDefault("doorsHiddenRootPath");
		if (standIn != null) {
			standIn.close();
		}
	}

	private static DOORSSession open(String password) {
		final DOORSSession session = new DOORSSession();
		// The session is created first because the password must be encrypted with that session's
		// own public key before open gets it.
		session.open("script.dxl", "tester", new RSAEncrypter(session.getPublicKey()).encryptString(password, "UTF-8"));
		return session;
	}

	@Test
	void sessionOpensWithTheRightPasswordOnly() throws Exception {
		standIn = new DoorsStandIn("doors-test.xml");
		final DOORSSession session = open("secret");
		assertEquals("VW_00004", session.getCompatibilityID());
		assertNull(session.getSupportedMasterMode());
		session.close();

		// A wrong password surfaces as a RuntimeException, and its message names the refused user.
		final RuntimeException refused = assertThrows(RuntimeException.class, () -> open("wrong"));
		assertTrue(refused.getMessage().contains("refused for user 'tester'"), refused.getMessage());
	}

	@Test
	void unsupportedCompatibilityIdIsRefused() throws Exception {
		standIn = new DoorsStandIn("doors-incompatible.xml");
		final RuntimeException refused = assertThrows(RuntimeException.class, () -> open("secret"));
		assertTrue(refused.getMessage().contains("CompatibilityID 'OTHER_00001'"), refused.getMessage());
	}

	@Test
	void treeViewsAndModuleDataAreReceived() throws Exception {
		standIn = new DoorsStandIn("doors-test.xml");
		final DOORSServerProtocol protocol = open("secret").getDoorsServerProtocol();

		// A null parent asks for the top-level items. The walk then goes database, folder,
		// project, module, views, taking one known child at each level.
		final DOORSTreeItem database = protocol.getDOORSItemSubItems(null, 5000)[0];
		assertEquals(DOORSMessages.ItemType.Database, database.getType());
		final DOORSTreeItem folder = protocol.getDOORSItemSubItems(database, 5000)[0];
		final DOORSTreeItem[] folderItems = protocol.getDOORSItemSubItems(folder, 5000);
		assertEquals(DOORSMessages.ItemType.Project, folderItems[0].getType());
		// An item without children gives an empty array, not null.
		assertEquals(0, protocol.getDOORSItemSubItems(folderItems[1], 5000).length);
		final DOORSTreeItem module = protocol.getDOORSItemSubItems(folderItems[0], 5000)[0];
		final DOORSTreeItem[] views = protocol.getDOORSItemSubItems(module, 5000);
		assertEquals("Only_101", views[1].getName());
		// The full name is the slash-joined path from the top of the tree down to the view.
		assertEquals("DOORS/Vehicle/Brakes/Brake_Tests/Only_101", views[1].getFullName());

		final List<Object> received = receive(protocol, "M1", null);
		assertEquals("Brake_pressure", ((EDSTestCase) received.get(0)).getName());
		// The entry at index 1 is the exception that receive() keeps in place of the test case
		// whose name was rejected, so the order of entries is preserved.
		assertEquals("Bad name", ((InvalidNameException) received.get(1)).getName());
		final EDSTestCase release = (EDSTestCase) received.get(2);
		// The input's hidden root is Root, so the package path arrives without that prefix.
		assertEquals("Chapter_B", release.getPackageNamePath());
		assertEquals("Low", release.getAttribute("Prio").getValue());
		// Naming a view restricts the answer to that view's test cases, here one.
		assertEquals(1, receive(protocol, "M1", "Only_101").size());
	}

	/** The received test cases and, in place of a test case with an invalid name, the exception. */
	private static List<Object> receive(DOORSServerProtocol protocol, String moduleId, String view) throws Exception {
		// Sets DOORS-mode preferences with hidden root Root and one attribute mapping; stop()
		// resets them.
		final SyncListEditorInput input = EDSTestCaseTest.input(MasterMode.DOORS, "Root", "Priority : Prio (Plain Text)");
		protocol.sendTestCaseDataRequest(moduleId, view, input.getSyncedAttributePairs());
		final List<Object> received = new ArrayList<>();
		// Ends only when receiveTestCase returns null, which this helper treats as the end of the
		// module's data. Timeouts and other exceptions propagate to the test.
		while (true) {
			try {
				// The hidden root ID path written into the ByRef is not needed here.
				final EDSTestCase testCase = protocol.receiveTestCase(5000, input, new ByRef<>(null));
				if (testCase == null) {
					return received;
				}
				received.add(testCase);
			} catch (final InvalidNameException e) {
				// Keeping the exception and looping on lets the remaining test cases still arrive.
				received.add(e);
			}
		}
	}

	@Test
	void syncAndAttributeUpdateAreApplied() throws Exception {
		standIn = new DoorsStandIn("doors-test.xml");
		final DOORSServerProtocol protocol = open("secret").getDoorsServerProtocol();
		final SyncListEditorInput input = EDSTestCaseTest.input(MasterMode.EXAM, "Root", "Priority : Prio (Plain Text)");
		// A new test case with sync ID 104 under Chapter_C, carrying a Prio attribute that the
		// Priority mapping transfers.
		final EDSTestCase created = new EDSDOORSTestCase("104", "Brake_new", TestCaseState.IMPLEMENTED, null, "REQ_9",
				"Chapter_C", "c3", "03.03.2024 12:00:00", input);
		created.addAttribute("Prio", new EDSAttributeValue("Prio", "Medium", TransferMode.TEXT));

		// The create request answers with the sync ID, expected to be the 104 that was sent.
		assertEquals("104", protocol.sendSyncTestCaseRequest(5000, created, "Root", "r0", "104", TestCaseState.IMPLEMENTED,
				"new", SyncOp.CREATE, "M1", ModOp.OPEN, DOORSMessages.CorrectPath.YES));
		// The three requests use the module operations OPEN, KEEP and CLOSE in the order they are
		// sent.
		protocol.sendSyncTestCaseAttributeRequest(5000, "101", "M1", ModOp.KEEP,
				new EDSAttributeValue("testCaseState", "Productive", TransferMode.TEXT),
				new EDSAttributeValue("testCaseStateComment", "done", TransferMode.TEXT));
		// A delete needs neither a test case nor a state or comment, so these are null.
		protocol.sendSyncTestCaseRequest(5000, null, "Root", "r0", "103", null, null, SyncOp.DELETE, "M1", ModOp.CLOSE,
				DOORSMessages.CorrectPath.NO);

		// Afterwards test case 101 carries the new state and comment, and index 2 now holds the
		// created case; the list still has three entries.
		final List<Object> received = receive(protocol, "M1", null);
		final EDSTestCase pressure = (EDSTestCase) received.get(0);
		assertEquals(TestCaseState.PRODUCTIVE, pressure.getTestCaseState());
		assertEquals("done", pressure.getTestCaseStateComment());
		final EDSTestCase newOne = (EDSTestCase) received.get(2);
		assertEquals("Brake_new", newOne.getName());
		assertEquals("Chapter_C", newOne.getPackageNamePath());
		assertEquals("REQ_9", newOne.getfunctionalRequirement());
		assertEquals("Medium", newOne.getAttribute("Prio").getValue());
		assertEquals(3, received.size());
	}

	@Test
	void uiThreadWaitingForTheSessionRunsTheLoginThatAJobAsksFor() throws Exception {
		standIn = new DoorsStandIn("doors-test.xml");
		// One-element arrays let the lambdas hand their results back to the test thread.
		final DOORSSession[] ofJob = { null };
		final Thread job = new Thread(() -> ofJob[0] = DOORSSessionFactory.INSTANCE.getDoorsSession());
		job.start();
		// the UI thread asks for the session while the job waits for it to show the login dialog
		while (job.isAlive() && Arrays.stream(job.getStackTrace()).noneMatch(f -> f.getMethodName().equals("syncExec"))) {
			// The loop ends once the job thread is blocked in syncExec, waiting for the UI thread
			// to show the login dialog, or once it has died. Only then does the UI thread ask for
			// the session itself.
			Thread.sleep(10);
		}
		final DOORSSession[] ofUi = { null };
		// The UI thread's own request has to run the login the job is waiting for; the answer
		// fills in the credentials and presses OK.
		Ui.answering(() -> ofUi[0] = DOORSSessionFactory.INSTANCE.getDoorsSession(),
				new Answer("Login", "tester\tsecret", "OK"));
		// If the job has not finished within the join, ofJob[0] may still be null and assertSame
		// fails.
		job.join(5000);
		assertEquals("VW_00004", ofUi[0].getCompatibilityID());
		assertSame(ofJob[0], ofUi[0]);
	}

	@Test
	void stoppedServerAndIdleSessionAreExpired() throws Exception {
		standIn = new DoorsStandIn("doors-test.xml");
		// A short ping interval lets the session notice the stopped server quickly.
		// DoorsStandIn.close() resets it.
		DoorsStandIn.PREFS.setValue("pingInterval", 100);
		final DOORSSession first = DoorsStandIn.login("tester", "secret");
		first.getDoorsServerProtocol().sendExit();
		Ui.waitUntil(() -> first.getDoorsServerProtocol().serverSocket.isClosed());
		assertNotSame(first, DoorsStandIn.login("tester", "secret"));

		// With maxIdleTime at 1, the next session closes itself after idling; the factory's
		// current session is expired first so the new value applies to a fresh one.
		DoorsStandIn.PREFS.setValue("maxIdleTime", 1);
		DOORSSessionFactory.INSTANCE.expireActiveDoorsSession(true);
		final DOORSSession idle = DoorsStandIn.login("tester", "secret");
		Ui.waitUntil(() -> idle.getDoorsServerProtocol().serverSocket.isClosed());
		assertNotSame(idle, DoorsStandIn.login("tester", "secret"));
	}

	@Test
	void unansweredRequestEndsWithTheTimeoutMessage() throws Exception {
		// Port 0 gives a free port. The socket accepts nothing and sends nothing, so every request
		// goes unanswered.
		try (ServerSocket silent = new ServerSocket(0)) {
			final DOORSServerProtocol protocol = new DOORSServerProtocol(
					new InetSocketAddress(silent.getInetAddress(), silent.getLocalPort()), 60);
			// The protocol's TimeoutException arrives wrapped as the cause of a RuntimeException.
			final RuntimeException timeout = assertThrows(RuntimeException.class, () -> protocol.getSupportedFeatures(300));
			assertTrue(timeout.getCause() instanceof TimeoutException);
			assertTrue(timeout.getCause().getMessage().startsWith("Timeout receiving answer from DOORS Server Process"));
		}
	}
}
