package de.vw.exam.shared.ws1.types;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Stand-in for the server's name transfer object.
 */
public class NameTO extends MinimalEObjectImpl.Container {

	private String displayText;

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}
}
