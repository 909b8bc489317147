package de.vw.exam.client.requirements.doors.datamodel;

import de.vw.exam.client.common.ui.EnumPresentation;
import de.vw.exam.client.requirements.doors.communication.DOORSMessages;
import de.vw.exam.client.requirements.doors.communication.InvalidNameException;
import de.vw.exam.client.requirements.doors.communication.InvalidPackagePathException;
import de.vw.exam.client.requirements.doors.editor.SyncListEditorInput;
import de.vw.exam.client.requirements.doors.internal.DoorsSynchronzierPlugin;
import de.vw.exam.client.requirements.doors.internal.DoorsUtil;
import de.vw.exam.client.requirements.doors.preferences.DoorsPreferenceConstants;
import de.vw.exam.client.requirements.doors.preferences.SyncedAttributePair;
import de.vw.exam.client.utilities.util.util.TextUtil;
import de.vw.exam.shared.common.python.PythonUtil;
import de.vw.exam.shared.common.types.ByRef;
import de.vw.exam.shared.ws1.basetypes.TestCaseState;

import java.io.InvalidObjectException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A test case as read from or written to one side of the DOORS/EXAM sync. Attribute names are
 * looked up per side, so getSourceSystem decides which column of each synced attribute pair this
 * instance uses.
 */
public abstract class EDSTestCase {

	abstract public MasterMode getSourceSystem();

	public static final char DISCRIMINATOR_CHAR = 't';

	/**
	 * <p>
	 * the sync ID of this test case. can be loaded from either DOORS or EXAM.
	 * </p>
	 * <p>
	 * a sync ID identifies a test case in EXAM and DOORS. The purpose of a sync
	 * ID is to synchronize a test case with a partner test case in the
	 * respective opposite system.
	 * </p>
	 */
	private String syncID;

	/**
	 * <p>
	 * The test case name.
	 * </p>
	 */
	private String name;

	/**
	 * <p>
	 * The Test Case State set in the respective system.
	 * </p>
	 */
	private TestCaseState testCaseState;

	/**
	 * <p>
	 * The comment in the Test Case State set in the respective system.
	 * </p>
	 */
	private String testCaseStateComment;

	/**
	 * <p>
	 * The functional requirement belonging to the respective system.
	 * </p>
	 */
	private String functionalRequirement;

	/**
	 * <p>
	 * The test case package path. Package names are separated by
	 * {@link DOORSMessages#PATH_SEPARATOR}.
	 * </p>
	 */
	private String packageNamePath;

	/**
	 * <p>
	 * The test case index package path is the respective path in tokens of the
	 * index number.
	 * </p>
	 * 
	 */
	private String packageIDPath;

	/**
	 * <p>
	 * holds the attributes the test case is assigned to
	 * </p>
	 * <p>
	 * maps attribute names to {@link EDSAttributeValue}s
	 * </p>
	 * 
	 */
	private final Map<String, EDSAttributeValue> attributes = new HashMap<String, EDSAttributeValue>();

	/**
	 * <p>
	 * the editor input of the sync list editor
	 * </p>
	 */
	private final SyncListEditorInput syncListEditorInput;

	/**
	 * <p>the last change date of the EDSTestCase</p>
	 */
	private String lastChangeDate;

	/**
	 * <p>
	 * true if duplicate sync IDs are created.
	 * </p>
	 */
	private boolean createDuplicateSyncIds;

	/**
	 * Both package paths are mapped from null to "", since getFullName and writeToString call
	 * length() on them.
	 */
	public EDSTestCase(final String syncID, final String name,
			final TestCaseState testCaseState,
			final String testCaseStateComment,
			final String functionalRequirement, final String packageNamePath,
			final String packageIDPath, final String lastChangeDate,
			final boolean createDuplicateSyncIds,
			final SyncListEditorInput syncListEditorInput) {
		this(syncListEditorInput);
		this.syncID = syncID;
		this.name = name;
		this.testCaseState = testCaseState;
		this.testCaseStateComment = testCaseStateComment;
		this.functionalRequirement = functionalRequirement;
		this.setPackageNamePath(packageNamePath);

		// An empty state comment is held as null, the same way readFromString treats an empty
		// comment token.
		if (testCaseStateComment != null && testCaseStateComment.length() == 0) {
			this.testCaseStateComment = null;
		}

		this.setPackageIDPath(packageIDPath);
		this.lastChangeDate = lastChangeDate;
		this.createDuplicateSyncIds = createDuplicateSyncIds;
	}

