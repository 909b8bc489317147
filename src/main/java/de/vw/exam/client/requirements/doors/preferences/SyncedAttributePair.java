/*
 * A value type that ties an EXAM attribute name to its DOORS name and a TransferMode, with a
 * one-line text form used to store the pair. serialize and deserialize invert each other as long
 * as the names avoid the separators. equals and hashCode compare all three fields, so a pair read
 * back from its text equals the one that wrote it.
 */
package de.vw.exam.client.requirements.doors.preferences;

import de.vw.exam.client.requirements.doors.communication.DOORSMessages.TransferMode;
import de.vw.exam.client.requirements.doors.datamodel.MasterMode;

import java.util.Objects;

/**
 * An EXAM attribute and the DOORS attribute it is synchronized with, and how the value is
 * transferred. Serialized as "examName : doorsName (Transfer Mode)", which is why names may not
 * hold " : " or " (".
 */
public class SyncedAttributePair {

	private static final String NAME_SEPARATOR = " : ";
	private static final String MODE_START = " (";
	private static final String MODE_END = ")";

	private final String examAttributeName;
	private final String doorsAttributeName;
	private final TransferMode transferMode;

	public SyncedAttributePair(String examAttributeName, String doorsAttributeName, TransferMode transferMode) {
		this.examAttributeName = examAttributeName;
		this.doorsAttributeName = doorsAttributeName;
		this.transferMode = transferMode;
	}

	public String getExamAttributeName() {
		return examAttributeName;
	}

	public String getDoorsAttributeName() {
		return doorsAttributeName;
	}

	public TransferMode getTransferMode() {
		return transferMode;
	}

	/** The name of the attribute in the given system. */
	public String getAttributeName(MasterMode system) {
		// Any value other than DOORS, null included, gives the EXAM name.
		return system == MasterMode.DOORS ? doorsAttributeName : examAttributeName;
	}

	public String serialize() {
		// Example: EXAM name "State", DOORS name "Status" and a mode with literal L give "State :
		// Status (L)". A null transferMode throws NullPointerException here.
		return examAttributeName + NAME_SEPARATOR + doorsAttributeName + MODE_START + transferMode.getLiteral() + MODE_END;
	}

	/** The inverse of serialize; throws IllegalArgumentException for another form. */
	public static SyncedAttributePair deserialize(String serialized) {
		// The EXAM name ends at the first " : ", so every later " : " lands in the DOORS part.
		final int nameEnd = serialized.indexOf(NAME_SEPARATOR);
		// Searched after the separator. For "State : Status (L)", nameEnd is 5 and modeStart is
		// 14.
		final int modeStart = serialized.indexOf(MODE_START, nameEnd + 1);
		// All three checks must pass, so a missing separator, a missing " (" or a missing closing
		// ")" each throws.
		if (nameEnd < 0 || modeStart < 0 || !serialized.endsWith(MODE_END)) {
			throw new IllegalArgumentException("Not a synced attribute pair: " + serialized);
		}
		// For "State : Status (L)", this takes the text from index 16 up to the final ")", which
		// gives "L".
		final String literal = serialized.substring(modeStart + MODE_START.length(), serialized.length() - MODE_END.length());
		// The literal must match one mode exactly. Case and surrounding spaces count, and no match
		// falls through to the throw below.
		for (final TransferMode mode : TransferMode.values()) {
			if (mode.getLiteral().equals(literal)) {
				// For the example, this gives "State" (before index 5) and "Status" (from index 8
				// up to 14).
				return new SyncedAttributePair(serialized.substring(0, nameEnd),
						serialized.substring(nameEnd + NAME_SEPARATOR.length(), modeStart), mode);
			}
		}
		throw new IllegalArgumentException("Unknown transfer mode in synced attribute pair: " + serialized);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SyncedAttributePair)) {
			return false;
		}
		final SyncedAttributePair other = (SyncedAttributePair) obj;
		return Objects.equals(examAttributeName, other.examAttributeName)
				&& Objects.equals(doorsAttributeName, other.doorsAttributeName) && transferMode == other.transferMode;
	}

	@Override
	public int hashCode() {
		return Objects.hash(examAttributeName, doorsAttributeName, transferMode);
	}

	@Override
	public String toString() {
		return serialize();
	}
}
