/*
 * Bundles the two roots of one synchronization as Eclipse editor input: an exam PackageTO and a
 * DOORSTreeItem that is either a module or a view. It also holds the sync direction and the
 * options read from the plugin preference store. The constructor does all the work: two remote
 * calls resolve the package's display full name and UUID full name, then preferences set path
 * correction, legacy test case creation, the hidden root path and the attribute pairs for the
 * chosen master mode. Every field is fixed at construction, so later preference changes do not
 * alter an existing input. equals compares these settings, and Eclipse uses it to match an already
 * open editor.
 */
package de.vw.exam.client.requirements.doors.editor;

import de.vw.exam.client.requirements.doors.communication.DOORSMessages;
import de.vw.exam.client.requirements.doors.datamodel.DOORSTreeItem;
import de.vw.exam.client.requirements.doors.datamodel.MasterMode;
import de.vw.exam.client.requirements.doors.internal.DoorsSynchronzierPlugin;
import de.vw.exam.client.requirements.doors.preferences.DoorsPreferenceConstants;
import de.vw.exam.client.requirements.doors.preferences.SyncedAttributePair;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.utilities.util.image.ImageConstants;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.ws1.base.PackageTO;
import de.vw.exam.shared.ws1.types.FullnameTO;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class SyncListEditorInput implements IEditorInput {

	private final DOORSTreeItem doorsRoot;
	private final PackageTO examRoot;
	private final MasterMode masterMode;
	/**
	 * NO when the IGNORE_TESTCASE_PATH preference is true, YES otherwise.
	 */
	private final DOORSMessages.CorrectPath correctPath;
	private final boolean createLeagcyTestCases;
	/**
	 * One entry per line of the preference text for the current master mode; an empty array when
	 * that text is blank.
	 */
	private final SyncedAttributePair[] syncedAttributePairs;
	/**
	 * Never null: a null preference string is stored as "".
	 */
	private final String hiddenDOORSRootNamePath;

	/**
	 * Slash-separated display name of the exam root, or "" when the remote lookup failed.
	 */
	private String examRootFullName;
	/**
	 * Read only by the deprecated getter; stays "" when the remote call throws.
	 */
	private String examRootPackageUUIDFullName;

	/**
	 * examPackage must be non-null because its id is read immediately. doorsRoot is not checked
	 * here, but getName, the tooltip and equals all dereference it.
	 */
	public SyncListEditorInput(final PackageTO examPackage, final DOORSTreeItem doorsRoot,
			final MasterMode masterMode) {

		this.examRoot = examPackage;
		this.doorsRoot = doorsRoot;
		this.examRootFullName = getFullName(examPackage);
		// Both lookups go to the server during construction; their failures are logged and leave
		// empty strings, so the constructor does not throw on server errors.
		this.examRootPackageUUIDFullName = getUUIDFullName(examPackage.getId());
		this.masterMode = masterMode;

		final IPreferenceStore pluginPreferences = DoorsSynchronzierPlugin.getDefault().getPreferenceStore();

		if (pluginPreferences.getBoolean(DoorsPreferenceConstants.IGNORE_TESTCASE_PATH))
			this.correctPath = DOORSMessages.CorrectPath.NO;
		else
			this.correctPath = DOORSMessages.CorrectPath.YES;

		this.createLeagcyTestCases = pluginPreferences
				.getBoolean(DoorsPreferenceConstants.CREATE_LEGACY_TESTCASES);

		final String hiddenDOORSRootPath = pluginPreferences.getString(DoorsPreferenceConstants.DOORS_HIDDEN_ROOT_PATH);
		if (hiddenDOORSRootPath == null)
			this.hiddenDOORSRootNamePath = "";
		else
			this.hiddenDOORSRootNamePath = hiddenDOORSRootPath;

		String attrsstr = "";
		// masterMode must be non-null, since a switch on null throws NullPointerException. Any
		// mode other than DOORS or EXAM leaves attrsstr empty and so yields no attribute pairs.
		switch (this.masterMode) {
		case DOORS:
			attrsstr = pluginPreferences.getString(DoorsPreferenceConstants.DOORS_MASTER_ATTRIBUTES_TO_SYNC);
			break;
		case EXAM:
			attrsstr = pluginPreferences.getString(DoorsPreferenceConstants.EXAM_MASTER_ATTRIBUTES_TO_SYNC);
			break;
		default:
			break;
		}

		// "".split yields [""], which is why attrs[0] is checked for blankness. Trailing empty
		// strings are dropped, so "a\nb\n" gives two trimmed entries, "a" and "b".
		final String[] attrs = attrsstr.split("\n");
		if (attrs.length > 0 && attrs[0].trim().length() > 0) {
			this.syncedAttributePairs = new SyncedAttributePair[attrs.length];
			for (int i = 0; i < attrs.length; i++)
				this.syncedAttributePairs[i] = SyncedAttributePair.deserialize(attrs[i].trim());
		} else
			this.syncedAttributePairs = new SyncedAttributePair[0];
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return ImageHelper.getImageDescriptor(ImageConstants.DOORS_VIEW);
	}

	@Override
	public String getName() {
		// The arrow points from master to slave. The module name is used even when the root is a
		// view.
		switch (this.getMasterMode()) {
		case DOORS:
			return this.getDOORSModule().getName() + " -> " + this.examRoot.getName().getDisplayText();
		case EXAM:
			return this.examRoot.getName().getDisplayText() + " -> " + this.getDOORSModule().getName();
		}

		throw new RuntimeException("Internal Error. Unknown MasterMode");
	}

	@Override
	public IPersistableElement getPersistable() {
		// With no persistable element the editor is not restored after a workbench restart.
		return null;
	}

	@Override
	public String getToolTipText() {

		// Two lines, master first. On the DOORS side the view's full name is shown when the root
		// is a view, otherwise the module's.
		switch (this.getMasterMode()) {
		case DOORS:
			return "Master: (" + this.getMasterMode().toString() + ") "
					+ (getDOORSView() == null ? this.getDOORSModule().getFullName() : getDOORSView().getFullName())
					+ "\nSlave: (" + this.getMasterMode().getOpposite().toString() + ") " + this.examRootFullName;

		case EXAM:
			return "Master: (" + this.getMasterMode().toString() + ") " + this.examRootFullName + "\nSlave: ("
					+ this.getMasterMode().getOpposite().toString() + ") "
					+ (getDOORSView() == null ? this.getDOORSModule().getFullName() : getDOORSView().getFullName());
		}

		throw new RuntimeException("Internal Error. Unknown MasterMode");
	}

	@Override
	public Object getAdapter(final Class adapter) {
		return null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 31-based hash over the configuration fields; 1231 and 1237 are the values
		// Boolean.hashCode uses for true and false.
		result = prime * result + this.correctPath.hashCode();
		result = prime * result + (this.createLeagcyTestCases ? 1231 : 1237);
		final String fullName = this.doorsRoot.getFullName();
		result = prime * result + (fullName == null ? 0 : fullName.hashCode());
		result = prime * result + this.doorsRoot.hashCode();
		result = prime * result + this.examRoot.hashCode();
		result = prime * result + this.hiddenDOORSRootNamePath.hashCode();
		result = prime * result + this.masterMode.hashCode();
		result = prime * result + Arrays.hashCode(this.syncedAttributePairs);
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (obj.getClass() != this.getClass()) {
			return false;
		}

		final SyncListEditorInput inputToCompare = (SyncListEditorInput) obj;

		// DOORS roots are compared by full name rather than by object, so two tree items for the
		// same path count as equal. Attribute pairs must match element by element in the same
		// order.
		if (this.doorsRoot.getFullName().equals(inputToCompare.doorsRoot.getFullName())
				&& this.examRoot.equals(inputToCompare.examRoot)
				&& this.correctPath == inputToCompare.correctPath
				&& this.createLeagcyTestCases == inputToCompare.createLeagcyTestCases
				&& this.hiddenDOORSRootNamePath.equals(inputToCompare.hiddenDOORSRootNamePath)
				&& this.masterMode == inputToCompare.masterMode
				&& Arrays.equals(this.syncedAttributePairs, inputToCompare.syncedAttributePairs))
			return true;

		return false;
	}

	public PackageTO getPackage() {
		return this.examRoot;
	}

	public String getExamRootFullName() {
		return this.examRootFullName;
	}

	@Deprecated
	public String getExamRootUUIDFullName() {
		return this.examRootPackageUUIDFullName;
	}

	public DOORSTreeItem getDOORSView() {
		// null when the root is a module.
		return this.doorsRoot.getType() == DOORSMessages.ItemType.View ? this.doorsRoot : null;
	}

	public DOORSTreeItem getDOORSModule() {
		// For a view, the owning module is taken as the tree parent.
		return this.doorsRoot.getType() == DOORSMessages.ItemType.View ? this.doorsRoot.getParent() : this.doorsRoot;
	}

	public MasterMode getMasterMode() {
		return this.masterMode;
	}

	public DOORSMessages.CorrectPath getCorrectPaths() {
		return correctPath;
	}

	public boolean isCreateLeagcyTestCases() {
		return this.createLeagcyTestCases;
	}

	public SyncedAttributePair[] getSyncedAttributePairs() {
		// Returns the internal array itself, so a caller that modifies it changes this input's
		// hash and equality.
		return this.syncedAttributePairs;
	}

	public String getHiddenDOORSRootNamePath() {
		return this.hiddenDOORSRootNamePath;
	}

	private static String getFullName(PackageTO examPackage) {

		FullnameTO fullname = null;
		try {
			fullname = ExamServerRepo.INSTANCE.srv().modeler().getFullname(examPackage);
		} catch (RemoteException e) {
			Log.logger(SyncListEditorInput.class).error(e, "Error while getting the  FullName of the root package of the synchronization",
					e.getMessage());
			e.printStackTrace();
		} catch (ExamException e) {
			Log.logger(SyncListEditorInput.class).error(e, "Error while getting the  FullName of the root package of the synchronization",
					e.getMessage());
			e.printStackTrace();
		}

		if (fullname == null)
			return "";

		// Quoting is needed because replaceAll takes a regex, where a bare "." matches any
		// character; "A.B.C" becomes "A/B/C".
		return fullname.getDisplayText().replaceAll(Pattern.quote("."), Matcher.quoteReplacement("/"));
	}

		private static String getUUIDFullName(String id) {
			String uuidPath = "";
	
			try{
				uuidPath = ExamServerRepo.INSTANCE.srv().requirements().getSyncPackageUUIDFullName(id);
					
			}catch(RemoteException e){
				Log.logger(SyncListEditorInput.class).error(e, "Error while getting the UUID FullName of the root package of the synchronization", e.getMessage());
				e.printStackTrace();
			}catch(ExamException e){
				Log.logger(SyncListEditorInput.class).error(e, "Error while getting the UUID FullName of the root package of the synchronization", e.getMessage());
				e.printStackTrace();
			}
			return uuidPath;
		}
}
