package de.vw.exam.shared.common.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Stand-in for the client platform's RichTextConverter: converts between RTF and plain text with
 * the JDK's RTF editor kit.
 */
public class RichTextConverter {

	private final RTFEditorKit kit = new RTFEditorKit();

	/** The line break that the editor kit appends to the last paragraph is dropped. */
	public String getPlainText(String rtf) throws BadLocationException {
		final Document doc = new DefaultStyledDocument();
		try {
			kit.read(new StringReader(rtf), doc, 0);
		} catch (final IOException e) {
			throw new RuntimeException("Cannot read RTF text.", e);
		}
		final String text = doc.getText(0, doc.getLength());
		return text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
	}

	public String getRichText(String plainText) {
		final Document doc = new DefaultStyledDocument();
		final StringWriter out = new StringWriter();
		try {
			doc.insertString(0, plainText, null);
			kit.write(out, doc, 0, doc.getLength());
		} catch (final IOException | BadLocationException e) {
			throw new RuntimeException("Cannot write RTF text.", e);
		}
		return out.toString();
	}
}
