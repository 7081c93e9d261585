package com.example.beibeistudent.base64;

/**
 * <p>Defines common decoding Methods for byte[] and String decoders.</p>
 */
public interface Decoder {
	/**
	 * Decodes an object of a type the implementation accepts.
	 */
	public Object decode(Object source) throws DecoderException;
}
