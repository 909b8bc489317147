/*
 * Compares the test cases of a DOORS module with those of an EXAM package and opens the sync list
 * editor on the resulting pairs. The run method sends a request to the DOORS server, then
 * schedules a separate EXAM reader job in the same progress group. It receives DOORS test cases
 * one at a time, validating their package paths and name/ID consistency, and then waits for the
 * reader. It pairs both sides by SyncID, asks the EXAM server for DOORS-only cases when DOORS is
 * master, and adds leftover EXAM cases. Finally it assigns SyncID states and hands the pairs, plus
 * the hidden root ID path it found or generated, to the editor on the UI thread.
 */
package de.vw.exam.client.requirements.doors.jobs;

import de.vw.exam.client.requirements.doors.command.ActivateSyncListEditorUtil;
import de.vw.exam.client.requirements.doors.communication.DOORSMessages;
import de.vw.exam.client.requirements.doors.communication.DOORSServerProtocol;
import de.vw.exam.client.requirements.doors.communication.DOORSSessionFactory;
import de.vw.exam.client.requirements.doors.communication.InvalidNameException;
import de.vw.exam.client.requirements.doors.communication.InvalidPackagePathException;
import de.vw.exam.client.requirements.doors.communication.TimeoutException;
import de.vw.exam.client.requirements.doors.datamodel.EDSEXAMTestCase;
import de.vw.exam.client.requirements.doors.datamodel.EDSTestCase;
import de.vw.exam.client.requirements.doors.datamodel.MasterMode;
import de.vw.exam.client.requirements.doors.datamodel.SyncIdState;
import de.vw.exam.client.requirements.doors.datamodel.TestCasePair;
import de.vw.exam.client.requirements.doors.editor.SyncListContentProvider;
import de.vw.exam.client.requirements.doors.editor.SyncListEditor;
import de.vw.exam.client.requirements.doors.editor.SyncListEditorInput;
import de.vw.exam.client.requirements.doors.internal.DoorsSynchronzierPlugin;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.common.types.ByRef;
import de.vw.exam.shared.ws1.base.PackageTO;
import de.vw.exam.shared.ws1.basetypes.JobState;
import de.vw.exam.shared.ws1.requirements.RQAttributePairTO;
import de.vw.exam.shared.ws1.requirements.RQExamTestCaseTO;
import de.vw.exam.shared.ws1.types.CTOJobResultTO;
import de.vw.exam.shared.ws1.types.JobTO;

import java.io.InvalidObjectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * Job to compare TestCases from EXAM an DOORS.
 * Creates a jobGroup with two member jobs.
 * One for reading the EXAMTestCases.
 * One for communicating with the DOORS Server.
 * 
 *
 */
@SuppressWarnings("restriction")
public class CompareJob extends Job {

	/**
	 * Pattern to split path ids on DOORSMessages.PATH_SEPARATOR;
	 */
	private static final Pattern PATH_SPLIT_PATTERN = Pattern.compile(DOORSMessages.PATH_SEPARATOR);

	/**
	 * ID path of the hidden DOORS root.
	 */
	private String hiddenDOORSRootIDPath;

	/**
	 * Passed unchanged to every receiveTestCase call; a TimeoutException from that call aborts the
	 * whole job.
	 */
	private final int doorsServerRequestTimeout;

	/**
	 * Supplies everything the comparison reads: EXAM package, DOORS module and view, synced
	 * attribute pairs, master mode, hidden root name path and the path-correction choice.
	 */
	private final SyncListEditorInput input;

	/**
	 * Created here so it can join the progress group before scheduling; run schedules it, cancels
	 * it on DOORS errors and joins it before pairing.
	 */
	private final ReadEXAMTestCasesJob readEXAMTestCasesJob;

	/**
	 * Shared by this job and the reader job so both report into one progress display; begun in run
	 * and ended in its finally block.
	 */
	private final IProgressMonitor groupProgressMonitor;

