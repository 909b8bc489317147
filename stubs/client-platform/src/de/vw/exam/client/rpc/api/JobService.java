package de.vw.exam.client.rpc.api;

import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.shared.ws1.types.JobTO;

import java.rmi.RemoteException;

import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the server's job service: progress, result and cancellation of a server job.
 */
public interface JobService {

	JobTO getProgress(int jobId) throws RemoteException, ExamException;

	EObject getResult(int jobId) throws RemoteException, ExamException;

	void cancel(int jobId) throws RemoteException, ExamException;
}