	public EDSTestCase(SyncListEditorInput syncListEditorInput) {
		super();
		this.syncListEditorInput = syncListEditorInput;
	}

	public SyncListEditorInput getSyncListEditorInput() {
		return syncListEditorInput;
	}

	public String getSyncID() {
		return syncID;
	}

	public String getName() {
		return name;
	}

	public TestCaseState getTestCaseState() {
		return testCaseState;
	}

	public String getTestCaseStateComment() {
		return testCaseStateComment;
	}

	/**
	 * A missing requirement reads as "", so callers never get null here.
	 */
	public String getfunctionalRequirement() {
		if (this.functionalRequirement == null) {
			return "";
		} else {
			return this.functionalRequirement;
		}
	}

	public String getSortedFunctionalRequirement() {
		if (this.functionalRequirement == null) {
			return "";
		} else {
			// Carriage returns are dropped and lines are sorted case-insensitively, so comparison
			// ignores line order and line endings. For example, "b\r\nA" becomes "A\nb". split
			// also drops trailing empty lines.
			String text = functionalRequirement.replace("\r", "");

			String[] lines = text.split("\n");
			Arrays.sort(lines, String.CASE_INSENSITIVE_ORDER);

			text = "";
			for (int i = 0; i < lines.length; i++) {
				if (i != 0) {
					text += "\n";
				}
				text += lines[i];
			}
			return text;
		}
	}

	public String getPackageNamePath() {
		return packageNamePath;
	}


	/**
	 * Null becomes "", so path checks and prefix tests never see null.
	 */
	private void setPackageNamePath(String packageNamePath) {
		this.packageNamePath = packageNamePath == null ? "" : packageNamePath;
	}


	public String getPackageIDPath() {
		return this.packageIDPath;
	}


	
	private void setPackageIDPath(String packageIDPath) {
		this.packageIDPath = packageIDPath == null ? "" : packageIDPath;
	}


	public String getLastChangeDate() {
		return this.lastChangeDate;
	}

	/**
	 * With an empty package path the result is the bare name. Otherwise it is the path, the
	 * separator, then the name.
	 */
	public String getFullName() {
		return (getPackageNamePath().length() == 0 ? "" : getPackageNamePath()
				+ DOORSMessages.PATH_SEPARATOR) + getName();
	}

	public boolean isCreateDuplicateSyncIds() {
		return createDuplicateSyncIds;
	}


	public void setCreateDuplicateSyncIds(boolean createDuplicateSyncIds) {
		this.createDuplicateSyncIds = createDuplicateSyncIds;
	}


	/**
	 * <p>
	 * returns the {@link EDSAttributeValue} belonging to the attribute with the
	 * given <i>attrName</i>.
	 * </p>
	 * 
	 * @param attrName
	 *            name of the attribute.
	 * 
	 * @return the {@link EDSAttributeValue} or <code>null</code> if it does not
	 *         exist.
	 */
	public EDSAttributeValue getAttribute(final String attrName) {
		return attributes.get(attrName);
	}

	/**
	 * <p>
	 * returns all {@link EDSAttributeValue}s that are attributed to this
	 * EDSTestCase.
	 * </p>
	 * 
	 * @return all Values as a {@link Collection} of {@link EDSAttributeValue}
	 *         s.
	 */
	public Collection<EDSAttributeValue> getAttributes() {
		return attributes.values();
	}

	/**
	 * <p>
	 * adds the {@link EDSAttributeValue} <i>attrVal</i> as attribute with the
	 * name <i>attrName</i>. any preexisting attribute will be overwritten.
	 * </p>
	 * 
	 * @param attrName
	 *            The name of the attribute to write the new value to
	 * @param attrVal
	 *            The new value as an EDSAttributeValue
	 */
	public EDSAttributeValue addAttribute(final String attrName,
			final EDSAttributeValue attrVal) {
		// Returns the value that was replaced, or null if the name was new.
		return attributes.put(attrName, attrVal);
	}

