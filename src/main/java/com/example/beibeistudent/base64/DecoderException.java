package com.example.beibeistudent.base64;

/**
 * Thrown by a {@link Decoder} when the source cannot be decoded.
 */
public class DecoderException extends Exception {

	/**
	 * A fixed id keeps the serialized form stable when the class changes.
	 */
	private static final long serialVersionUID = 1L;

	public DecoderException(String message) {
		super(message);
	}
}
