/*
 * Signs and verifies strings with keys read from encoded key files, and also offers Base64 and SHA
 * hex helpers. The key loaders read a file's bytes through loadKeyByte, turn them into a PKCS#8
 * private key or an X.509 public key via KeyFactory, and cache the result by path. The file-based
 * sign and verify overloads call these loaders with RSA and then delegate to the key-based
 * overloads. Signatures travel as MIME Base64 text, produced by encodeByBase64 and read back by
 * decodeByBase64. Checked exceptions are rethrown as RuntimeException.
 */
package com.norvinix.tsc.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CodeUtils {

	public static final String SIGNATURE_ALGORITHM_SHA1_WITH_RSA = "SHA1WithRSA";
	/**
	 * Keys are cached by the file's path string alone, so a later call for the same path returns
	 * the cached key whatever algorithmName it passes.
	 */
	private static final Map<String, PrivateKey> PRIVATE_KEY_MAP = new ConcurrentHashMap<String, PrivateKey>();
	private static final Map<String, PublicKey> PUBLIC_KEY_MAP = new ConcurrentHashMap<String, PublicKey>();
	/**
	 * The MIME encoder breaks output into lines of at most 76 characters separated by CRLF, and
	 * the MIME decoder skips line breaks and any other non-Base64 characters, so it reads that
	 * output back.
	 */
	private static final Base64.Encoder BASE64_ENCODER = Base64.getMimeEncoder();
	private static final Base64.Decoder BASE64_DECODER = Base64.getMimeDecoder();
	private static final String DEFAULT_CHARSET_NAME = "UTF-8";

	/**
	 * Reads the whole file into memory one byte at a time. A null or missing file raises
	 * IllegalArgumentException naming the key kind, read errors become RuntimeException, and
	 * errors while closing are ignored.
	 */
	private static final byte[] loadKeyByte(File keyFile, String name) {
		byte[] result = null;
		if (keyFile == null) {
			throw new IllegalArgumentException(name + " file is null.");
		}
		if (!keyFile.exists()) {
			throw new IllegalArgumentException(name + " file is not exist.");
		}
		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;
		try {
			fis = new FileInputStream(keyFile);
			baos = new ByteArrayOutputStream();
			int ch = -1;
			while ((ch = fis.read()) != -1) {
				baos.write(ch);
			}
			result = baos.toByteArray();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (Exception ex) {
			}
		}
		return result;
	}

	public static final PrivateKey loadPrivateKey(File privateKeyFile,
			String algorithmName) {
		PrivateKey result = null;
		// The path is read before loadKeyByte checks the file, so the file passed here must not be
		// null.
		String path = privateKeyFile.toString();
		result = PRIVATE_KEY_MAP.get(path);
		// Only a cache miss reads and parses the file, and its bytes must be a PKCS#8 encoding for
		// algorithmName, such as RSA.
		if (result == null) {
			byte[] privateKeyByte = loadKeyByte(privateKeyFile, "privatekey");
			try {
				KeyFactory factory = KeyFactory.getInstance(algorithmName);
				result = factory.generatePrivate(new PKCS8EncodedKeySpec(
						privateKeyByte));
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			if (result != null) {
				PRIVATE_KEY_MAP.put(path, result);
			}
		}
		return result;
	}

	public static final PublicKey loadPublicKey(File publicKeyFile,
			String algorithmName) {
		PublicKey result = null;
		String path = publicKeyFile.toString();
		result = PUBLIC_KEY_MAP.get(path);
		// On a cache miss the bytes are parsed as an X.509 SubjectPublicKeyInfo encoding.
		if (result == null) {
			byte[] publicKeyByte = loadKeyByte(publicKeyFile, "publicKey");
			try {
				KeyFactory factory = KeyFactory.getInstance(algorithmName);
				result = factory.generatePublic(new X509EncodedKeySpec(
						publicKeyByte));
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			if (result != null) {
				PUBLIC_KEY_MAP.put(path, result);
			}
		}
		return result;
	}

	public static final boolean verify(File publicKeyFile,
			String signatureAlgorithm, String message, String encoding,
			String sign) {
		boolean result = false;
		// A null or missing key file yields false rather than an exception, and the key is always
		// loaded as RSA whatever signatureAlgorithm names.
		if (publicKeyFile != null && publicKeyFile.exists()) {
			PublicKey publicKey = loadPublicKey(publicKeyFile, "RSA");
			result = verify(publicKey, signatureAlgorithm, message, encoding,
					sign);
		}
		return result;
	}

	public static final boolean verify(PublicKey publicKey,
			String signatureAlgorithm, String message, String encoding,
			String sign) {
		boolean result = false;
		try {
			Signature signature = Signature.getInstance(signatureAlgorithm);
			signature.initVerify(publicKey);
			// The same encoding turns both the message and the Base64 signature text into bytes,
			// so it must be a valid charset name; a null message or encoding ends in a
			// RuntimeException.
			signature.update(message.getBytes(encoding));
			result = signature.verify(decodeByBase64(sign, encoding));
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return result;
	}

	public static final String sign(File privateKeyFile,
			String signatureAlgorithm, String message, String encoding) {
		String result = null;
		// A null or missing key file yields null rather than an exception.
		if (privateKeyFile != null && privateKeyFile.exists()) {
			try {
				PrivateKey privateKey = loadPrivateKey(privateKeyFile, "RSA");
				result = sign(privateKey, signatureAlgorithm, message, encoding);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
		return result;
	}

	public static final String sign(PrivateKey privateKey,
			String signatureAlgorithm, String message, String encoding) {
		String result = null;
		try {
			Signature signature = Signature.getInstance(signatureAlgorithm);
			signature.initSign(privateKey);
			signature.update(message.getBytes(encoding));
			byte[] signatureBytes = signature.sign();
			// Returned as MIME Base64 text, which the key-based verify decodes before checking.
			result = encodeByBase64(signatureBytes);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return result;
	}

	private static final String encodeByBase64(byte[] message) {
		String result = null;
		if (message != null) {
			result = BASE64_ENCODER.encodeToString(message);
		}
		return result;
	}

	private static final byte[] decodeByBase64(String message, String encoding) {
		byte[] result = null;
		// A null message returns null instead of a byte array.
		if (message != null) {
			try {
				result = BASE64_DECODER.decode(message.getBytes(encoding));
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
		return result;
	}

	public static final String encodeByBase64(String message, String encoding) {
		String result = null;
		if (message != null) {
			// A null encoding falls back to UTF-8, so "ab" (bytes 0x61 0x62) becomes "YWI=".
			if (encoding == null) {
				encoding = DEFAULT_CHARSET_NAME;
			}
			try {
				result = encodeByBase64(message.getBytes(encoding));
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
		return result;
	}

	private static final MessageDigest getMessageDigest(String algorithm) {
		MessageDigest result = null;
		try {
			result = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	public static final String encodeSHA(String message, String charsetName) {
		String result = null;
		if (message != null) {
			if (charsetName == null) {
				charsetName = DEFAULT_CHARSET_NAME;
			}
			// "SHA" is the JCA alias for SHA-1, which gives 20 digest bytes and therefore 40 hex
			// characters.
			MessageDigest digest = getMessageDigest("SHA");
			try {
				StringBuilder sb = new StringBuilder();
				for (byte b : digest.digest(message.getBytes(charsetName))) {
					// Masking with 0xFF stops sign extension, and the zero pad keeps two digits
					// per byte: byte -1 gives "ff" rather than "ffffffff", and byte 10 gives "a",
					// which is padded to "0a".
					String hex = Integer.toHexString(b & 0xFF);
					if (hex.length() == 1) {
						sb.append("0");
					}
					sb.append(hex);
				}
				result = sb.toString();
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		return result;
	}

}