	/**
	 * <p>
	 * converts the contents of this test case (sync ID, test case name) into a
	 * string representation according to the dump file specification.
	 * </p>
	 * 
	 * @param tcs
	 *            the test case state to write
	 * @param tcStateComment
	 *            the test case state comment to write
	 * @param hiddenRootNamePath
	 *            the name of the hidden root chapter path. Use
	 *            <code>null</code> to indicate that there is no such entry.
	 * @param hiddenRootIDPath
	 *            the sequence of IDs of the hidden root chapter path. Use
	 *            <code>null</code> to indicate that there is no such entry.
	 * 
	 * @return the string representaion of this test case in EDS format
	 */
	public String writeToString(final TestCaseState tcs,
			final String tcStateComment, final String hiddenRootNamePath,
			final String hiddenRootIDPath) {
		// Null arguments are written as empty fields. A non-empty hidden root path gets a trailing
		// separator so the package path can follow it directly.
		String tcsComment = tcStateComment;
		String hrNamePath = hiddenRootNamePath;
		String hrIDPath = hiddenRootIDPath;

		if (tcsComment == null) {
			tcsComment = "";
		}

		if (hrNamePath == null) {
			hrNamePath = "";
		} else {
			if (!hrNamePath.endsWith(DOORSMessages.PATH_SEPARATOR)) {
				hrNamePath += DOORSMessages.PATH_SEPARATOR;
			}
		}

		if (hrIDPath == null) {
			hrIDPath = "";
		} else if (!hrIDPath.endsWith(DOORSMessages.PATH_SEPARATOR)) {
			hrIDPath += DOORSMessages.PATH_SEPARATOR;
		}

		final StringBuffer buf = new StringBuffer();

		buf.append(getSyncID());
		buf.append(DOORSMessages.ITEM_SEPARATOR);
		buf.append(getName());
		buf.append(DOORSMessages.ITEM_SEPARATOR);
		buf.append(EnumPresentation.getLabel(tcs));
		buf.append(DOORSMessages.ITEM_SEPARATOR);
		buf.append(TextUtil.escapeString(tcsComment, DOORSMessages.ESCAPES));
		buf.append(DOORSMessages.ITEM_SEPARATOR);
		// Both values come from the plugin preference store. The functional requirement preference
		// is written directly in front of the escaped requirement text, with no separator between
		// them.
		buf.append(DoorsSynchronzierPlugin.getDefault().getPreferenceStore()
				.getString(DoorsPreferenceConstants.LINKMODULE));
		buf.append(DOORSMessages.ITEM_SEPARATOR);
		buf.append(DoorsSynchronzierPlugin.getDefault().getPreferenceStore()
				.getString(DoorsPreferenceConstants.FUNCTIONAL_REQUIREMENT_MODE));
		buf.append(TextUtil.escapeString(getfunctionalRequirement(),
				DOORSMessages.ESCAPES));

		buf.append(DOORSMessages.ITEM_SEPARATOR);
		buf.append(hrNamePath);
		buf.append(getPackageNamePath().length() == 0 ? ""
				: getPackageNamePath());
		buf.append(DOORSMessages.ITEM_SEPARATOR);
		buf.append(hrIDPath);
		buf.append(getPackageIDPath().length() == 0 ? "" : getPackageIDPath());
		buf.append(DOORSMessages.ITEM_SEPARATOR);
		buf.append(getLastChangeDate());
		buf.append(DOORSMessages.ITEM_SEPARATOR);

		String targetAttrName;
		String sourceAttrName;
		// One datagram per synced pair, in pair order. Each value is read under the source
		// system's attribute name and written under the name for the side opposite the master
		// mode. Every pair must have an attribute under the source name, or getValue throws a
		// NullPointerException. Every field, including the last one, ends with ITEM_SEPARATOR.
		for (final SyncedAttributePair syncedAttributePair : syncListEditorInput
				.getSyncedAttributePairs()) {
			targetAttrName = syncedAttributePair
					.getAttributeName(syncListEditorInput.getMasterMode()
							.getOpposite());
			sourceAttrName = syncedAttributePair
					.getAttributeName(getSourceSystem());
			buf.append(EDSAttributeValue.toDatagram(targetAttrName,
					getAttribute(sourceAttrName).getValue(),
					syncedAttributePair.getTransferMode()));
			buf.append(DOORSMessages.ITEM_SEPARATOR);
		}

		return buf.toString();
	}


