/*
 * Background job that writes the current test case state and its comment to a DOORS module for
 * selected test case pairs. The constructor picks the pairs to send and so fixes the tick count
 * the monitor expects. run sends one request per pair, passing a module operation that opens the
 * module before the first request, keeps it open in between and closes it after the last. Failures
 * come back as an ERROR status.
 */
package de.vw.exam.client.requirements.doors.jobs;

import de.vw.exam.client.common.ui.EnumPresentation;
import de.vw.exam.client.requirements.doors.communication.DOORSMessages;
import de.vw.exam.client.requirements.doors.communication.DOORSMessages.ModOp;
import de.vw.exam.client.requirements.doors.communication.DOORSMessages.TransferMode;
import de.vw.exam.client.requirements.doors.communication.DOORSSessionFactory;
import de.vw.exam.client.requirements.doors.datamodel.EDSAttributeValue;
import de.vw.exam.client.requirements.doors.datamodel.TestCasePair;
import de.vw.exam.client.requirements.doors.editor.SyncListEditorInput;
import de.vw.exam.client.utilities.util.log.Log;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class DOORSTestCaseStateJob extends TestCaseStateJob {
	/**
	 * Timeout passed unchanged to every DOORS request.
	 */
	private final int doorsServerRequestTimeout;
	private final Collection<TestCasePair> tcPairsToUpdateInDOORS;

	public DOORSTestCaseStateJob(TestCasePair[] testCasePairs, SyncListEditorInput input, int doorsServerRequestTimeout) {
		super(DOORSTestCaseStateJob.class.getSimpleName(), input);
		this.doorsServerRequestTimeout = doorsServerRequestTimeout;
		this.tcPairsToUpdateInDOORS = new ArrayList<TestCasePair>(
				testCasePairs.length);
		// A pair is sent only when its current state is a different object from the master's state
		// or it carries a comment. Operations not listed are skipped, and UPDATE_ATTRIBUTE aborts
		// construction.
		for (TestCasePair testCasePair : testCasePairs) {
			switch (testCasePair.getSyncOperation()) {
			case EQUAL:
			case UPDATE:
			case CREATE:

				if ((testCasePair.getCurrentTestCaseState() != testCasePair
						.getMasterTestCase().getTestCaseState())
						|| (testCasePair.getCurrentTestCaseStateComment() != null)) {
					tcPairsToUpdateInDOORS.add(testCasePair);
				}
				break;
			case UPDATE_ATTRIBUTE:
				throw new RuntimeException(
						"Internal Error: Inacceptable sync operation");
			}
		}
	}

	@Override
	public int getTicks() {
		return tcPairsToUpdateInDOORS.size();
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		
		monitor.beginTask("Setting testCaseStates in DOORS",
				tcPairsToUpdateInDOORS.size());
		try {
			// Trace for three pairs: the first request uses OPEN; the counter becomes 2, giving
			// KEEP for the second; it becomes 3, giving CLOSE for the last. A single pair uses
			// OPEN_AND_CLOSE, and the value computed after the last request is never used.
			ModOp moduleOperation = tcPairsToUpdateInDOORS.size() == 1 ? ModOp.OPEN_AND_CLOSE
					: ModOp.OPEN; // Open doors module before processing
			int i = 1;
			for (TestCasePair testCasePair : tcPairsToUpdateInDOORS) {
				monitor.subTask("Setting testCaseStates in DOORS (" + i
						+ " of " + tcPairsToUpdateInDOORS.size() + ", "
						+ testCasePair.getName() + ")");
				
				if (Log.tracer(this).isDebug())
					Log.logger(this)
							.debug("Updating fixed attributes of TestCase \""
									+ testCasePair.getFullName() + "\" in EXAM");
				
				// The state is sent as its display label in text mode, like the comment, which may
				// be null.
				DOORSSessionFactory.getDoorsServerProtocol()
				.sendSyncTestCaseAttributeRequest(doorsServerRequestTimeout, 
						testCasePair.getSyncID(), getInput().getDOORSModule().getID(), moduleOperation, 
						new EDSAttributeValue(DOORSMessages.TEST_CASE_STATE, EnumPresentation.getLabel(testCasePair.getCurrentTestCaseState()), TransferMode.TEXT),
						new EDSAttributeValue(DOORSMessages.TEST_CASE_STATE_COMMENT, testCasePair.getCurrentTestCaseStateComment(), TransferMode.TEXT));
				i++;
				moduleOperation = i == tcPairsToUpdateInDOORS.size() ? ModOp.CLOSE : ModOp.KEEP; // keep module open until last element is processed
				monitor.worked(1);
			}

			return Status.OK_STATUS;
		} catch (RuntimeException e) {
			return new Status(IStatus.ERROR, "de.vw.exam.client.requirements.doors",
					"Error occured during Synchronization", e);
		} catch (Error e) {
			return new Status(IStatus.ERROR, "de.vw.exam.client.requirements.doors",
					"Internal error occured during Synchronization", e);
		} finally {
			monitor.done();
		}
	}

	
}
