/*
 * Wraps one XML transaction message with a root holding BaseInfo, InputData and OutputData. The
 * constructor parses the given XML, or a template resource when none is given, into a JDOM
 * document and copies the BaseInfo texts into public fields. For a request, input fields are
 * appended to InputData and getRequestXml writes the fields back into BaseInfo and serialises the
 * document. For a response, getResponseXml ignores the document and fills a fixed string template
 * with the fields and the stored OutputData text.
 */
package com.example.beibeistudent.base64;

import java.util.concurrent.locks.ReentrantLock;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

public class MsgUnit {
	/**
	 * Shared by all instances and built once on first use. The lock guards that first assignment.
	 */
	private static String xmlDataOutputParams = "";
	private static ReentrantLock lock = new ReentrantLock();
	private Element InputDataNode = null;
	private Element OutputDataNode = null;
	// 基础信息
	private Document doc = null;
	private String OutputDataNodeXml = "";

	public String TransType; // 必须
	public String TransCode; // 必须

	public String SubTransCode; // 可缺
	public String UserName; // 可缺
	public String Password; // 可缺
	public String ResultCode; // 返回
	public String ResultMsg; // 返回

	/**
	 * @param xmlData
	 *            XML封装串
	 */
	public MsgUnit(String xmlData) {
		// No XML given, so a template document is loaded from the classpath resource
		// /config/WDInputParams.txt.
		if (xmlData == null || xmlData.length() <= 0) {
			doc = JDomUtil.buildFromFile(MsgUnit.class
					.getResource("/config/WDInputParams.txt"));
		} else {
			// Text without the substring TransCode is not parsed. The constructor returns with doc
			// and every field null, so hasTrans is false and getRequestXml returns "".
			if (xmlData.indexOf("TransCode") == -1) {
				return;
			}
			doc = JDomUtil.buildFromXMLString(xmlData);
			if (doc == null)
				return;
		}
		Element root = doc.getRootElement();
		Element elBaseInfo = root.getChild("BaseInfo");
		if (elBaseInfo != null) {
			TransType = elBaseInfo.getChildText("TransType");
			TransCode = elBaseInfo.getChildText("TransCode");

			SubTransCode = elBaseInfo.getChildText("SubTransCode");
			UserName = elBaseInfo.getChildText("UserName");
			Password = elBaseInfo.getChildText("Password");

			ResultCode = elBaseInfo.getChildText("ResultCode");
			ResultMsg = elBaseInfo.getChildText("ResultMsg");
		}

		// Either node may be null when the element is absent. setInputData then does nothing.
		InputDataNode = root.getChild("InputData");
		OutputDataNode = root.getChild("OutputData");
	}

	public MsgUnit() {
		this("");
	}

	/**
	 * @return 有交易一定有交易码,根据交易码判断有无交易
	 */
	public boolean hasTrans() {
		return TransCode != null && TransCode.length() > 0;
	}

	/**
	 * @return 交易请求数据节点 调用该方法前应准确设定 TransCode(交易码),用InputDataNode.addContent(xxx);
	 *         的形式添加输入数据
	 */
	public Element getInputDataNode() {
		return this.InputDataNode;
	}

	/**
	 * @return 交易输出数据节点
	 */
	public Element getOutputDataNode() {
		return this.OutputDataNode;
	}

	/**
	 * @param xmlString
	 *            输入字段集xml数据
	 */
	public void setInputData(String xmlString) {
		// Wrapping in a root lets a fragment of several sibling elements parse as one document.
		// Each call appends, so repeated calls add to what is already there.
		Document dom = JDomUtil.buildFromXMLString("<XML>" + xmlString
				+ "</XML>");
		// Ignored when the document has no InputData node or the fragment is not well-formed.
		if (InputDataNode != null && dom != null) {
			Element root = dom.getRootElement();
			InputDataNode.addContent(root.cloneContent());
		}
	}

	/**
	 * @param json
	 *            输入字段集json类型数据
	 */
	public void setInputDataByJSON(String json) {
		// The string is handed to setInputData and so is parsed as XML.
		setInputData(json);
	}

	/**
	 * @param xmlString
	 *            OutputData字段集数据
	 */
	public void setOutputData(String xmlString) {
		// Used only by getResponseXml, which inserts it unescaped inside OutputData. getRequestXml
		// serialises the document and never reads it.
		OutputDataNodeXml = xmlString;
	}

	/**
	 * @param json
	 *            输出字段集json类型数据
	 */
	public void setOutputDataByJSON(String json) {
		OutputDataNodeXml = json;
	}

	/**
	 * 主要用于向服务器请求数据
	 * 
	 * @return 整个xml字串
	 */
	private String getXml() {
		if (doc == null) {
			return "";
		}
		if (!hasTrans()) {
			return "";
		}
		// The public fields are copied back so changes made after construction reach the output.
		// SubTransCode is not among them and keeps the text it was parsed with.
		Element elBaseInfo = doc.getRootElement().getChild("BaseInfo");
		if (elBaseInfo != null) {
			FillTag(elBaseInfo, "TransType", TransType);
			FillTag(elBaseInfo, "TransCode", TransCode);

			FillTag(elBaseInfo, "UserName", UserName);
			FillTag(elBaseInfo, "Password", Password);

			FillTag(elBaseInfo, "ResultCode", ResultCode);
			FillTag(elBaseInfo, "ResultMsg", ResultMsg);

		}

		return JDomUtil.outputToString(doc, "UTF-8");
	}

	public String getRequestXml() {
		return getXml();
	}

	/**
	 * 主要用于服务器响应请求 直接生成输出数据模版
	 * 
	 * @return 整个xml字串
	 */
	private String getXmlResponse() {
		if (StringUtil.isNullOrEmpty(xmlDataOutputParams)) {
			lock.lock();
			try {
				// Checked again under the lock so that only the first thread to get in assigns the
				// template.
				if (StringUtil.isNullOrEmpty(xmlDataOutputParams)) {
					xmlDataOutputParams = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><TransData>"
							+ "<BaseInfo>"
							+ "<TransType>%s</TransType><TransCode>%s</TransCode>"
							+ "<SubTransCode>%s</SubTransCode>"
							+ "<UserName>%s</UserName><Password>%s</Password>"
							+ "<ResultCode>%s</ResultCode><ResultMsg>%s</ResultMsg>"
							+ "</BaseInfo><OutputData>%s</OutputData></TransData>";
				}
			} finally {
				lock.unlock();
			}
		}
		// Eight %s slots, filled in this order; a null field is printed as "null". The BaseInfo
		// fields are escaped as element text, OutputData is pasted as given.
		return String.format(xmlDataOutputParams, escape(TransType),
				escape(TransCode), escape(SubTransCode), escape(UserName),
				escape(Password), escape(ResultCode), escape(ResultMsg),
				OutputDataNodeXml);
	}

	public String getResponseXml() {
		return getXmlResponse();
	}

	private static String escape(String text) {
		return text == null ? null : new XMLOutputter().escapeElementEntities(text);
	}

	/**
	 * Missing tags are created and appended at the end of the parent element, so the serialised
	 * order can differ from the template's order.
	 */
	private void FillTag(Element el, String TagName, String data) {
		Element elSub = el.getChild(TagName);
		if (elSub == null) {
			elSub = new Element(TagName);
			elSub.setText(data);
			el.addContent(elSub);
		} else {
			elSub.setText(data);
		}
	}
}
