package de.vw.exam.shared.ws1.requirements;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Stand-in for the server's synced attribute of a test case: its name; the subclasses hold the
 * value by type.
 */
public abstract class RQSyncAttributeTO extends MinimalEObjectImpl.Container {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
