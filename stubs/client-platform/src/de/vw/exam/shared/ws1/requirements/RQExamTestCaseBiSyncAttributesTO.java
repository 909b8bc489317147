package de.vw.exam.shared.ws1.requirements;

import de.vw.exam.shared.ws1.basetypes.TestCaseState;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Stand-in for the attributes of an existing EXAM test case that the bi-directional sync writes:
 * state, state comment and test case id.
 */
public class RQExamTestCaseBiSyncAttributesTO extends MinimalEObjectImpl.Container {

	private String examTestCase;
	private TestCaseState testCaseState;
	private String testCaseStateComment;
	private String testCaseId;

	/** The id of the EXAM test case. */
	public String getExamTestCase() {
		return examTestCase;
	}

	public void setExamTestCase(String examTestCase) {
		this.examTestCase = examTestCase;
	}

	public TestCaseState getTestCaseState() {
		return testCaseState;
	}

	public void setTestCaseState(TestCaseState testCaseState) {
		this.testCaseState = testCaseState;
	}

	public String getTestCaseStateComment() {
		return testCaseStateComment;
	}

	public void setTestCaseStateComment(String testCaseStateComment) {
		this.testCaseStateComment = testCaseStateComment;
	}

	public String getTestCaseId() {
		return testCaseId;
	}

	public void setTestCaseId(String testCaseId) {
		this.testCaseId = testCaseId;
	}
}
