package com.example.beibeistudent.base64;

/**
 * <p>A <code>BinaryDecoder</code> handles byte [] arrays, which is the
 * primitive data type in Java.</p>
 */
public interface BinaryDecoder extends Decoder {
	
    /**
     * Decodes a byte array into a new byte array.
     */
    public byte[] decode(byte[] source) throws DecoderException;
	
}
