package com.example.beibeistudent.base64;

/**
 * Thrown by an {@link Encoder} when the source cannot be encoded.
 */
public class EncoderException extends Exception {

	/**
	 * A fixed id keeps the serialized form stable when the class changes.
	 */
	private static final long serialVersionUID = 1L;

	public EncoderException(String message) {
		super(message);
	}
}
