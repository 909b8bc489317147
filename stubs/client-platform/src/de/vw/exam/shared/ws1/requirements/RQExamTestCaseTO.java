package de.vw.exam.shared.ws1.requirements;

import de.vw.exam.shared.ws1.basetypes.TestCaseState;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the server's test case as the requirements synchronization reads and writes it.
 * Package paths are relative to the start package; names are joined by '/', ids likewise.
 */
public class RQExamTestCaseTO extends RQExamTestCaseBiSyncAttributesTO {

	private String syncId;
	private String name;
	private String functionalRequirement;
	private TestCaseState shadowTestCaseState;
	private String packagePath;
	private String packageIdPath;
	private long lastWriteDate;
	private boolean containsDuplicateSyncIds;
	private boolean createsDuplicateSyncIds;
	private boolean legacy;
	private final EList<RQSyncAttributeTO> attributes = new BasicEList<>();

	public String getSyncId() {
		return syncId;
	}

	public void setSyncId(String syncId) {
		this.syncId = syncId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFunctionalRequirement() {
		return functionalRequirement;
	}

	public void setFunctionalRequirement(String functionalRequirement) {
		this.functionalRequirement = functionalRequirement;
	}

	public TestCaseState getShadowTestCaseState() {
		return shadowTestCaseState;
	}

	public void setShadowTestCaseState(TestCaseState shadowTestCaseState) {
		this.shadowTestCaseState = shadowTestCaseState;
	}

	public String getPackagePath() {
		return packagePath;
	}

	public void setPackagePath(String packagePath) {
		this.packagePath = packagePath;
	}

	public String getPackageIdPath() {
		return packageIdPath;
	}

	public void setPackageIdPath(String packageIdPath) {
		this.packageIdPath = packageIdPath;
	}

	/** Milliseconds since the epoch. */
	public long getLastWriteDate() {
		return lastWriteDate;
	}

	public void setLastWriteDate(long lastWriteDate) {
		this.lastWriteDate = lastWriteDate;
	}

	public boolean isContainsDuplicateSyncIds() {
		return containsDuplicateSyncIds;
	}

	public void setContainsDuplicateSyncIds(boolean containsDuplicateSyncIds) {
		this.containsDuplicateSyncIds = containsDuplicateSyncIds;
	}

	public boolean isCreatesDuplicateSyncIds() {
		return createsDuplicateSyncIds;
	}

	public void setCreatesDuplicateSyncIds(boolean createsDuplicateSyncIds) {
		this.createsDuplicateSyncIds = createsDuplicateSyncIds;
	}

	public boolean isLegacy() {
		return legacy;
	}

	public void setLegacy(boolean legacy) {
		this.legacy = legacy;
	}

	public EList<RQSyncAttributeTO> getAttributes() {
		return attributes;
	}
}
