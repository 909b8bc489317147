package de.vw.exam.shared.ws1.requirements;

import de.vw.exam.shared.ws1.basetypes.TagDefType;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Stand-in for an attribute pair sent to the server: the EXAM attribute name, the name in the
 * remote system and the type.
 */
public class RQAttributePairTO extends MinimalEObjectImpl.Container {

	private String examName;
	private String remoteName;
	private TagDefType type;

	public String getExamName() {
		return examName;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}

	public String getRemoteName() {
		return remoteName;
	}

	public void setRemoteName(String remoteName) {
		this.remoteName = remoteName;
	}

	public TagDefType getType() {
		return type;
	}

	public void setType(TagDefType type) {
		this.type = type;
	}
}
