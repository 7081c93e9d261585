package com.example.beibeistudent.base64;

/**
 * <p>A <code>BinaryEncoder</code> handles byte [] arrays, which is the
 * primitive data type in Java.</p>
 */
public interface BinaryEncoder extends Encoder {

	/**
	 * Encodes a byte array into a new byte array.
	 */
	public byte[] encode(byte[] source) throws EncoderException;
	
}
