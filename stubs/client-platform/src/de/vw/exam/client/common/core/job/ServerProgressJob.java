package de.vw.exam.client.common.core.job;

import de.vw.exam.client.rpc.api.ExamServer;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.shared.ws1.basetypes.JobState;
import de.vw.exam.shared.ws1.types.CTOJobResultTO;

import java.rmi.RemoteException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Stand-in for the client platform's job around a server call. run executes the operation and
 * hands its result to handleResult, or the exception to handleException. An operation that starts
 * a server job returns the job's id (an Integer): run then follows the job's progress until it
 * has finished and hands on the objects of its result.
 */
public abstract class ServerProgressJob<T> extends Job {

	private static final long POLL_INTERVAL_MS = 100;

	protected ServerProgressJob(String name) {
		super(name);
	}

	protected ExamServer getServer() {
		return ExamServerRepo.INSTANCE.srv();
	}

	/** The result, or the id of the server job that computes it. */
	protected abstract Object executeOperation() throws RemoteException, ExamException;

	protected abstract boolean hasResult();

	protected abstract IStatus handleResult(T result);

	protected IStatus handleException(Exception exc) {
		return new Status(IStatus.ERROR, "client.platform.standin", exc.getMessage(), exc);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			Object result = executeOperation();
			if (result instanceof Integer) {
				final int jobId = (Integer) result;
				while (getServer().job().getProgress(jobId).getState() != JobState.FINISHED) {
					if (monitor.isCanceled()) {
						getServer().job().cancel(jobId);
						return Status.CANCEL_STATUS;
					}
					Thread.sleep(POLL_INTERVAL_MS);
				}
				result = ((CTOJobResultTO) getServer().job().getResult(jobId)).getJobResults();
			}
			return hasResult() ? handleResult((T) result) : Status.OK_STATUS;
		} catch (final Exception e) {
			return handleException(e);
		}
	}
}