	/**
	 * @param s
	 *            the TestCase in Doors Synchronizer Format
	 * @param hiddenRootIDPath
	 *            the hidden root ID path; computed if it holds <code>null</code>
	 * @throws InvalidObjectException
	 *             if something is wrong.
	 * @throws InvalidNameException
	 *             if the test case name or the chapter path is not valid.
	 * @throws InvalidPackagePathException 
	 */
	public void readFromString(final String s,
			ByRef<String> hiddenRootIDPath)
			throws InvalidNameException, InvalidObjectException,
			InvalidPackagePathException {
		// The limit -1 keeps trailing empty tokens, so empty fields still count.
		final String[] tokens = s.split(
				DOORSMessages.ITEM_SEPARATOR_SPLIT_REGEX, -1);
		// Eight fixed fields come first: sync ID, name, state, comment, requirement, name path, ID
		// path and change date. Attribute name/value pairs follow, so the total must be even.
		if (tokens.length < 8 || tokens.length % 2 != 0) {
			throw new InvalidObjectException("Invalid number of tokens ("
					+ tokens.length + ").\n" + s);
		}

		int currentToken = 0;
		this.syncID = tokens[currentToken++];
		this.name = TextUtil.unescapeString(tokens[currentToken++],
				DOORSMessages.ESCAPES);
		if (!PythonUtil.isPythonConformName(this.name)) {
			throw new InvalidNameException(this.name, null, this.syncID,
					"Test Case", "Please change the test case name in "
							+ getSourceSystem().toString() + ".");
		}

		this.testCaseState = (TestCaseState) EnumPresentation
				.getEnumLiteral(TestCaseState.class, tokens[currentToken++]);
		final String tcsComment = tokens[currentToken++];
		this.testCaseStateComment = tcsComment.length() == 0 ? null
				: TextUtil.unescapeString(tcsComment, DOORSMessages.ESCAPES);
		// An empty requirement token leaves the current value unchanged. On a freshly built
		// instance that value is null, which the getter reports as "".
		if (!(tokens[currentToken].isEmpty())) {
			this.functionalRequirement = TextUtil.unescapeString(tokens[currentToken],
					DOORSMessages.ESCAPES);
		}
		currentToken++;
		// package path
		this.setPackageNamePath(TextUtil.unescapeString(tokens[currentToken++],
				DOORSMessages.ESCAPES));
		// package ID path
		this.setPackageIDPath(tokens[currentToken++]);

		// if there is a hidden root, then remove it
		if (syncListEditorInput.getHiddenDOORSRootNamePath().length() > 0) {
			// The hidden root is stripped before validation, so only the remaining path has to be
			// a valid identifier. When the ByRef holds null, it comes back holding the computed
			// hidden root ID path.
			stripRootPath(syncListEditorInput.getHiddenDOORSRootNamePath(),
					hiddenRootIDPath);
		}

		// check that the chapter names form a valid path identifier
		if (!DoorsUtil.isValidPathIdentifier(
				this.getPackageNamePath(),
				DOORSMessages.PATH_SEPARATOR)) {
			throw new InvalidNameException(this.getPackageNamePath(), null,
					this.syncID, "Chapter Path",
					"Please change the "
							+ (getSourceSystem() == MasterMode.DOORS ? "chapter"
									: "package") + " name in "
							+ getSourceSystem().toString() + ".");
		}
		// last change date
		this.lastChangeDate = tokens[currentToken++];

		// Index 8 onward holds pairs: an attribute name, then a value whose first character is the
		// transfer mode and whose rest is the escaped value.
		while (currentToken < tokens.length) {
			final String atName = tokens[currentToken];
			String atVal = tokens[currentToken + 1];
			// An empty value has no transfer mode character, so it is rejected before charAt(0).
			if (atVal.length() == 0) {
				throw new InvalidObjectException(
						"Empty Attribute value in token " + (currentToken + 1)
								+ ".\n" + s);
			}

			final DOORSMessages.TransferMode tfm = DOORSMessages.TransferMode
					.fromChar(atVal.charAt(0));
			atVal = atVal.substring(1);
			this.addAttribute(
					atName,
					new EDSAttributeValue(atName, TextUtil.unescapeString(
							atVal, DOORSMessages.ESCAPES), tfm));
			currentToken += 2;
		}
	}