	/**
	 * Constructor sets-up the job and job-group.
	 * 
	 * @param input
	 *            the DOORS module input containing needed data for DOORS
	 *            interaction
	 * @param doorsServerRequestTimeout
	 *            the timeout to wait for DOORS Server responses.
	 * 
	 * 
	 */
	public CompareJob(final SyncListEditorInput input,
			final int doorsServerRequestTimeout) {
		super(CompareJob.class.getSimpleName());
		this.input = input;
		this.doorsServerRequestTimeout = doorsServerRequestTimeout;
		// Job.setProgressGroup must be called before a job is scheduled, so both jobs are attached
		// here rather than in run.
		this.groupProgressMonitor = getJobManager().createProgressGroup();
		setProgressGroup(groupProgressMonitor, -1);
		this.readEXAMTestCasesJob = new ReadEXAMTestCasesJob(this.input);
		this.readEXAMTestCasesJob.setProgressGroup(this.groupProgressMonitor,
				this.readEXAMTestCasesJob.getTicks());
	}

	/**
	 * Returns CANCEL when no DOORS protocol is available or the user cancels the EXAM server
	 * lookup. Returns ERROR on a DOORS timeout, on any per-case DOORS error, or on a failed or
	 * interrupted EXAM read; otherwise OK after the editor is opened.
	 */
	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		this.groupProgressMonitor.beginTask("Comparing TestCases", IProgressMonitor.UNKNOWN);
		monitor.beginTask("Reading test cases from DOORS.", IProgressMonitor.UNKNOWN);
		PackageTO examPackage = this.input.getPackage();
		try {

			// When EXAM_SERVER is unset or equals "productive", test cases with an empty package
			// name or ID path are rejected; any other value, such as "test", skips that check.
			String server = System.getProperty("EXAM_SERVER");
			boolean checkTopLevelTestCases = server == null
					|| "productive".equals(server);

			// Retrieving TestCases from DOORS.
			DOORSServerProtocol doorsProt = DOORSSessionFactory
					.getDoorsServerProtocol();
			// Returning here leaves the reader job unscheduled; the finally block still closes
			// both monitors.
			if (doorsProt == null) {
				return Status.CANCEL_STATUS;
			}
			// first send request to DOORS Server and do other work while DOORS
			// Server
			// is running to save time.
			doorsProt.sendTestCaseDataRequest(this.input.getDOORSModule()
					.getID(),
					this.input.getDOORSView() == null ? null : this.input
							.getDOORSView().getName(),
					this.input.getSyncedAttributePairs());
			// The reader job, already in the progress group, is scheduled only after the DOORS
			// request has been sent, so EXAM reading overlaps the DOORS server's work.
			this.readEXAMTestCasesJob.schedule();
			// Reset so a second run does not keep the path from an earlier one.
			this.hiddenDOORSRootIDPath = null;
			// Out parameter that receiveTestCase fills; it is read only after the
			// end-of-transmission null arrives.
			ByRef<String> cutHiddenRootIDPath = new ByRef<>(null);
			Collection<EDSTestCase> doorsTestCases =
					new ArrayList<>();
			// Maps full-name prefixes to their IDs across all received cases, so
			// checkDuplicateDOORSPackageContents can spot siblings with the same name but
			// different IDs.
			Map<String, String> packageContents = new HashMap<>();
			// Recoverable per-case errors are counted rather than returned, so every faulty case
			// gets logged before the job fails.
			int errorSum = 0;
			int i = 1;
			// Left only by the break on a null test case, or by the returns and exceptions inside.
			while (true) {
				boolean errorOccured = false;
				monitor.subTask("Receiving TestCase " + i++ + "from DOORS");
				// Retrieving data sequential for exception catching and
				// progress control.
				EDSTestCase doorsTestCase = null;
				try {
					// may throw InvalidObjectException for incomplete TestCase
					// delivery logically judged by us, not by a technical
					// exception.
					doorsTestCase = doorsProt.receiveTestCase(
							this.doorsServerRequestTimeout, this.input, cutHiddenRootIDPath);
					
					// a null TestCase marks the end of the transmission, no error.
					if (checkTopLevelTestCases && doorsTestCase != null
							&& (doorsTestCase.getPackageNamePath().isEmpty()
							|| doorsTestCase.getPackageIDPath().isEmpty())) {
						// Thrown here so it lands in the InvalidPackagePathException handler below
						// and counts as an ordinary per-case error.
						throw new InvalidPackagePathException(doorsTestCase
								.getPackageNamePath(), doorsTestCase
								.getPackageIDPath());
					}
				} catch (InvalidNameException e) {
					if (Log.tracer(this).isError()) {
						Log.logger(this)
								.error("The name \"" + e.getName()
											+ "\" for a " + e.getType()
											+ " is invalid in EXAM.\n"
											+ InvalidNameException.SYNTAX_DEFINITION_ALLOWED
											+ (e.getSolution() == null ? "" : e.getSolution() + "\n"), e);
					}
					errorOccured = true;
				} catch (InvalidObjectException e) {
					if (Log.tracer(this).isError()) {
						Log.logger(this).error(
								"Received incomplete test case data from DOORS.", e);
					}
					errorOccured = true;
				} catch (InvalidPackagePathException e) {
					if (Log.tracer(this).isError()) {
						// Picks the message: an empty name path with a received case means the
						// case sits outside any chapter; a null ID path means cases are outside
						// the hidden root; anything else is reported as ambiguously named
						// chapters.
						if (doorsTestCase != null
								&& e.getPackageNamePath() != null
								&& e.getPackageNamePath().isEmpty()) {
							Log.logger(this)
									.error(
											new String[] {
													"DOORS TestCase \"",
													doorsTestCase.getName(),
													"\" is not located in a chapter. This is not allowed.\n",
													"Please assure all TestCases in DOORS are located below chapters.\n",
													" If you use \"DOORS hidden root path\", make sure, that no TestCases are ",
													"located directly below the hidden root path in DOORS." });
						} else if (e.getPackageIdPath() == null) {
							Log.logger(this)
									.error(
											"Not all DOORS TestCases are in the same chapter denoted by the hidden root path: \n"
													+ e.getPackageNamePath()
													+ (e.getPackageIdPath() == null ? ""
																	: "\n(" + e.getPackageIdPath() + ")."));
						} else {
							Log.logger(this)
									.error("DOORS TestCases are in ambiguously named chapters denoted by the same hidden root path \""
													+ e.getPackageNamePath()
													+ "\" is located in ambiguously named hidden DOORS root path \""
													+ this.input.getHiddenDOORSRootNamePath()
													+ "\". This is not allowed.");
						}
					}
					errorOccured = true;
				} catch (TimeoutException e) {
					if (Log.tracer(this).isError()) {
						Log.logger(this).error(
								"Timeout error retrieving data for test case.", e);
					}
					// A timeout is not counted: the reader job is cancelled and the job ends at
					// once.
					this.readEXAMTestCasesJob.cancel();
					return new Status(IStatus.ERROR,
							"de.vw.exam.client.requirements.doors",
							"Error receiving TestCase data from DOORS.", e);
				}
				if (!errorOccured) {
					// A null case with no error ends the transmission.
					if (doorsTestCase == null) {
						// last test case received, prepare to finish work.

						// correct hidden root is retrieved through cutHiddenRootIDPath out param.
						this.hiddenDOORSRootIDPath = cutHiddenRootIDPath.get();

						// no TestCases in Module, new hidden root will be
						// filled with new UUIDs for correct DOORS import in
						// next run.
						if (this.input.getHiddenDOORSRootNamePath().length() > 0
								&& this.hiddenDOORSRootIDPath == null) {
							String hdnp = this.input.getHiddenDOORSRootNamePath();
							if (!hdnp.endsWith(DOORSMessages.PATH_SEPARATOR)) {
								hdnp = hdnp + DOORSMessages.PATH_SEPARATOR;
							}
							int pos = 0, levels = 0;
							// Counts non-overlapping separator occurrences by stepping past each
							// match by the separator's length.
							while ((pos = hdnp.indexOf(
									DOORSMessages.PATH_SEPARATOR, pos)) >= 0) {
								++levels;
								pos += DOORSMessages.PATH_SEPARATOR.length();
							}
							this.hiddenDOORSRootIDPath = UUID.randomUUID().toString().toLowerCase();
							for (int j = 1; j < levels; ++j) {
								this.hiddenDOORSRootIDPath = this.hiddenDOORSRootIDPath + DOORSMessages.PATH_SEPARATOR + UUID.randomUUID().toString().toLowerCase();
							}
							if (Log.tracer(this).isWarning()) {
								Log.logger(this)
										.warn("No Test Cases found in DOORS Module.\nAssigning new IDs to DOORS packages contained in hidden DOORS root name path \"" + this.input.getHiddenDOORSRootNamePath()
														+ "\", when syncronizing next time. "
														+ "If these packages exist unter other syncIDs "
														+ " you will have to remove them manually.");
							}
						}
						break;
					} else {
						try {
							// A failed consistency check counts as an error and keeps the case out
							// of the comparison. Entries already added to packageContents for its
							// leading components stay in the map.
							checkDuplicateDOORSPackageContents(doorsTestCase,
									packageContents);
						} catch (RuntimeException e) {
							if (Log.tracer(this).isError()) {
								Log.logger(this).error(
										"Error checking for duplicate DOORS chapter contents.",
										e);
							}
							errorOccured = true;
						}
						if (!errorOccured) {
							doorsTestCases.add(doorsTestCase);
						}
					}
				}
				if (errorOccured) {
					errorSum++;
				}
			}
			// Any counted error fails the whole comparison; no partial result is shown.
			if (errorSum > 0) {
				this.readEXAMTestCasesJob.cancel();
				return new Status(IStatus.ERROR,
						"de.vw.exam.client.requirements.doors",
						errorSum + " errors reading TestCases from DOORS. See error log for details.");
			}
			try {
				// Waits for the EXAM reader that has been running in parallel with the DOORS
				// transfer.
				this.readEXAMTestCasesJob.join();
			} catch (InterruptedException e) {
				return new Status(IStatus.ERROR,
						"de.vw.exam.client.requirements.doors", this.readEXAMTestCasesJob.getName() + "-job interrupted", e);
			}
			// Only ERROR severity aborts; any other result continues with whatever test cases the
			// reader collected.
			if (this.readEXAMTestCasesJob.getResult().getSeverity() == IStatus.ERROR) {
				return new Status(IStatus.ERROR,
						"de.vw.exam.client.requirements.doors",
						"Error retrieving test case data from EXAM.",
						this.readEXAMTestCasesJob.getResult().getException());
			}

			// Pair DOORS TestCases with EXAM TestCases by SyncID.
			Map<String, EDSEXAMTestCase> examTestCases =
					this.readEXAMTestCasesJob.getExamTestCases();
			Collection<TestCasePair> testCasePairs =
					new ArrayList<>(Math.max(doorsTestCases.size(),
									examTestCases.size()));
			List<EDSTestCase> missingTestCases = new ArrayList<>();
			for (EDSTestCase doorsTestCase : doorsTestCases) {
				EDSTestCase examTestCase = examTestCases
						.remove(doorsTestCase.getSyncID());
				// With DOORS as master, an unmatched DOORS case is deferred for a server-wide
				// lookup by SyncID. In EXAM master mode it is paired at once with a null EXAM
				// side.
				if ((examTestCase == null) 
					&& (this.input.getMasterMode() == MasterMode.DOORS)) {
					missingTestCases.add(doorsTestCase);
				} else {
					this.addTestCasePair(testCasePairs, doorsTestCase,
							examTestCase);
				}
			}
			
			try {
			
				List<String> missingSyncIds = new ArrayList<>();
				for (EDSTestCase missingTC : missingTestCases) {
					missingSyncIds.add(missingTC.getSyncID());
				}
				
				// The lookup uses the same synced attributes that the reader job used.
				List<RQAttributePairTO> attributePairs = ReadEXAMTestCasesJob.buildRQAttributePair(this.input.getSyncedAttributePairs());
				
				// The server runs the lookup as an asynchronous job; its progress is polled once
				// per second until FINISHED.
				int jobID = ExamServerRepo.INSTANCE.srv().requirements()
						.readTestCasesByUuid(this.input.getPackage().getId(), missingSyncIds, attributePairs);
				CTOJobResultTO result = null;
				for (JobTO job = ExamServerRepo.INSTANCE.srv().job().getProgress(jobID); job.getState() != JobState.FINISHED; job = ExamServerRepo.INSTANCE.srv().job().getProgress(jobID)) {
					// User cancellation also cancels the server job.
					if (monitor.isCanceled()) {
						ExamServerRepo.INSTANCE.srv().job().cancel(jobID);
						return Status.CANCEL_STATUS;
					}
					try {
					    Thread.sleep(1000);
					} catch(InterruptedException e) {
						// An interrupted sleep is only printed, and polling continues.
						e.printStackTrace();
					}					
				}
				
				result = (CTOJobResultTO) ExamServerRepo.INSTANCE.srv().job().getResult(jobID);
				List<? extends EObject> jobResults = result.getJobResults();
				// The job results are cast to EXAM test case transfer objects without an element
				// check.
				List<RQExamTestCaseTO> missingExamTestCases = (List<RQExamTestCaseTO>) jobResults;
				
				// A fresh reader instance is used only to convert the transfer objects into a map
				// keyed by SyncID; the scheduled reader's map is left untouched.
				ReadEXAMTestCasesJob readEXAMTestCasesJob = new ReadEXAMTestCasesJob(this.input);
				HashMap<String, EDSEXAMTestCase> foundExamTestCases = readEXAMTestCasesJob.fillExamTestCases(missingExamTestCases);
				
				for(EDSTestCase foundTC : missingTestCases){
					// A SyncID not found on the server gives a null EXAM side, which marks the
					// pair as DOORS-only.
					EDSEXAMTestCase testCase = foundExamTestCases.get(foundTC.getSyncID());
					this.addTestCasePair(testCasePairs, foundTC, testCase);
				}
				
			} catch (RemoteException | ExamException e1) {
				// On a server failure the deferred DOORS cases are not paired, so they do not
				// appear in the editor.
				Log.logger(this).error("Error while looking for TestCases by SyncID in EXAM. TestCases could not be found in the synchronization package. "+e1.getMessage(), e1);
			}
		
			// EXAM cases left unmatched get a null DOORS side.
			for (EDSEXAMTestCase examOrphanTestCase : examTestCases.values()) {
				this.addTestCasePair(testCasePairs, null,
						examOrphanTestCase);
			}
			updateTestCasePairs(testCasePairs, this.input.getCorrectPaths() == DOORSMessages.CorrectPath.YES);
			// make shure we get a display in this currently non ui thread.
			Display display = Display.getCurrent();
			if (display == null) {
				display = Display.getDefault();
			}
			// syncExec blocks until the editor is open, so OK is returned only after that step.
			display.syncExec(() -> {
				SyncListEditor newEditor = null;
				IWorkbenchPage activePage = RCPTools.getActivePage();
				if (activePage != null) {
					try {
						newEditor = (SyncListEditor) activePage.openEditor(
								this.input, "editor.doors.nonRestricted");
						// Registered as the current editor before the content provider is set.
						ActivateSyncListEditorUtil.setCurrentSyncListEditor(newEditor);
						SyncListContentProvider provider = new SyncListContentProvider(
								testCasePairs.toArray(new TestCasePair[testCasePairs
										.size()]), this.hiddenDOORSRootIDPath);
						newEditor.setContentProvider(provider);

					} catch (PartInitException e) {
						String message = "Error initializing EXAM DOORS synchronizer editor.";
						if (Log.tracer(this).isError()) {
							Log.logger(this).error(message, e);
						}
						DoorsSynchronzierPlugin.showExceptionErrorDialog(
								"DOORS Communication Error", message, e);
					}
				} else {
					// An exception thrown inside the runnable is rethrown by syncExec and ends up
					// in the RuntimeException handler below.
					throw new RuntimeException("Error comparing TestCases. No active WorkbenchPage.");
				}				
			});
			return Status.OK_STATUS;
		} catch (RuntimeException e) {
			// Turns unexpected runtime failures into an ERROR status that names the EXAM package
			// and the DOORS view, with the standard view named when no view is set.
			return new Status(IStatus.ERROR,
					"de.vw.exam.client.requirements.doors",
					"Error comparing TestCases for EXAM Package '" + examPackage.getName().getDisplayText() + "' and DOORS view '" + (this.input.getDOORSView() == null ? "Standard View" : this.input.getDOORSView().getName()) + "' of module ''. Please see the log for details.", e);
		} catch (Error e) {
			// more serious ! (may be Out of Memory)
			return new Status(IStatus.ERROR,
					"de.vw.exam.client.requirements.doors",
					"Internal error comparing TestCases for EXAM Package '" + examPackage.getName().getDisplayText() + "' and DOORS view '" + (this.input.getDOORSView() == null ? "Standard View" : this.input.getDOORSView().getName()) + "' of module ''. Please see the log for details.", e);
		} finally {
			// Runs on every exit path, including the early CANCEL and ERROR returns, so neither
			// progress display stays open.
			monitor.done();
			this.groupProgressMonitor.done();
		}
	}

	/**
	 * Updates status of TestCasePairs
	 */
	private void updateTestCasePairs(Collection<TestCasePair> testCasePairs, boolean correctPath ) {
		// Duplicate-creation marking applies only with DOORS as master. updateSyncIdState runs
		// after it because it reads the flags set there.
		if (!testCasePairs.isEmpty() && input.getMasterMode() == MasterMode.DOORS) {
			updateCreatesDupSyncIds(testCasePairs);
		}
		updateSyncIdState(testCasePairs, correctPath);

	}

	/**
	 * Updates SyncIdState of TestCases to mark potentially unique TestCases.
	 */
	private static void updateCreatesDupSyncIds(Collection<TestCasePair> testCasePairs) {
		// Collects the EXAM package ID components of every full pair whose EXAM case is flagged,
		// or whose first package ID differs from the DOORS one. Example: EXAM path "a/b" against
		// DOORS "c/b" adds a and b.
		Set<String> pkgSyncIds = new HashSet<>();
		for (TestCasePair tcPair : testCasePairs) {
			if (tcPair.getSlaveTestCase() != null && tcPair.getMasterTestCase() != null) {
				EDSTestCase examTestCase = tcPair.getSlaveTestCase();
				// Unlike the duplicate-content check, these paths are split on a literal slash.
				String[] examIdPath = examTestCase.getPackageIDPath().split("\\/");
				EDSTestCase remoteTestCase = tcPair.getMasterTestCase();
				String[] remoteIdPath = remoteTestCase.getPackageIDPath().split("\\/");
				
				if (examTestCase.isCreateDuplicateSyncIds() || !examIdPath[0].equals(remoteIdPath[0])) {
					pkgSyncIds.addAll(Arrays.asList(examIdPath));
				}
			}
		}
		if (pkgSyncIds.isEmpty()) {
			return;
		}
		
		for (TestCasePair tcPair : testCasePairs) {
			// Only pairs planned for creation are checked; their DOORS-side case is flagged when
			// any of its package IDs was collected above.
			if (tcPair.getSyncOperation() != DOORSMessages.SyncOp.CREATE) {
				continue;
			}
			String[] remotePkgIdPath = tcPair.getMasterTestCase().getPackageIDPath().split("\\/");
			for (String element : remotePkgIdPath) {
				if (pkgSyncIds.contains(element)) {
					tcPair.getMasterTestCase().setCreateDuplicateSyncIds(true);
				}
			}
		}		
	}

	/**
	 * Updates SyncIdState of TestCases to mark unique ones.
	 * Requires, that updateCreatesDupSyncIds was run before.
	 * 
	 */
	private void updateSyncIdState(Collection<TestCasePair> testCasePairs, boolean correctPath ) {
		for (TestCasePair tcPair : testCasePairs) {
			EDSTestCase testCase = null;
			// Either way the EXAM-side case is examined when present, with the DOORS-side case as
			// the fallback.
			if (MasterMode.DOORS == input.getMasterMode()) {
				if (tcPair.getSlaveTestCase() != null) {
					testCase = tcPair.getSlaveTestCase();
				} else {
					testCase = tcPair.getMasterTestCase();
				}
			} else {
				if (tcPair.getMasterTestCase() != null) {
					testCase = tcPair.getMasterTestCase();
				} else {
					testCase = tcPair.getSlaveTestCase();
				}
			}
			// An EXAM case that already holds duplicate SyncIDs wins and disables syncing.
			// CREATE_DUPLICATE needs the flag, DOORS as master and path correction together; every
			// other pair is UNIQUE.
			if (testCase instanceof EDSEXAMTestCase && ((EDSEXAMTestCase) testCase).isContainDuplicateSyncIds()) {
				tcPair.setSyncIdState(SyncIdState.DUPLICATE);
				tcPair.setSyncOperation(DOORSMessages.SyncOp.DO_NOTHING);
			} else if (testCase.isCreateDuplicateSyncIds() && MasterMode.DOORS == input.getMasterMode() && correctPath) {
				tcPair.setSyncIdState(SyncIdState.CREATE_DUPLICATE);				
			} else {
				tcPair.setSyncIdState(SyncIdState.UNIQUE);
			}
		}
	}

	/**
	 * @return the hidden rot ID path of the hidden DOORS root, found in the
	 *         DOORS test cases.
	 */
	public String getHiddenDOORSRootIDPath() {
		// Null before run has received the last DOORS case, and stays null when no hidden root was
		// found or configured.
		return this.hiddenDOORSRootIDPath;
	}

	/**
	 * Checks that a DOORS chapter contents have consistent IDs for similarly
	 * named contained chapters and TestCases. Throws a RuntimeException if this
	 * condition is not satisfied.
	 * 
	 * @param tc
	 *            TestCase to extend package documentation with.
	 * @param packageContents
	 *            the already documented DOORS package contents.
	 */
	private static void checkDuplicateDOORSPackageContents(EDSTestCase tc,
			Map<String, String> packageContents) {
		// Walks the full name and the ID path together, one separator-delimited component at a
		// time, so the name path and the ID path must have the same number of components.
		final String tcfn = tc.getFullName();
		// string of path ID of the element in the DOORS package hierarchy.
		final String tcIDPath = (tc.getPackageIDPath().length() == 0 ? "" 
									: tc.getPackageIDPath() + DOORSMessages.PATH_SEPARATOR)
									+ tc.getSyncID();

		// The ID path is the package ID path plus the SyncID, or the SyncID alone when the package
		// path is empty.
		String[] componentIDs = PATH_SPLIT_PATTERN.split(tcIDPath);
		// sep after root ("/root").
		int lastPkgPathSepPos = 0;
		for (int i = 0; i < componentIDs.length; ++i) {
			// Starting at 0 assumes the full name begins with a separator before the root, so each
			// search starts one character past the previous separator.
			int nextPkgPathSepPos = tcfn.indexOf(DOORSMessages.PATH_SEPARATOR,
					lastPkgPathSepPos + 1);
			// An extra separator in the name at this point means the name has more components than
			// the ID path.
			if (i == componentIDs.length - 1) {
				// the last ID component must also be the last component of
				// the name path.
				if (nextPkgPathSepPos >= 0) {
					throw new RuntimeException(
							"Object path \"" + tcfn + "\" from DOORS is invalid at position "
									+ nextPkgPathSepPos + ". Check if the names in the path are all valid. May be one of them contains a '" + DOORSMessages.PATH_SEPARATOR + "'.");
				}
				// the last component ends at the end of the full name.
				nextPkgPathSepPos = tcfn.length();
			}
			// Watch out for parts as "" in path.
			if (nextPkgPathSepPos - lastPkgPathSepPos < 2) {
				throw new RuntimeException(
						"Object path \"" + tcfn + "\" from DOORS is invalid at position "
								+ lastPkgPathSepPos + ". Check if the names in the path are all valid. May be one of them is empty.");
			}
			// The key is the name prefix up to this component. Example: "/A/T" stored with IDs x
			// and t1 makes a later "/A/T" with t2 fail, naming T and both IDs.
			String componentFullPkgPath = tcfn.substring(0, nextPkgPathSepPos);
			String componentID = packageContents.get(componentFullPkgPath);
			if (componentID == null) {
				packageContents.put(componentFullPkgPath, componentIDs[i]);
			} else if (!componentID.equals(componentIDs[i])) {
				throw new RuntimeException(
						"Object at path \""
								+ tcfn.substring(0, lastPkgPathSepPos)
								+ "\" in DOORS Module contains multiple child objects named \""
								+ tcfn.substring(lastPkgPathSepPos + 1, nextPkgPathSepPos)
								+ "\" (Sync IDs: " + componentID + ", " + componentIDs[i] + ").");
			}
			// The next component starts at this separator.
			lastPkgPathSepPos = nextPkgPathSepPos;
		}
	}

	/**
	 * Internal helper method to add crated TestCasePair to collection
	 * considering the masterMode.
	 */
	private void addTestCasePair(
			Collection<TestCasePair> testCasePairs,
			EDSTestCase doorsTestCase, EDSTestCase examTestCase) {
		EDSTestCase masterTestCase = null, slaveTestCase = null;
		
		// The master side follows the master mode; an unhandled mode leaves both sides null.
		switch (this.input.getMasterMode()) {
		case DOORS:
			masterTestCase = doorsTestCase;
			slaveTestCase = examTestCase;
			break;
		case EXAM:
			masterTestCase = examTestCase;
			slaveTestCase = doorsTestCase;
			break;
		default:
			break;
		}
		testCasePairs.add(new TestCasePair(masterTestCase, slaveTestCase));
	}
}
