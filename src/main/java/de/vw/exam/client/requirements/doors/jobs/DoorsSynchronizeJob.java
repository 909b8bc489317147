/*
 * Runs a background Eclipse job that pushes a compared set of test case pairs from the master side
 * (DOORS or EXAM) to the opposite side. The constructor picks a companion state job by master mode
 * and counts how many pairs will touch the slave, and that count sizes the shared progress group.
 * run first asks the user to confirm on the UI thread. It then either builds EXAM transfer objects
 * and hands them to a SynchronizeJob in one batch, or sends one DOORS request per pair with module
 * open, keep and close operations. The state job runs in parallel and is joined afterwards, and
 * the user finally chooses to recompare or close the sync list editor.
 */
package de.vw.exam.client.requirements.doors.jobs;

import de.vw.exam.client.common.ui.EnumPresentation;
import de.vw.exam.client.requirements.doors.command.ActivateSyncListEditorUtil;
import de.vw.exam.client.requirements.doors.command.Recompare;
import de.vw.exam.client.requirements.doors.communication.DOORSMessages;
import de.vw.exam.client.requirements.doors.communication.DOORSSessionFactory;
import de.vw.exam.client.requirements.doors.datamodel.EDSAttributeValue;
import de.vw.exam.client.requirements.doors.datamodel.EDSDOORSTestCase;
import de.vw.exam.client.requirements.doors.datamodel.EDSEXAMTestCase;
import de.vw.exam.client.requirements.doors.datamodel.EDSTestCase;
import de.vw.exam.client.requirements.doors.datamodel.MasterMode;
import de.vw.exam.client.requirements.doors.datamodel.SyncIdState;
import de.vw.exam.client.requirements.doors.datamodel.TestCasePair;
import de.vw.exam.client.requirements.doors.editor.SyncListEditor;
import de.vw.exam.client.requirements.doors.editor.SyncListEditorInput;
import de.vw.exam.client.requirements.doors.internal.DoorsSynchronzierPlugin;
import de.vw.exam.client.requirements.doors.internal.DoorsUtil;
import de.vw.exam.client.requirements.doors.jobs.internal.SynchronizeJob;
import de.vw.exam.client.requirements.doors.preferences.DoorsPreferenceConstants;
import de.vw.exam.client.requirements.doors.preferences.SyncedAttributePair;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.util.Util;
import de.vw.exam.shared.common.types.BooleanByRef;
import de.vw.exam.shared.ws1.requirements.RQExamTestCaseTO;
import de.vw.exam.shared.ws1.requirements.RQRichtextAttributeTO;
import de.vw.exam.shared.ws1.requirements.RQStringAttributeTO;
import de.vw.exam.shared.ws1.requirements.RQSyncAttributeTO;
import de.vw.exam.shared.ws1.requirements.RequirementsMeta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Holds the pairs, editor input and DOORS request settings for one run. numTCsToUpdateInSlave is
 * fixed in the constructor and checked again against the real work list by Assert.isLegal in both
 * sync paths.
 */
public class DoorsSynchronizeJob extends Job {

	/**
	 * syncEXAMTestCases sorts a copy of this array, so the caller's order is left as passed.
	 */
	private final TestCasePair[] tcPairs;

	private final SyncListEditorInput input;

	/**
	 * The path of the hidden root package. (Contains PackageIds, not names!)
	 */
	private final String hiddenDOORSRootIDPath;

	/**
	 * Passed unchanged to DOORSTestCaseStateJob and to every DOORS server request sent by this
	 * job.
	 */
	private final int doorsServerRequestTimeout;

	/**
	 * Scheduled at the start of each sync path and joined at its end, so it runs concurrently with
	 * the main sync loop; an ERROR result from it becomes a RuntimeException.
	 */
	private TestCaseStateJob testCaseStateJob;

	/**
	 * One progress group shared by this job and the state job, so the UI shows their combined
	 * progress.
	 */
	private final IProgressMonitor groupProgressMonitor;

	/**
	 * In DOORS master mode this is every pair; in EXAM master mode only pairs that need a DOORS
	 * write. It is this job's tick total and must equal the size of the list the sync path builds.
	 */
	private int numTCsToUpdateInSlave;

