package com.example.beibeistudent.base64;

import java.io.StringReader;
import java.net.URL;

import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class JDomUtil {

	/**
	 * @return the document read from the url, or null when it cannot be read
	 */
	public static Document buildFromFile(URL url) {
		try {
			// Any read or parse failure gives null, so callers must check for it.
			return new SAXBuilder().build(url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return the document, or null when the text is not well-formed XML
	 */
	public static Document buildFromXMLString(String xml) {
		try {
			return new SAXBuilder().build(new StringReader(xml));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String outputToString(Document doc, String encoding) {
		// The raw format adds no indentation or line breaks. The encoding only changes the XML
		// declaration, because the result is a String.
		return new XMLOutputter(Format.getRawFormat().setEncoding(encoding))
				.outputString(doc);
	}
}
