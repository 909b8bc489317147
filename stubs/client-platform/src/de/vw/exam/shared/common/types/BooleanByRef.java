package de.vw.exam.shared.common.types;

/**
 * Stand-in for the client platform's BooleanByRef: holds one boolean, false unless given.
 */
public class BooleanByRef {

	private boolean value;

	public BooleanByRef() {
		this(false);
	}

	public BooleanByRef(boolean value) {
		this.value = value;
	}

	public void set(boolean value) {
		this.value = value;
	}

	public boolean toBoolean() {
		return value;
	}
}
