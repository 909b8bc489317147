package de.vw.exam.shared.ws1.requirements;

/**
 * Stand-in for a synced attribute whose value is a string.
 */
public abstract class RQStringValueAttributeTO extends RQSyncAttributeTO {

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
