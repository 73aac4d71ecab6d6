/*
 * Checks CodeUtils signing, Base64 and SHA-1 helpers. Signing uses a fresh RSA pair written as DER
 * key files in a temporary folder. A key file that does not exist makes verify return false and
 * sign return null instead of throwing.
 */
package com.norvinix.tsc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CodeUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void signsAndVerifiesWithKeyFiles() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		File privateKeyFile = folder.newFile("private.der");
		File publicKeyFile = folder.newFile("public.der");
		// getEncoded gives PKCS#8 bytes for the private key and X.509 bytes for the public key.
		Files.write(privateKeyFile.toPath(), pair.getPrivate().getEncoded());
		Files.write(publicKeyFile.toPath(), pair.getPublic().getEncoded());
		String algorithm = CodeUtils.SIGNATURE_ALGORITHM_SHA1_WITH_RSA;

		String sign = CodeUtils.sign(privateKeyFile, algorithm, "pay 10", "UTF-8");
		assertTrue(CodeUtils.verify(publicKeyFile, algorithm, "pay 10", "UTF-8", sign));
		assertFalse(CodeUtils.verify(publicKeyFile, algorithm, "pay 99", "UTF-8", sign));

		File missing = new File(folder.getRoot(), "missing.der");
		assertFalse(CodeUtils.verify(missing, algorithm, "pay 10", "UTF-8", sign));
		assertNull(CodeUtils.sign(missing, algorithm, "pay 10", "UTF-8"));
	}

	@Test
	public void encodesBase64InUtf8ByDefaultAndBreaksLongLines() {
		// With a null charset the text is expected to be read as UTF-8: é takes two bytes and m
		// one, and three bytes give four Base64 characters.
		assertEquals("w6lt", CodeUtils.encodeByBase64("\u00e9m", null));
		// One hundred bytes give 136 Base64 characters: a full 76-character line, CRLF, then the
		// remaining 60.
		String[] lines = CodeUtils.encodeByBase64(new String(new char[100]).replace('\0', 'a'), null).split("\r\n");
		assertEquals(2, lines.length);
		assertEquals(76, lines[0].length());
	}

	@Test
	public void digestsSha1AsHex() {
		// The expected value is the standard SHA-1 test digest of "abc", written in lowercase hex.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CodeUtils.encodeSHA("abc", null));
		assertNull(CodeUtils.encodeSHA(null, null));
	}
}
