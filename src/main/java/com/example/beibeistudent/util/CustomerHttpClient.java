/*
 * Sends one POST request to Data.URL and returns the decoded reply.
 */
package com.example.beibeistudent.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.example.beibeistudent.data.Data;

public class CustomerHttpClient {

	/**
	 * 向服务器发送POST请求
	 * 
	 * @param param
	 *            RequestData.getBase64ZipXml 生成的请求串
	 * @return 解压后的返回XML, 请求失败时为null
	 */
	public static String sendPost(String param) {
		// Must run off the main thread, because Android rejects network access on the UI thread.
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(Data.URL).openConnection();
			// Connect timeout of 10 seconds and read timeout of 30 seconds. A timeout raises an
			// IOException, which returns null.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// The request string is sent as UTF-8 plain text.
			conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(param.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len;
			while ((len = in.read(buff)) != -1) {
				body.write(buff, 0, len);
			}
			in.close();
			// The whole body is read as UTF-8 text and passed to
			// ZipDecompress.zipDecompressBase64Decoding. That method's result is the return value.
			return ZipDecompress.zipDecompressBase64Decoding(body.toString("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
