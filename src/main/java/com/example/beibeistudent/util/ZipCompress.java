/*
 * Turns a string into UTF-8 bytes, gzips them in memory, and Base64-encodes the result with its
 * first 13 characters removed; ZipDecompress.zipDecompressBase64Decoding puts a fixed prefix back
 * before decoding.
 */
package com.example.beibeistudent.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.GZIPOutputStream;

import com.example.beibeistudent.base64.Base64;

public class ZipCompress {
	public static byte[] zipCompress(String xml) throws IOException {
		byte[] result = null;

		if (xml == null || xml.length() == 0)
			return result;

		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		GZIPOutputStream gzip = new GZIPOutputStream(baos, 2048);

		try {
			gzip.write(xml.getBytes(Charset.forName("UTF-8")));
			// finish writes the remaining deflate data and the gzip trailer into baos; calling
			// toByteArray before it would return a truncated stream.
			gzip.finish();
			result = baos.toByteArray();
		} catch (IOException e) {
			throw e;
		} finally {
			if (gzip != null)
				gzip.close();
		}

		return result;
	}

	public static String zipCompressBase64Encoding(String xml)
			throws IOException {
		byte[] bytes = zipCompress(xml);
		// Null or empty input gives null, as zipDecompressBase64Decoding does.
		if (bytes == null)
			return null;
		// The substring length must equal the length of the prefix that decoding prepends; both
		// are 13.
		String s = Base64.encodeBase64String(bytes);

		// 去掉固定的gzip头部前缀，解压时再补回
		return s.substring(13);
	}

	/**
	 * Manual check: reads a local file in 1024-byte chunks, decodes it as UTF-8, and prints the
	 * length of the encoded text and then the text itself.
	 */
	public static void main(String[] args) throws Exception {
		FileInputStream fs = new FileInputStream(new File("C:/1.txt"));
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);

		byte[] buff = new byte[1024];
		int readlen = 0;

		try {
			while ((readlen = fs.read(buff, 0, buff.length)) != -1) {
				baos.write(buff, 0, readlen);
			}
		} finally {
			fs.close();
		}

		String text = baos.toString("UTF-8");
		String encoded = ZipCompress.zipCompressBase64Encoding(text);

		System.out.println(encoded.length());
		System.out.println(encoded);

	}
}
