package de.vw.exam.shared.ws1.types;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Stand-in for the server's outcome of one item of a synchronization.
 */
public class StatusTO extends MinimalEObjectImpl.Container {

	private String element;
	private boolean ok;
	private String message;

	/** The sync id of the item. */
	public String getElement() {
		return element;
	}

	public void setElement(String element) {
		this.element = element;
	}

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
