package de.vw.exam.client.requirements.doors.jobs.internal;

import de.vw.exam.client.common.core.job.ServerProgressJob;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.shared.ws1.requirements.RQExamTestCaseBiSyncAttributesTO;
import de.vw.exam.shared.ws1.types.StatusTO;

import java.rmi.RemoteException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Synchronizes the bidirectional attributes with the server using a background job.
 * <p>
 * 
 * The resulting <code>StatusTO</code> objects (if any) can be obtained via
 * {@link #getStatus()} when {@link Job#done(org.eclipse.core.runtime.jobs.IJobChangeEvent)} is invoked.
 * If the job finishes successfully, the job object on which it
 * has been called can be inspected using the methods <code>getStatus</code>
 * and <code>getException</code>.
 * 
 * 
 */
public class SynchronizeBiDiAttributesJob extends ServerProgressJob<List<StatusTO>> {
    /**
     * Package id sent unchanged to the server as the starting point of the synchronization.
     */
    private final String               startPackage;
    private final List<RQExamTestCaseBiSyncAttributesTO>          attributes;

    /**
     * @uml.property name="status"
     */
    private List<StatusTO>             status    = null;

    /**
     * @uml.property name="exception"
     */
    private Exception                  exception = null;

    /**
     * The list is stored by reference, not copied, so changes made to it before the job runs reach
     * the server call.
     */
    public SynchronizeBiDiAttributesJob(String packageId, List<RQExamTestCaseBiSyncAttributesTO> attributes) {
        super("Synchronize Attributes");
        this.startPackage = packageId;
        this.attributes = attributes;
    }

    @Override
    public IStatus run(IProgressMonitor monitor) {
        return super.run(monitor);
    }

    @Override
    protected List<StatusTO> executeOperation() throws RemoteException, ExamException {
        return getServer().requirements().synchronizeBiDiAttributes(startPackage, attributes);
    }

    /**
     * Always true: the returned StatusTO list counts as the job's result.
     */
    @Override
    protected boolean hasResult() {
        return true;
    }

    /**
     * Reports OK whatever the StatusTO entries say; callers must read getStatus for per-item
     * outcomes.
     */
    @Override
    protected IStatus handleResult(List<StatusTO> result) {
        status = result;
        return org.eclipse.core.runtime.Status.OK_STATUS;
    }

    /**
     * @return status of the synchronization or <b>null</b> if not yet
     *         finished or an exception occurred
     * @uml.property name="status"
     */
    public List<StatusTO> getStatus() {
        return status;
    }

    /**
     * Keeps the exception for getException and wraps it in an ERROR status under the plug-in id
     * shown. The message may be null, and the exception is attached as cause.
     */
    @Override
    protected IStatus handleException(Exception exc) {
        exception = exc;
        return new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.Status.ERROR, "de.vw.exam.client.application.core",
                exc.getMessage(), exc);
    }

    /**
     * @return exception thrown by the job's execution or <b>null</b> if
     *         killed of finished successfully
     * @uml.property name="exception"
     */
    public Exception getException() {
        return exception;
    }

}
