package com.example.beibeistudent.base64;

/**
 * <p>Defines common encoding Methods for byte[] and String encoders.</p>
 *
 */
public interface Encoder {
	/**
	 * Encodes an object of a type the implementation accepts.
	 */
	public Object encode(Object source) throws EncoderException;
}
