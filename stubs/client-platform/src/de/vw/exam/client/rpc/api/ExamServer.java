package de.vw.exam.client.rpc.api;

/**
 * Stand-in for the client's access to the test-management server: its services.
 */
public interface ExamServer {

	ModelerService modeler();

	RequirementsService requirements();

	JobService job();
}