	/**
	 * Paths appear only when paths are corrected, which matches what equals compares.
	 */
	public String getDiffString(final SyncedAttributePair[] syncedAttributes, MasterMode masterMode) {
		final StringBuilder result = new StringBuilder("");
		result.append("Sync ID = '");
		result.append(getSyncID());
		result.append("'\n");

		result.append("Name = '");
		result.append(getName());
		result.append("'\n");

		result.append("TestCaseState = '");
		result.append(EnumPresentation.getLabel(getTestCaseState()));
		result.append("'\n");

		result.append(getSortedFunctionalRequirement());
		result.append('\n');

		if (syncListEditorInput.getCorrectPaths() == DOORSMessages.CorrectPath.YES) {
			result.append("Package Name Path = '");
			result.append(getPackageNamePath());
			result.append("'\n");

			result.append("Package ID Path = '");
			result.append(getPackageIDPath());
			result.append("'\n");
		}

		result.append("attributes:\n-----------");

		String attrVal;
		for (final SyncedAttributePair attrPair : syncedAttributes) {
			attrVal = this.getAttribute(
					attrPair.getAttributeName(getSourceSystem()))
					.getPlainTextValue();
			result.append("\n'");
			result.append(attrPair.getAttributeName(masterMode));
			result.append("'");

			// append the attribute name in the opposite system
			result.append(" ('");
			result.append(attrPair.getAttributeName(masterMode
					.getOpposite()));
			result.append("')");

			result.append(" =\n'");
			if (attrVal != null) {
				// Multi-valued enum values are upper-cased, so case alone never shows up as a
				// difference.
				if (attrPair.getTransferMode() == DOORSMessages.TransferMode.MULTI_VALUED_ENUM) {
					result.append(attrVal.toUpperCase());
				} else {
					result.append(attrVal);
				}
			}
			result.append("'");
		}
		result.append('\n');
		return result.toString();
	}

