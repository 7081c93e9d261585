// Stand-in for the tutoring service's server, the host behind Data.URL: a loopback HTTP server.
// POST /ZJJ/callServiceAndroid.do takes the request envelope that RequestData builds, decodes it
// with the app's own ZipDecompress and MsgUnit, dispatches on TransCode and SubTransCode, and
// answers {"result":{"flag","msg"},"data":...} inside the same envelope. GET /ZJJ/<path> serves
// files (pictures, the version record). Its state lives in the Store, seeded from seed.json.
package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.ZipCompress;
import com.example.beibeistudent.util.ZipDecompress;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {
	public static final String SERVICE = "/ZJJ/callServiceAndroid.do";

	public interface Transaction {
		String handle(Request request);
	}

	private static BackendServer running;

	public final Store store = new Store();
	private final Map<String, Transaction> transactions = new HashMap<String, Transaction>();
	private final HttpServer http;

	/** The one server of this class loader, started on a free loopback port. */
	public static synchronized BackendServer start() throws IOException {
		if (running == null) {
			running = new BackendServer();
		}
		return running;
	}

	private BackendServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/ZJJ/", this::serve);
		http.start();
		Accounts.register(this);
		Teachers.register(this);
		Orders.register(this);
		Addresses.register(this);
		Money.register(this);
		Messages.register(this);
		Content.register(this);
	}

	/** Base of every file the server hands out, the login's "url". */
	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/ZJJ/";
	}

	public String serviceUrl() {
		return base() + SERVICE.substring("/ZJJ/".length());
	}

	/** A transaction for every SubTransCode ("10004"), or for one ("10002/2"). */
	void on(String code, Transaction transaction) {
		transactions.put(code, transaction);
	}

	private void serve(HttpExchange exchange) throws IOException {
		byte[] answer;
		int status = 200;
		try {
			String path = exchange.getRequestURI().getPath();
			if ("POST".equals(exchange.getRequestMethod()) && SERVICE.equals(path)) {
				answer = call(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
			} else {
				answer = store.file(path.substring("/ZJJ/".length()));
				if (answer == null) {
					status = 404;
					answer = new byte[0];
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			answer = new byte[0];
		}
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	/** One envelope in, one envelope out. */
	String call(String body) throws IOException {
		Request request = Request.read(ZipDecompress.zipDecompressBase64Decoding(body.trim()));
		Transaction t = transactions.get(request.code + "/" + request.sub);
		if (t == null) {
			t = transactions.get(request.code);
		}
		String json;
		synchronized (store) {
			json = t == null ? Reply.fail("未知的交易码" + request.code) : t.handle(request);
		}
		MsgUnit reply = request.envelope;
		reply.ResultCode = "0000";
		reply.ResultMsg = "";
		reply.setOutputData("<![CDATA[" + json.replace("]]>", "]]]]><![CDATA[>") + "]]>");
		return ZipCompress.zipCompressBase64Encoding(reply.getResponseXml());
	}
}
