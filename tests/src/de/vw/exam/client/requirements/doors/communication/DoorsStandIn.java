package de.vw.exam.client.requirements.doors.communication;

import de.vw.exam.client.requirements.doors.Ui;
import de.vw.exam.client.requirements.doors.Ui.Answer;
import de.vw.exam.client.requirements.doors.internal.DoorsSynchronzierPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;

/**
 * Test helper: the DOORS stand-in program started as a process of its own on a free port, which
 * the plug-in's preferences then name; and a login through the plug-in's login dialog.
 */
public final class DoorsStandIn implements AutoCloseable {

	/**
	 * The plug-in's preference store, shared with the other test classes that set and reset keys
	 * in it.
	 */
	public static final IPreferenceStore PREFS = DoorsSynchronzierPlugin.getDefault().getPreferenceStore();

	private final Process process;

	public DoorsStandIn(String dataFile) throws IOException {
		final int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		// The system properties doors.standin.jar and test.data must be set. Error output is
		// merged so a single reader sees everything.
		process = new ProcessBuilder("java", "-jar", System.getProperty("doors.standin.jar"),
				new File(System.getProperty("test.data"), dataFile).getPath(), String.valueOf(port))
				.redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		// Echoes startup output until a line contains bound. If the stream ends first, the loop
		// stops at null and the constructor carries on anyway.
		for (String line = out.readLine(); line != null && !line.contains("bound"); line = out.readLine()) {
			System.out.println(line);
		}
		// Drains the rest of the output in the background so a full pipe never blocks the process.
		CompletableFuture.runAsync(() -> out.lines().forEach(l -> System.out.println("stand-in: " + l)));
		PREFS.setValue("port", port);
	}

	@Override
	public void close() {
		// The session is expired before the process dies, so the factory does not keep a session
		// to a dead port.
		DOORSSessionFactory.INSTANCE.expireActiveDoorsSession(false);
		process.destroy();
		for (final String key : new String[] { "port", "pingInterval", "maxIdleTime", "timeout" }) {
			PREFS.setToDefault(key);
		}
	}

	/**
	 * Opens the factory's session, answering its login dialog (if it asks) with the given
	 * credentials; the UI thread runs the event loop meanwhile.
	 */
	public static DOORSSession login(String user, String password) {
		// Display.getCurrent is null off the UI thread, so this must run on the UI thread, or the
		// wake below fails.
		final Display display = Display.getCurrent();
		final CompletableFuture<DOORSSession> session = CompletableFuture
				.supplyAsync(DOORSSessionFactory.INSTANCE::getDoorsSession).whenComplete((s, e) -> display.wake());
		Ui.answeringUntil(session::isDone, new Answer("Login", user + "\t" + password, "OK"));
		// A failure in getDoorsSession is rethrown here as a CompletionException.
		return session.join();
	}
}
