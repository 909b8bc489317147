package de.ixvania.exam.common.crypto;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.nio.charset.Charset;

import javax.crypto.Cipher;

/**
 * Stand-in for the client platform's RSAEncrypter: encrypts with the JDK's RSA cipher
 * (RSA/ECB/PKCS1Padding) under the given public key.
 */
public class RSAEncrypter {

	public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	private final PublicKey key;

	public RSAEncrypter(PublicKey key) {
		this.key = key;
	}

	public byte[] encryptString(String text, String charsetName) {
		try {
			final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher.doFinal(text.getBytes(Charset.forName(charsetName)));
		} catch (final GeneralSecurityException e) {
			throw new RuntimeException("Cannot encrypt with the session manager's key.", e);
		}
	}
}
