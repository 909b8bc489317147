package de.vw.exam.shared.ws1.requirements;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Stand-in for a boolean attribute of a test case.
 */
public class RQBooleanAttributeTO extends RQSyncAttributeTO {

	/** The value as the server's enumeration of TRUE and FALSE. */
	public enum Value implements Enumerator {
		TRUE, FALSE;

		@Override
		public int getValue() {
			return ordinal();
		}

		@Override
		public String getName() {
			return name();
		}

		@Override
		public String getLiteral() {
			return name();
		}
	}

	private Value value;

	public Value getValue() {
		return value;
	}

	public void setValue(Value value) {
		this.value = value;
	}
}
