package de.vw.exam.client.rpc.api;

import client.platform.standin.server.InMemoryExamServer;

/**
 * Stand-in for the client's registry of the server connection: on the first call it creates the
 * in-memory test-management server, loaded from the file that the system property
 * exam.server.data names (an empty model without it).
 */
public enum ExamServerRepo {
	INSTANCE;

	public static final String DATA_PROPERTY = "exam.server.data";

	private ExamServer server;

	public synchronized ExamServer srv() {
		if (server == null) {
			server = new InMemoryExamServer(System.getProperty(DATA_PROPERTY));
		}
		return server;
	}
}
