package de.vw.exam.shared.common.types;

/**
 * Stand-in for the client platform's ByRef: holds one value, so a method can hand a value back
 * through a parameter.
 */
public class ByRef<T> {

	private T value;

	public ByRef(T value) {
		this.value = value;
	}

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}
}