	public DoorsSynchronizeJob(TestCasePair[] tcPairs, SyncListEditorInput input, String hiddenDOORSRootIDPath, int doorsServerRequestTimeout) {
		super(DoorsSynchronizeJob.class.getSimpleName());
		this.tcPairs = tcPairs;
		this.input = input;
		this.doorsServerRequestTimeout = doorsServerRequestTimeout;
		this.hiddenDOORSRootIDPath = hiddenDOORSRootIDPath;
		// The group must exist before setProgressGroup is called for either job, since a progress
		// group only applies to jobs assigned before scheduling.
		groupProgressMonitor = getJobManager().createProgressGroup();
		this.numTCsToUpdateInSlave = 0;
		switch (this.input.getMasterMode()) {
			case DOORS:
				this.testCaseStateJob = new DOORSTestCaseStateJob(this.tcPairs, this.input, this.doorsServerRequestTimeout);
				// syncEXAMTestCases processes every pair, including unchanged ones, so every pair
				// is counted here to satisfy its assertion.
				numTCsToUpdateInSlave = this.tcPairs.length;
				break;
			case EXAM:
				this.testCaseStateJob = new EXAMTestCaseStateJob(this.tcPairs, this.input);
				// count test cases that need to be updated in slave
				for (final TestCasePair tcPair : this.tcPairs) {
					// Same selection rule as getTCPairsToUpdateInDOORS, which keeps the assertion
					// in syncDOORSTestCases true. Example: pairs EQUAL with unchanged state, EQUAL
					// with changed state, and DELETE give a count of 2.
					switch (tcPair.getSyncOperation()) {
						case EQUAL:
							// State values are compared with != here, that is by identity, not
							// with equals.
							if (tcPair.getCurrentTestCaseState() != tcPair.getSlaveTestCase().getTestCaseState()) {
								numTCsToUpdateInSlave++;
							}
							break;
						case DELETE:
						case UPDATE:
						case CREATE:
							numTCsToUpdateInSlave++;
							break;
						case UPDATE_ATTRIBUTE:
							// UPDATE_ATTRIBUTE is rejected at construction, so such a job is never
							// scheduled.
							throw new RuntimeException("Internal Error: Inacceptable sync operation");
					}
				}
				break;
		}
		// This job gets numTCsToUpdateInSlave ticks and the state job its own getTicks() in the
		// same group.
		setProgressGroup(groupProgressMonitor, numTCsToUpdateInSlave);
		testCaseStateJob.setProgressGroup(groupProgressMonitor, testCaseStateJob.getTicks());
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			// If the user declines, the editor's editing lock is released and nothing is sent to
			// either side.
			if (!showSyncConfirmDialog()) {
				final SyncListEditor currentSyncListEditor = ActivateSyncListEditorUtil.getCurrentSyncListEditor();
				if (currentSyncListEditor != null) {
					currentSyncListEditor.setEditingLock(false);
				}
				return Status.CANCEL_STATUS;
			}
			IStatus syncResult = Status.OK_STATUS;
			// The group's total is unknown, because the group combines this job and the state job.
			groupProgressMonitor.beginTask("Synchronizing TestCases", IProgressMonitor.UNKNOWN);
			// The total matches the single monitor.worked(1) call each sync loop makes per
			// processed pair.
			monitor.beginTask(
					"Synchronizing TestCases to " + input.getMasterMode().getOpposite().toString(), numTCsToUpdateInSlave);
			try {
				// DOORS master means EXAM is written; EXAM master means DOORS is written.
				switch (this.input.getMasterMode()) {
					case DOORS:
						syncResult = syncEXAMTestCases(monitor);
						break;
					case EXAM:
						syncResult = syncDOORSTestCases(monitor);
						break;
				}
			} catch (final RuntimeException e) {
				// Any unchecked throwable closes the editor before it is rethrown; the outer catch
				// then turns it into an ERROR status, and the finally block still ends both
				// monitors.
				ActivateSyncListEditorUtil.closeCurrentSyncListEditor();
				throw e;
			} catch (final Error e) {
				ActivateSyncListEditorUtil.closeCurrentSyncListEditor();
				throw e;
			} finally {
				monitor.done();
				groupProgressMonitor.done();
			}

			// syncExec needs a Display; a job thread normally has no current one, so the default
			// Display is used.
			Display display = Display.getCurrent();
			if (display == null) {
				display = Display.getDefault();
			}
			// syncExec blocks this job until the user answers, so the job ends only after
			// recompare or close has run.
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					final MessageDialog dlg =
							new MessageDialog(
									Display.getCurrent().getActiveShell(),
									"Next Step", null, // accept null icon to
														// indicate "no image"
									"What do you want to do with the synchronization editor?",
									MessageDialog.QUESTION,
									new String[] { "Recompare", "Close" }, 0);
					final int result = dlg.open();

					// Index 0 is the "Recompare" button, which is also the default; any other
					// result closes the editor.
					if (result == 0) {
						final SyncListEditor currentSyncListEditor = ActivateSyncListEditorUtil.getCurrentSyncListEditor();
						Recompare.recompare(currentSyncListEditor);
					} else {
						ActivateSyncListEditorUtil.closeCurrentSyncListEditor();
					}
				}
			});

			// A WARNING from the EXAM path still reaches this point and is returned after the
			// dialog.
			return syncResult;
		} catch (final RuntimeException e) {
			// Also catches the exceptions rethrown above, so failures reach the job framework as
			// statuses and not as thrown exceptions.
			return new Status(IStatus.ERROR, "de.vw.exam.client.requirements.doors", "Error occured during Synchronization", e);
		} catch (final Error e) {
			return new Status(IStatus.ERROR, "de.vw.exam.client.requirements.doors", "Internal error occured during Synchronization", e);
		}
	}

	/**
	 * Builds all EXAM changes in memory first and sends them as one batch through SynchronizeJob,
	 * while the state job runs in parallel.
	 */
	protected IStatus syncEXAMTestCases(IProgressMonitor monitor) {
		testCaseStateJob.schedule();
		final TestCasePair[] tcPairsSorted = Arrays.copyOf(tcPairs, tcPairs.length);
		// Holds because the constructor counted every pair in DOORS master mode.
		Assert.isLegal(numTCsToUpdateInSlave == tcPairsSorted.length);
		// Orders by sync operation, then by full name, so progress text and batch order are
		// repeatable between runs.
		Arrays.sort(tcPairsSorted, new TestCasePairSyncOpComparator());
		int i = 0;
		// Passed by reference so that updateOrCreateEXAMTestCase can clear it.
		final BooleanByRef success = new BooleanByRef(true);
		final List<RQExamTestCaseTO> testCasesToChange = new ArrayList<RQExamTestCaseTO>();
		final List<String> deleted = new ArrayList<String>();

		for (final TestCasePair tcPair : tcPairsSorted) {
			// i starts at 0 here, so the first pair is shown as "0 of 3" when there are three
			// pairs.
			monitor.subTask("Processing test cases in EXAM (" + i + " of " + tcPairsSorted.length + ", " + tcPair.getName() + ")");
			switch (tcPair.getSyncOperation()) {
				case EQUAL:
					// Unchanged pairs are only sent if state, comment or test case ID differ;
					// passing null makes setEXAMFixedAttributes create a fresh transfer object.
					if (somethingToChangeInEXAM(tcPair)) {
						final RQExamTestCaseTO testCase = setEXAMFixedAttributes(tcPair, null, input);
						testCasesToChange.add(testCase);
					}
					break;
				case DELETE:
					// A deletion is identified only by the slave's sync ID.
					deleted.add(tcPair.getSlaveTestCase().getSyncID());
					break;
				case UPDATE:
				case CREATE:
					final RQExamTestCaseTO testCase = updateOrCreateEXAMTestCase(input.getCorrectPaths(), tcPair, success);
					testCasesToChange.add(testCase);
					break;
				case UPDATE_ATTRIBUTE:
					throw new RuntimeException("Internal Error: Inacceptable sync operation");
			}
			i++;
			monitor.worked(1);
		}
		final boolean correctPath = input.getCorrectPaths().equals(DOORSMessages.CorrectPath.YES);
		// correctPath is true only when the input's path setting is CorrectPath.YES.
		final SynchronizeJob job = new SynchronizeJob(input.getPackage().getId(), testCasesToChange, deleted, correctPath);
		// run is called directly, not scheduled, so the batch executes on this job's thread and
		// reports failure through getException instead of throwing.
		job.run(monitor);

		try {
			// Interruption while waiting is wrapped in a RuntimeException, which run turns into an
			// ERROR status.
			testCaseStateJob.join();
		} catch (final InterruptedException e) {
			throw new RuntimeException("Thread interrupted", e);
		}
		// A state job error is checked before the batch's exception, so it wins over a batch
		// failure.
		if (testCaseStateJob.getResult().getSeverity() == IStatus.ERROR) {
			throw new RuntimeException("Error updating TestCaseStates in DOORS.", testCaseStateJob.getResult().getException());
		}

		// A batch failure is logged and only downgrades the result to WARNING.
		if (job.getException() != null) {
			Log.logger(this).error(
					job.getException(),
					"Error while synchronizing to EXAM. " + job.getException().getMessage() + job.getException());
			return new Status(IStatus.WARNING, "de.vw.exam.client.requirements.doors", "Problems occured during synchronization. please see the log for details.");
		}
		return Status.OK_STATUS;
	}

	/**
	 * Returns true when the EXAM state or shadow state differs from the current state, when a
	 * non-null current comment differs, or when the EXAM test case ID is not "<module ID> <sync
	 * ID>", for example "M1 42" for module M1 and sync ID 42.
	 */
	private boolean somethingToChangeInEXAM(final TestCasePair tcPair) {
		// These asserts only run when the JVM has assertions enabled.
		assert input.getMasterMode() == MasterMode.DOORS : "Wrong MasterMode EXAM";

		final EDSEXAMTestCase examTestCase = (EDSEXAMTestCase) tcPair.getSlaveTestCase();
		assert examTestCase != null : "EXAM TestCase must not be null";

		final EDSDOORSTestCase doorsTestCase = (EDSDOORSTestCase) tcPair.getMasterTestCase();
		assert doorsTestCase != null : "DOORS TestCase must not be null";

		if (!(tcPair.getCurrentTestCaseState().equals(examTestCase.getTestCaseState())
				&& tcPair.getCurrentTestCaseState().equals(examTestCase.getShadowTestCaseState()))) {
			return true;
		}
		// A null current comment means no comment change, so an existing EXAM comment alone never
		// triggers an update.
		if ((tcPair.getCurrentTestCaseStateComment() != null)
				&& (!(tcPair.getCurrentTestCaseStateComment().equals(examTestCase.getTestCaseStateComment())))) {
			return true;
		}
		final String correctTestCaseId = input.getDOORSModule().getID() + " " + doorsTestCase.getSyncID();
		if (!(correctTestCaseId.equals(examTestCase.getTestCaseId()))) {
			return true;
		}
		return false; // has nothing changed -> don't modify
	}

	/**
	 * EXAM master path: filters the pairs needing a DOORS write, sorts them, sends them one by
	 * one, then waits for the state job.
	 */
	protected IStatus syncDOORSTestCases(IProgressMonitor monitor) {
		testCaseStateJob.schedule();
		final List<TestCasePair> tcPairsToUpdateInDOORS = getTCPairsToUpdateInDOORS();
		// Holds because getTCPairsToUpdateInDOORS uses the same rule as the constructor's count.
		Assert.isLegal(numTCsToUpdateInSlave == tcPairsToUpdateInDOORS.size());
		Collections.sort(tcPairsToUpdateInDOORS, new TestCasePairSyncOpComparator());
		syncDOORSTestCases(monitor, tcPairsToUpdateInDOORS);
		try {
			testCaseStateJob.join();
		} catch (final InterruptedException e) {
			throw new RuntimeException("Thread interrupted", e);
		}
		if (testCaseStateJob.getResult().getSeverity() == IStatus.ERROR) {
			throw new RuntimeException("Error updating TestCaseStates in EXAM.", testCaseStateJob.getResult().getException());
		}
		// DOORS request failures are not collected here; they surface as exceptions.
		return Status.OK_STATUS;
	}

	private void syncDOORSTestCases(IProgressMonitor monitor, List<TestCasePair> tcPairsToUpdateInDOORS) {
		// Module operations across the loop: one pair uses OPEN_AND_CLOSE; otherwise the first is
		// OPEN, middle ones KEEP, and the last CLOSE. With three pairs: OPEN, then i=2 gives KEEP,
		// then i=3 gives CLOSE. An empty list sends nothing.
		DOORSMessages.ModOp moduleOperation = tcPairsToUpdateInDOORS.size() == 1 ? DOORSMessages.ModOp.OPEN_AND_CLOSE : DOORSMessages.ModOp.OPEN;
		// The hidden root name path and ID path must either both be empty or have the same number
		// of PATH_SEPARATOR segments, since the two are sent together to DOORS.
		Assert.isTrue(((Util.isEmpty(input.getHiddenDOORSRootNamePath())) && (Util.isEmpty(hiddenDOORSRootIDPath)))
				|| (input.getHiddenDOORSRootNamePath().split(DOORSMessages.PATH_SEPARATOR).length == hiddenDOORSRootIDPath.split(DOORSMessages.PATH_SEPARATOR).length),
				input.getHiddenDOORSRootNamePath() + " " + hiddenDOORSRootIDPath);
		// Counted from 1 here, unlike the EXAM path, and also used to detect the last pair.
		int i = 1;
		for (final TestCasePair tcPair : tcPairsToUpdateInDOORS) {
			monitor.subTask("Synchronizing test cases to DOORS (" + i + " of " + tcPairsToUpdateInDOORS.size()
					+ ", " + tcPair.getName() + ")");
			switch (tcPair.getSyncOperation()) {
				case EQUAL:
					// Unchanged pairs only get their state attributes written, not the whole test
					// case.
					syncDOORSTestCaseStateOnly(moduleOperation, tcPair);
					break;
				case DELETE:
				case UPDATE:
				case CREATE:
					syncDOORSTestCase(moduleOperation, tcPair);
					break;
				case UPDATE_ATTRIBUTE:
					throw new RuntimeException("Internal Error: Inacceptable sync operation");
			}
			i++;
			// Chosen after incrementing, so it applies to the next pair; i equals the size exactly
			// when the next pair is the last one.
			moduleOperation = i == tcPairsToUpdateInDOORS.size() ? DOORSMessages.ModOp.CLOSE : DOORSMessages.ModOp.KEEP;
			monitor.worked(1);
		}
	}

	private void syncDOORSTestCase(DOORSMessages.ModOp moduleOperation, TestCasePair tcPair) {
		// When no current comment is set, the slave's existing comment is resent so it is kept;
		// CREATE pairs may have no slave, hence the null check.
		String testCaseStateComment = tcPair.getCurrentTestCaseStateComment();
		if (testCaseStateComment == null && tcPair.getSlaveTestCase() != null) {
			testCaseStateComment = tcPair.getSlaveTestCase().getTestCaseStateComment();
		}

		if (Log.tracer(this).isDebug()) {
			Log.logger(this).debug(
					"Performing sync operation " + tcPair.getSyncOperation().toString()
							+ " on DOORS Test Case " + tcPair.getFullName() + " with ID " + tcPair.getSyncID() + ".");
		}

		// One request per pair carries the master test case, both hidden root paths, state,
		// comment, sync operation, module ID, module operation and path correction setting.
		DOORSSessionFactory.getDoorsServerProtocol().sendSyncTestCaseRequest(doorsServerRequestTimeout,
				tcPair.getMasterTestCase(), input.getHiddenDOORSRootNamePath(), hiddenDOORSRootIDPath,
				tcPair.getSyncID(), tcPair.getCurrentTestCaseState(), testCaseStateComment, tcPair.getSyncOperation(),
				input.getDOORSModule().getID(), moduleOperation, input.getCorrectPaths());
	}

	private void syncDOORSTestCaseStateOnly(DOORSMessages.ModOp moduleOperation, TestCasePair tcPair) {
		// fixed attributes have been created newly or changed: update
		if ((tcPair.getCurrentTestCaseState() != tcPair.getSlaveTestCase().getTestCaseState())
				|| (tcPair.getCurrentTestCaseStateComment() != null)) {
			if (Log.tracer(this).isDebug()) {
				Log.logger(this).debug("Updating fixed attributes of TestCase \""
						+ tcPair.getFullName() + "\" in EXAM");
			}

			// The state goes over as its EnumPresentation label and the comment as plain text; the
			// comment may be null here.
			DOORSSessionFactory.getDoorsServerProtocol()
					.sendSyncTestCaseAttributeRequest(doorsServerRequestTimeout, tcPair.getSyncID(),
							input.getDOORSModule().getID(), moduleOperation,
							new EDSAttributeValue(DOORSMessages.TEST_CASE_STATE, EnumPresentation.getLabel(tcPair.getCurrentTestCaseState()), DOORSMessages.TransferMode.TEXT),
							new EDSAttributeValue(DOORSMessages.TEST_CASE_STATE_COMMENT, tcPair.getCurrentTestCaseStateComment(), DOORSMessages.TransferMode.TEXT));
		}
	}

	/**
	 * Keeps the original pair order; sorting happens in the caller.
	 */
	private List<TestCasePair> getTCPairsToUpdateInDOORS() {
		final List<TestCasePair> tcPairsToUpdateInDOORS = new ArrayList<TestCasePair>(tcPairs.length);
		for (final TestCasePair tcPair : tcPairs) {
			switch (tcPair.getSyncOperation()) {
				case EQUAL:
					if (tcPair.getCurrentTestCaseState() != tcPair.getSlaveTestCase().getTestCaseState()) {
						tcPairsToUpdateInDOORS.add(tcPair);
					}
					break;
				case DELETE:
				case UPDATE:
				case CREATE:
					tcPairsToUpdateInDOORS.add(tcPair);
					break;
				case UPDATE_ATTRIBUTE:
					throw new IllegalStateException("Internal Error: Inacceptable sync operation");
			}
		}
		return tcPairsToUpdateInDOORS;
	}

	/**
	 * Runs the confirmation on the UI thread and returns whether the user pressed OK.
	 */
	private boolean showSyncConfirmDialog() {
		final class SyncExecRunnable implements Runnable {
			private final MasterMode masterMode;
			private final TestCasePair[] testCasePairs;
			protected boolean result;

			public SyncExecRunnable(MasterMode masterMode, TestCasePair[] testCasePairs) {
				this.masterMode = masterMode;
				this.testCasePairs = testCasePairs;
			}

			@Override
			public void run() {
				int delCount = 0;
				int updCount = 0;
				int crtCount = 0;
				boolean createDuplicateSyncIds = false;
				final boolean isCreateLegacyTestCases =
						DoorsSynchronzierPlugin.getDefault().getPreferenceStore().getBoolean(DoorsPreferenceConstants.CREATE_LEGACY_TESTCASES);
				boolean potentialTestCaseMixture = false;

				for (final TestCasePair tcPair : testCasePairs) {
					// Check whether a test case mixture would be created
					if (masterMode == MasterMode.DOORS && tcPair.getSlaveTestCase() != null &&
							tcPair.getSyncOperation() != DOORSMessages.SyncOp.CREATE &&
							tcPair.getSyncOperation() != DOORSMessages.SyncOp.DELETE &&
							isCreateLegacyTestCases != ((EDSEXAMTestCase) tcPair.getSlaveTestCase()).isLegacy()) {
						potentialTestCaseMixture = true;
					}
					// Everything else only changes the contents
					switch (tcPair.getSyncOperation()) {
						case DELETE:
							delCount++;
							break;
						case UPDATE:
							updCount++;
							break;
						case CREATE:
							crtCount++;
							break;
						default:
							// Skips the duplicate check, so only DELETE, UPDATE and CREATE pairs
							// can set createDuplicateSyncIds.
							continue;
					}

					if (tcPair.getSyncIdState() == SyncIdState.CREATE_DUPLICATE) {
						createDuplicateSyncIds = true;
					}
				}

				// Example: 2 deletions, 1 update and no creation give the lines "2\t will be
				// deleted", "1\t will be updated" and "0\t will be created".
				final StringBuilder b = new StringBuilder();
				b.append("The following operations will be performed with the TestCases in ");
				b.append(masterMode.getOpposite().toString());
				b.append(":\n\n");
				b.append(delCount);
				b.append("\t will be deleted\n");
				b.append(updCount);
				b.append("\t will be updated\n");
				b.append(crtCount);
				b.append("\t will be created\n");

				if (createDuplicateSyncIds) {
					b.append("\nOne or more TestCases or Packages will be moved into the model domain of the start package.");
				}

				// The mixture warning needs at least one creation, and an extra newline separates
				// it from the duplicate note.
				if (potentialTestCaseMixture && crtCount > 0) {
					if (createDuplicateSyncIds) {
						b.append('\n');
					}
					b.append("\nSynchronization will result in a mixture of LegacyTestCases and TestCases!");
				}

				// Uses no parent shell; openConfirm returns true only for OK.
				result = MessageDialog.openConfirm(null, "Please Confirm Synchronization", b.toString());
			}
		}

		final SyncExecRunnable runnable = new SyncExecRunnable(input.getMasterMode(), tcPairs);
		Display display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		display.syncExec(runnable);
		// Safe to read after syncExec returns, because syncExec waits for run to finish.
		return runnable.result;
	}

	/**
	 * Create new EXAM test case when {@link DOORSMessages.SyncOp#CREATE} is set or update
	 * fixed attributes of existing one.
	 */
	private RQExamTestCaseTO updateOrCreateEXAMTestCase(DOORSMessages.CorrectPath doCorrectPaths, TestCasePair tcPair, BooleanByRef success) {
		if (Log.tracer(this).isDebug()) {
			Log.logger(this).debug(
					"Performing sync operation " + tcPair.getSyncOperation().toString() + " on EXAM Test Case "
							+ tcPair.getFullName() + " with ID " + tcPair.getSyncID() + ".");
		}

		// The new transfer object takes name, IDs, functional requirement and package paths from
		// the master test case.
		final EDSTestCase masterTC = tcPair.getMasterTestCase();
		final String masterTCPackageIDPath = masterTC.getPackageIDPath();
		final String masterTCPackageNamePath = masterTC.getPackageNamePath();

		final RQExamTestCaseTO examTestCase = RequirementsMeta.FACTORY.createRQExamTestCaseTO();
		examTestCase.setSyncId(masterTC.getSyncID());
		examTestCase.setName(masterTC.getName());
		examTestCase.setTestCaseId(input.getDOORSModule().getID() + " " + masterTC.getSyncID());
		examTestCase.setFunctionalRequirement(tcPair.getMasterTestCase().getfunctionalRequirement());

		// The legacy flag from the preference is set for CREATE, but setEXAMFixedAttributes below
		// overwrites it with the input's flag or the existing EXAM test case's flag.
		if (tcPair.getSyncOperation() == DOORSMessages.SyncOp.CREATE) {
			final boolean isCreateLegacyTestCases =
					DoorsSynchronzierPlugin.getDefault().getPreferenceStore().getBoolean(DoorsPreferenceConstants.CREATE_LEGACY_TESTCASES);
			examTestCase.setLegacy(isCreateLegacyTestCases);
		}

		examTestCase.setPackagePath(masterTCPackageNamePath);
		examTestCase.setPackageIdPath(masterTCPackageIDPath);

		// The test case ID is set again here with the pair's sync ID; setEXAMFixedAttributes then
		// rewrites it from the master's sync ID, and that value remains.
		final String correctTestCaseID = input.getDOORSModule().getID() + " " + tcPair.getSyncID();
		examTestCase.setTestCaseId(correctTestCaseID);
		examTestCase.setSyncId(masterTC.getSyncID());
		// The return value is not needed, because a non-null object is filled in place.
		setEXAMFixedAttributes(tcPair, examTestCase, input);

		if (!writeEXAMTestCaseAttributes(masterTC, examTestCase)) {
			success.set(false);
		}
		return examTestCase;
	}

	private boolean writeEXAMTestCaseAttributes(EDSTestCase doorsTC, RQExamTestCaseTO rqExamTestCase) {
		final boolean result = true;
		final EList<RQSyncAttributeTO> examTCAttributes = rqExamTestCase.getAttributes();

		// Appends one attribute per configured attribute pair to the transfer object's attribute
		// list, in preference order.
		for (final SyncedAttributePair attrPair : input.getSyncedAttributePairs()) {
			final String examAttributeName = attrPair.getExamAttributeName();
			final EDSAttributeValue doorsAttribute = doorsTC.getAttribute(attrPair.getDoorsAttributeName());
			final DOORSMessages.TransferMode transferMode = DoorsUtil.getTransferMode(attrPair);

			switch (transferMode) {
				// RTF values go over as rich text; TEXT and MULTI_VALUED_ENUM both go over as
				// their plain text value.
				case RTF:
					final RQRichtextAttributeTO examAttrRichtext = RequirementsMeta.FACTORY.createRQRichtextAttributeTO();
					examAttrRichtext.setName(examAttributeName);
					examAttrRichtext.setValue(doorsAttribute.getRTFTextValue());
					examTCAttributes.add(examAttrRichtext);
					break;
				case TEXT:
					final RQStringAttributeTO examAttrString = RequirementsMeta.FACTORY.createRQStringAttributeTO();
					examAttrString.setName(examAttributeName);
					examAttrString.setValue(doorsAttribute.getPlainTextValue());
					examTCAttributes.add(examAttrString);
					break;
				case MULTI_VALUED_ENUM:
					final RQStringAttributeTO examAttrMultiValEnum = RequirementsMeta.FACTORY.createRQStringAttributeTO();
					examAttrMultiValEnum.setName(examAttributeName);
					examAttrMultiValEnum.setValue(doorsAttribute.getPlainTextValue());
					examTCAttributes.add(examAttrMultiValEnum);
					break;
			}
		}
		return result;
	}

	/**
	 * Fills the fixed attributes: sync ID, link to the existing EXAM test case, legacy flag, state
	 * fields and test case ID. When testCase is null, a new object is first built from the master
	 * test case.
	 */
	protected static RQExamTestCaseTO setEXAMFixedAttributes(TestCasePair tcPair, RQExamTestCaseTO testCase, SyncListEditorInput input) {
		RQExamTestCaseTO examTestCase = testCase;
		final EDSTestCase masterTestCase = tcPair.getMasterTestCase();
		// The EXAM-side test case is the slave under DOORS master mode and the master under EXAM
		// master mode.
		final EDSEXAMTestCase edsExamTestCase = getEXAMTestCase(tcPair, input.getMasterMode());

		// This check only controls the debug message; the state fields are set below in every
		// case.
		if ((edsExamTestCase == null) || (edsExamTestCase.getTestCaseState() != tcPair.getCurrentTestCaseState())
				|| (edsExamTestCase.getShadowTestCaseState() != tcPair.getCurrentTestCaseState())) {
			if (Log.tracer(DoorsSynchronizeJob.class).isDebug()) {
				Log.logger(DoorsSynchronizeJob.class).debug(
						"Updating TestCaseState of TestCase \"" + tcPair.getFullName() + "\" in EXAM");
			}
		}

		if (examTestCase == null) {
			examTestCase = RequirementsMeta.FACTORY.createRQExamTestCaseTO();
			examTestCase.setName(masterTestCase.getName());
			examTestCase.setFunctionalRequirement(masterTestCase.getfunctionalRequirement());
			examTestCase.setPackagePath(masterTestCase.getPackageNamePath());
			examTestCase.setPackageIdPath(masterTestCase.getPackageIDPath());
			if (edsExamTestCase != null) {
				examTestCase.setExamTestCase(edsExamTestCase.getId());
			}
		}

		// fixed attributes have been created newly or changed: update
		if (Log.tracer(DoorsSynchronizeJob.class).isDebug()) {
			Log.logger(DoorsSynchronizeJob.class).debug(
					"Updating fixed attributes of TestCase \"" + tcPair.getFullName() + "\" in EXAM");
		}
		examTestCase.setSyncId(masterTestCase.getSyncID());

		if (edsExamTestCase != null) {
			examTestCase.setExamTestCase(edsExamTestCase.getId());
		}
		
		// Defaults to the input's legacy setting, but an existing EXAM test case keeps its own
		// legacy flag.
		examTestCase.setLegacy(input.isCreateLeagcyTestCases());
		if (edsExamTestCase != null) {
			examTestCase.setLegacy(edsExamTestCase.isLegacy());
		}
		
		setTestCaseStateFields(tcPair, examTestCase);
		// Always "<module ID> <master sync ID>", matching the check in somethingToChangeInEXAM.
		final String correctTestCaseID = input.getDOORSModule().getID() + " " + masterTestCase.getSyncID();
		examTestCase.setTestCaseId(correctTestCaseID);
		return examTestCase;
	}

	/**
	 * State and shadow state both get the current state; the comment is only written when
	 * non-null, so an existing comment is not cleared.
	 */
	private static void setTestCaseStateFields(TestCasePair testCasePair, RQExamTestCaseTO examTestCase) {
		examTestCase.setTestCaseState(testCasePair.getCurrentTestCaseState());
		examTestCase.setShadowTestCaseState(testCasePair.getCurrentTestCaseState());
		if (testCasePair.getCurrentTestCaseStateComment() != null) {
			if (Log.tracer(DoorsSynchronizeJob.class).isDebug()) {
				Log.logger(DoorsSynchronizeJob.class).debug(
						"Updating TestCaseStateComment of TestCase \"" + testCasePair.getFullName() + "\" in EXAM");
			}
			examTestCase.setTestCaseStateComment(testCasePair.getCurrentTestCaseStateComment());
		}
	}

	/**
	 * Any master mode other than DOORS or EXAM throws IllegalStateException.
	 */
	private static EDSEXAMTestCase getEXAMTestCase(final TestCasePair testCasePair, final MasterMode masterMode) {
		EDSEXAMTestCase edsExamTestCase = null;
		switch (masterMode) {
			case DOORS:
				edsExamTestCase = (EDSEXAMTestCase) testCasePair.getSlaveTestCase();
				break;
			case EXAM:
				edsExamTestCase = (EDSEXAMTestCase) testCasePair.getMasterTestCase();
				break;
			default:
				throw new IllegalStateException("Illegal MasterMode " + masterMode);
		}
		return edsExamTestCase;
	}

	/**
	 * Orders by the sync operation's enum order, then by full name; for two UPDATE pairs "A/x" and
	 * "A/y", "A/x" comes first.
	 */
	public static final class TestCasePairSyncOpComparator implements Comparator<TestCasePair> {

		@Override
		public int compare(TestCasePair tcp1, TestCasePair tcp2) {
			int result = tcp1.getSyncOperation().compareTo(tcp2.getSyncOperation());
			if (result == 0) {
				result = tcp1.getFullName().compareTo(tcp2.getFullName());
			}
			return result;
		}
	}

}
