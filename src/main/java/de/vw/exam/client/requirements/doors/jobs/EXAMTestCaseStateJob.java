/*
 * Background job that collects the current test case state of each pair into transfer objects and
 * applies them to EXAM in one batch. Each pair advances the monitor by one tick, even when it is
 * skipped, which matches getTicks. After the loop a nested synchronization job runs on the same
 * monitor for the input's package. Its exception, or any exception thrown here, becomes an ERROR
 * status.
 */
package de.vw.exam.client.requirements.doors.jobs;

import de.vw.exam.client.requirements.doors.datamodel.EDSEXAMTestCase;
import de.vw.exam.client.requirements.doors.datamodel.TestCasePair;
import de.vw.exam.client.requirements.doors.editor.SyncListEditorInput;
import de.vw.exam.client.requirements.doors.jobs.internal.SynchronizeBiDiAttributesJob;
import de.vw.exam.shared.common.util.StringUtil;
import de.vw.exam.shared.ws1.requirements.RQExamTestCaseBiSyncAttributesTO;
import de.vw.exam.shared.ws1.requirements.RequirementsMeta;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class EXAMTestCaseStateJob extends TestCaseStateJob {
	private final TestCasePair[] tcPairsToUpdateInEXAM;

	public EXAMTestCaseStateJob(TestCasePair[] testCasePairs, SyncListEditorInput input) {
		super(EXAMTestCaseStateJob.class.getSimpleName(), input);
		// The array is kept as given; unlike the DOORS job, no pair is filtered out here.
		this.tcPairsToUpdateInEXAM = testCasePairs;
	}

	@Override
	public int getTicks() {
		return tcPairsToUpdateInEXAM.length;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Setting testCaseStates in EXAM",
			tcPairsToUpdateInEXAM.length);
		try {
			int i = 0;
			List<RQExamTestCaseBiSyncAttributesTO> testCasesToChange = new ArrayList<RQExamTestCaseBiSyncAttributesTO>();
			for (TestCasePair tcPair : tcPairsToUpdateInEXAM) {
				monitor.subTask("Setting testCaseStates in EXAM (" + i
						+ " of " + tcPairsToUpdateInEXAM.length + ", "
						+ tcPair.getName() + ")");
				EDSEXAMTestCase examTestCase = (EDSEXAMTestCase) tcPair.getMasterTestCase();
				// Pairs without a master test case produce no update but still count as worked.
				if (examTestCase != null) {
				
				switch(tcPair.getSyncOperation()) {
				
					case UPDATE_ATTRIBUTE: 
						throw new RuntimeException("Internal Error: Inacceptable sync operation");
						
					case DELETE:
						// Fails with an assertion exception, which the RuntimeException handler
						// below turns into an ERROR status.
						Assert.isTrue(false);
						break;
	
					case CREATE:
					case EQUAL:
					case UPDATE:
						RQExamTestCaseBiSyncAttributesTO fixedTCAttributes = RequirementsMeta.FACTORY.createRQExamTestCaseBiSyncAttributesTO();
		
						fixedTCAttributes.setExamTestCase(examTestCase.getId());
						fixedTCAttributes.setTestCaseState(tcPair.getCurrentTestCaseState());
						// The comment is set only when non-empty, so an empty comment leaves that
						// field of the transfer object unset.
						if(!StringUtil.isEmpty(tcPair.getCurrentTestCaseStateComment()))
							fixedTCAttributes.setTestCaseStateComment(tcPair.getCurrentTestCaseStateComment());
						
						// Joins the module and sync IDs with a space, so module M1 and sync ID 42
						// give M1 42.
						String correctTestCaseID = getInput().getDOORSModule().getID()+" "+tcPair.getSyncID();
						fixedTCAttributes.setTestCaseId(correctTestCaseID);
						
						testCasesToChange.add(fixedTCAttributes);
						
						break;
				}
				}
				i++;
				monitor.worked(1);
				
			}
			String startPkg = getInput().getPackage().getId();
			SynchronizeBiDiAttributesJob job = new SynchronizeBiDiAttributesJob(startPkg, testCasesToChange);
			// Runs synchronously in this thread, and its failure is read back through
			// getException.
			job.run(monitor);
			if (job.getException() != null)
				return new Status(IStatus.ERROR, "de.vw.exam.client.requirements.doors",
						"Error while synchronizing bi-directional attributes in Exam. "
								+ job.getException().getMessage(), job
								.getException());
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
