/*
 * Holds one named attribute value of a DOORS requirement, tagged with the transfer mode that says
 * whether it is RTF, text or a multi-valued enum. The other representation (plain text for RTF,
 * RTF for text) is converted on demand and cached. Equality and hashing compare plain text,
 * case-insensitively for multi-valued enums. toDatagram and fromDatagram encode and decode the
 * value as name, separator, mode character and escaped value.
 */
package de.vw.exam.client.requirements.doors.datamodel;

import de.vw.exam.client.requirements.doors.communication.DOORSMessages;
import de.vw.exam.client.requirements.doors.communication.DOORSMessages.TransferMode;
import de.vw.exam.client.requirements.doors.internal.DoorsUtil;
import de.vw.exam.client.utilities.util.util.TextUtil;
import de.vw.exam.shared.common.util.RichTextConverter;

import javax.swing.text.BadLocationException;

/**
 * Class for Attributes of DOORS Requirements
 */

public class EDSAttributeValue {

	private final String name;
	private final String value;
	/**
	 * Cache of the converted form, filled on first request; value is final, so the cache cannot go
	 * stale.
	 */
	private String altValue = null;
	private final DOORSMessages.TransferMode tfm;

	public EDSAttributeValue(String name, String value, DOORSMessages.TransferMode tfm) {
		this.name = name;
		this.tfm = tfm;
		if (value == null) {
			this.value = null;
		} else {
			// Multi-valued enums are stored with sorted lines
			final String val = value.trim();
			if (this.tfm == TransferMode.MULTI_VALUED_ENUM) {
				this.value = DoorsUtil.sortLines(val);
			} else {
				this.value = val;
			}
		}
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		final String plainText = getPlainTextValue();
		// Lower-casing matches the equalsIgnoreCase in equals, so values equal there also hash
		// alike.
		if (tfm == TransferMode.MULTI_VALUED_ENUM) {
			result = prime * result + ((plainText == null) ? 0 : plainText.toLowerCase().hashCode());
		} else {
			result = prime * result + ((plainText == null) ? 0 : plainText.hashCode());
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof EDSAttributeValue) {
			final EDSAttributeValue attr = (EDSAttributeValue) obj;
			// Null counts as empty; hashCode agrees, since a null text adds 0 and "".hashCode() is
			// also 0, giving 31 either way.
			String ownPlainText = getPlainTextValue();
			ownPlainText = (ownPlainText == null ? "" : ownPlainText);
			String otherPlainText = attr.getPlainTextValue();
			otherPlainText = (otherPlainText == null ? "" : otherPlainText);
			// Only this object's mode picks case-insensitive comparison.
			if (tfm == TransferMode.MULTI_VALUED_ENUM) {
				return ownPlainText.equalsIgnoreCase(otherPlainText);
			} else {
				return ownPlainText.equals(otherPlainText);
			}
		}
		// obj is not an EDSAttributeValue here, so Object identity gives false, null included.
		return super.equals(obj);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getPlainTextValue() {
		switch (tfm) {
		case RTF:
			// Converted once; a BadLocationException becomes an unchecked exception carrying the
			// failing offset.
			if (altValue == null && value != null) {
				try {
					altValue = new RichTextConverter().getPlainText(value);
				} catch (final BadLocationException e) {
					throw new RuntimeException("Error converting attribute value to plain text at offset " + e.offsetRequested() + ".", e);
				}
			}
			return altValue;

		case TEXT:
		case MULTI_VALUED_ENUM:
			return value;
		default:
			throw new RuntimeException("Internal Error. unknown TransferMode " + tfm.getLiteral());

		}
	}

	public String getRTFTextValue() {
		switch (tfm) {
		case RTF:
			return value;

		case TEXT:
		case MULTI_VALUED_ENUM:
			if (altValue == null && value != null) {
				altValue = new RichTextConverter().getRichText(value);
			}
			return altValue;
		default:
			throw new RuntimeException("Internal Error. unknown TransferMode " + tfm.getLiteral());
		}
	}

	public String toDatagram() {
		return EDSAttributeValue.toDatagram(name, value, tfm);
	}

	public static String toDatagram(String name, String value, DOORSMessages.TransferMode tfm) {
		// E.g. name "Status", value "open" gives "Status", ITEM_SEPARATOR, the mode character,
		// then "open" escaped; a null value leaves nothing after the mode character.
		return name + DOORSMessages.ITEM_SEPARATOR + tfm.toChar() + (value == null ? "" : TextUtil.escapeString(value, DOORSMessages.ESCAPES));
	}

	public static EDSAttributeValue fromDatagram(String datagram) {

		// The first separator ends the name, so a name cannot contain it while the value may.
		final int pos = datagram.indexOf(DOORSMessages.ITEM_SEPARATOR);
		// Rejects data with no separator or with nothing after it, since the mode character is
		// required.
		if (!(pos < 0 || pos == datagram.length() - 1)) {
			final String name = datagram.substring(0, pos);
			final TransferMode tfm = TransferMode.fromChar(datagram.charAt(pos + 1));
			final String value;
			// Only the mode character follows, which is how toDatagram writes a null or empty
			// value, so both decode to null before unescaping.
			if (pos == datagram.length() - 2) {
				value = null;
			} else {
				value = datagram.substring(pos + 2);
			}
			return new EDSAttributeValue(name, TextUtil.unescapeString(value, DOORSMessages.ESCAPES), tfm);
		}
		throw new RuntimeException("Internal Error. No valid attribute data: " + datagram);
	}

}
