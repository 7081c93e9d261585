/*
 * Builds a TransData XML request with a BaseInfo header and an InputData body, then returns it
 * gzip-compressed and Base64-encoded through ZipCompress.
 */
package com.example.beibeistudent.util;

import java.io.IOException;

public class RequestData {

	public static String getBase64ZipXml(String imei, String TransCode,
			String SubTransCode, String phone, String InputData)
			throws IOException {

		String template = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<TransData>" + "<BaseInfo>" + "<TransType>%s</TransType>" + // 唯一标识（IMEI或MAC）
				"<TransCode>%s</TransCode>" + // 交易编号
				"<SubTransCode>%s</SubTransCode>" + // 子交易编号
				"<UserName>%s</UserName>" + // 用户名（手机号）
				"<Password></Password>" + "<ResultCode></ResultCode>"
				+ "<ResultMsg></ResultMsg>" + "</BaseInfo>"
				+ "<InputData>%s</InputData>" + "</TransData>";

		// The arguments fill the five %s slots in order, so imei goes to TransType and phone goes
		// to UserName.
		String xml = String.format(template, imei, TransCode, SubTransCode, phone,
				InputData);

		return ZipCompress.zipCompressBase64Encoding(xml);

	}
}