	@Override
	public int hashCode() {
		// Instances must not be used as keys in hash-based collections.
		throw new RuntimeException("Method not supported");
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof EDSTestCase) {
			final EDSTestCase o = (EDSTestCase) obj;
			if (this == o) {
				return true;
			}
			// Which fields count depends on the path setting. Any other setting, or a
			// non-EDSTestCase argument, falls back to identity.
			switch (syncListEditorInput.getCorrectPaths()) {
			case YES:
				// both folder name and folder ID must be equal
				if (equalsIgnorePath(o)
						&& this.getPackageNamePath().equals(
								o.getPackageNamePath())
						&& this.getPackageIDPath().equals(o.getPackageIDPath())) {
					return true;
				} else {
					return false;
				}
			case NO:
				// neither name nor ID path must be equal
				if (equalsIgnorePath(o)) {
					return true;
				} else {
					return false;
				}
			default:
				break;
			}
		}
		return super.equals(obj);
	}

	public boolean equalsIgnorePath(final EDSTestCase obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		} else {
			// The functional requirement is compared only when EXAM is master.
			if (syncListEditorInput.getMasterMode() == MasterMode.EXAM) {
				if (getSyncID().equals(obj.getSyncID())
						&& getName().equals(obj.getName())
						&& equalsAttributesOnly(obj)
						&& equalsFunctionalRequirement(obj)) {
					return true;
				} else {
					return false;
				}
			} else {
				if (getSyncID().equals(obj.getSyncID())
						&& getName().equals(obj.getName())
						&& equalsAttributesOnly(obj)) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	public boolean equalsFunctionalRequirement(final EDSTestCase obj) {
		return (this.getSortedFunctionalRequirement()
				.equals(obj.getSortedFunctionalRequirement()));
	}

	public boolean equalsAttributesOnly(final EDSTestCase obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else {
			for (final SyncedAttributePair syncedAttributePair : syncListEditorInput
					.getSyncedAttributePairs()) {
				// Each side looks up the attribute under its own source system's name, so a DOORS
				// and an EXAM test case compare by pair rather than by raw name. If an attribute
				// is missing on this side, a NullPointerException is thrown.
				if (!this.getAttribute(
						syncedAttributePair.getAttributeName(getSourceSystem()))
						.equals(obj.getAttribute(
								syncedAttributePair
										.getAttributeName(obj.getSourceSystem())))) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * <p>
	 * strips the hidden root path from the package path of the highest 
	 * package, if any.
	 * </p>
	 *  
	 * @param hiddenRootNamePath the path downwards to the hidden root.
	 * @param hiddenRootIDPath the hidden root's path as an ID path. If it holds
	 *            <code>null</code> in the beginning then it will be computed from
	 *            the test case's package ID path, using as many levels as the
	 *            hidden root name path has.
	 *              
	 * @throws InvalidPackagePathException if the hidden root path is not a prefix
	 *            of the test case's package path.
	 */
	private void stripRootPath(final String hiddenRootNamePath,
			ByRef<String> hiddenRootIDPath) throws InvalidPackagePathException {
		String pkgNamePath;
		String pkgIDPath;
		String hrNamePath = hiddenRootNamePath;

		// Trailing separators are added to every path so that prefix tests match whole levels
		// only.
		if (!hrNamePath.endsWith(DOORSMessages.PATH_SEPARATOR)) {
			hrNamePath += DOORSMessages.PATH_SEPARATOR;
		}

		if (hiddenRootIDPath.get() != null
				&& !hiddenRootIDPath.get().endsWith(
						DOORSMessages.PATH_SEPARATOR)) {
			hiddenRootIDPath.set(hiddenRootIDPath.get()
					+ DOORSMessages.PATH_SEPARATOR);
		}

		pkgNamePath = getPackageNamePath();
		if (!pkgNamePath.endsWith(DOORSMessages.PATH_SEPARATOR)) {
			pkgNamePath += DOORSMessages.PATH_SEPARATOR;
		}
		pkgIDPath = getPackageIDPath();
		if (!pkgIDPath.endsWith(DOORSMessages.PATH_SEPARATOR)) {
			pkgIDPath += DOORSMessages.PATH_SEPARATOR;
		}

		// For example, hidden root A with package path A‹sep›B gives B. A package path of exactly
		// A gives "", because the trailing separator is cut only when something remains after the
		// prefix.
		if (pkgNamePath.startsWith(hrNamePath)) {
			setPackageNamePath(pkgNamePath.substring(
					hrNamePath.length(),
					pkgNamePath.length()
							- (hrNamePath.length() < pkgNamePath.length() ? DOORSMessages.PATH_SEPARATOR
									.length() : 0)));

			// After the trailing separator is added, the separator count equals the number of
			// levels. A‹sep›B‹sep› has 2 levels, so the first 2 levels of the ID path become the
			// hidden root ID path.
			if (hiddenRootIDPath.get() == null) {
				// check how many levels the hidden root consists of and search
				// for the same levels in the test case's ID path. Return this
				// part as the hidden root ID path

				int numPathLevels = 0;
				int pos = 0;
				while (true) {
					pos = hrNamePath.indexOf(DOORSMessages.PATH_SEPARATOR, pos);
					if (pos >= 0) {
						numPathLevels++;
						pos += DOORSMessages.PATH_SEPARATOR.length();
					} else {
						break;
					}
				}
				pos = 0;
				for (int i = 0; i < numPathLevels; i++) {
					pos = pkgIDPath
							.indexOf(DOORSMessages.PATH_SEPARATOR, pos);
					// An ID path with fewer levels than the name path breaks the one-ID-per-name
					// rule, so this is treated as internal.
					if (pos < 0) {
						throw new RuntimeException(
								"Internal Error: TestCase \"" + getFullName()
										+ "\"'s ID path has less levels than its name path:\n"
										+ getPackageIDPath() + "\n"
										+ getPackageNamePath());
					}
					pos += DOORSMessages.PATH_SEPARATOR.length();
				}

				hiddenRootIDPath.set(pkgIDPath.substring(0, pos));
				setPackageIDPath(pkgIDPath.substring(
						pos,
						pkgIDPath.length()
								- (pos < pkgIDPath.length() ? DOORSMessages.PATH_SEPARATOR
										.length() : 0)));
			} else {
				// A given hidden root ID path must prefix this test case's ID path. By this point
				// the name path has already been stripped, so the exception carries the stripped
				// name.
				if (!pkgIDPath.startsWith(hiddenRootIDPath.get())) {
					throw new InvalidPackagePathException(packageNamePath,
							packageIDPath);
				}
				setPackageIDPath(pkgIDPath.substring(
						hiddenRootIDPath.get().length(),
						pkgIDPath.length()
								- (hiddenRootIDPath.get().length() < pkgIDPath
										.length() ? DOORSMessages.PATH_SEPARATOR
										.length() : 0)));
			}
		} else {
			throw new InvalidPackagePathException(packageNamePath, null);
		}

	}

}
