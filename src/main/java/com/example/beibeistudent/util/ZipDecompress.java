/*
 * Reverses ZipCompress: puts back the stripped Base64 prefix, decodes it, gunzips the bytes in
 * memory and returns the text read as UTF-8.
 */
package com.example.beibeistudent.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import com.example.beibeistudent.base64.Base64;

public class ZipDecompress {

	//解压并返回解压后原始xml字符串
	public static String zipDecompress(byte []bytes) throws IOException{
		String result = null;
		
		if(bytes == null)
			return result;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes, 0, bytes.length);
		// The GZIPInputStream constructor reads the gzip header at once, so bytes that are not
		// gzip data, including an empty array, raise an IOException here, before the try block.
		GZIPInputStream gzip = new GZIPInputStream(bais);
		
		try {
			byte[] buff = new byte[1024];
			int readlen = 0;
			
			while((readlen = gzip.read(buff, 0, buff.length)) != -1){
				baos.write(buff, 0, readlen);
			}
			baos.flush();
			
			// The chunks are gathered as raw bytes and decoded once at the end, so a multibyte
			// UTF-8 character split across two reads still comes out whole.
			result = baos.toString("UTF-8");
		} catch (IOException e) {
			throw e;
		}
		finally
		{
			bais.close();
			gzip.close();
			baos.close();
		}
		
		return result;
	}
	
	//base64解码，然后解压，返回压缩前原始字符串
	public static String zipDecompressBase64Decoding(String s) throws IOException{
		String result = null;
		
		if(s == null || s.length() == 0)
			return result;
		
		//补回gzip头部前缀后base64解码
		String withHeader = String.format("H4sIAAAAAAAAA%s", s);
		byte[] bytes = Base64.decodeBase64(withHeader);
		
		//解压
		result = zipDecompress(bytes);
		
		return result;
	}
	
}
