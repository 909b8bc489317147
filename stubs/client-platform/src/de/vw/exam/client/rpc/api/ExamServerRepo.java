package de.vw.exam.client.rpc.api;

/**
 * Stand-in for the client's registry of the server connection.
 */
public enum ExamServerRepo {
	INSTANCE;

	private ExamServer server;

	public synchronized ExamServer srv() {
		if (server == null) {
			throw new IllegalStateException("No test-management server.");
		}
		return server;
	}
}
