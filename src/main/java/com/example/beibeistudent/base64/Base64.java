package com.example.beibeistudent.base64;

/**
 * <p>Base64 with the standard alphabet and padding. Encoded text has no line breaks; decoding
 * skips any character outside the alphabet, line breaks included.</p>
 */
public class Base64 implements BinaryEncoder, BinaryDecoder {

	public static String encodeBase64String(byte[] source) {
		// The basic encoder adds no line breaks.
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decodeBase64(String source) {
		// The MIME decoder skips characters outside the alphabet, so text with line breaks still
		// decodes.
		return java.util.Base64.getMimeDecoder().decode(source);
	}

	public byte[] encode(byte[] source) {
		return java.util.Base64.getEncoder().encode(source);
	}

	public byte[] decode(byte[] source) {
		return java.util.Base64.getMimeDecoder().decode(source);
	}

	public Object encode(Object source) throws EncoderException {
		if (!(source instanceof byte[])) {
			throw new EncoderException("Base64 encodes byte[] only");
		}
		return encode((byte[]) source);
	}

	public Object decode(Object source) throws DecoderException {
		// Decoding accepts a String as well, but encoding accepts byte[] only.
		if (source instanceof String) {
			return decodeBase64((String) source);
		}
		if (!(source instanceof byte[])) {
			throw new DecoderException("Base64 decodes byte[] or String only");
		}
		return decode((byte[]) source);
	}
}
