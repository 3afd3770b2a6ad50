/*
 * Stand-in for the game's top-list server, which is not rebuilt here. It keeps in memory the
 * records that it is sent (name, scores and time, repeated in the query) and answers every request
 * with status OK and its records, best first, at most 50.
 * Start: java -cp target/classes standin.TopServer [port]   (port 8765 by default)
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class TopServer {
	static final int TOP_MEMBERS_NUM = 50;

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
	}

	public static HttpServer start(int port) throws Exception {
		final List<String[]> records = new ArrayList<String[]>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>OK</status><records>");
			synchronized (records) {
				String[] record = null;
				for (String pair : query == null ? new String[0] : query.split("&")) {
					String[] kv = pair.split("=", 2);
					String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
					if (kv[0].equals("name")) records.add(record = new String[] {value, "0", "0"});
					else if (record != null && kv[0].equals("scores")) record[1] = value;
					else if (record != null && kv[0].equals("time")) record[2] = value;
				}
				// best first; among equal scores the earlier time
				records.sort((a, b) -> a[1].equals(b[1]) ? Long.compare(Long.parseLong(a[2]), Long.parseLong(b[2]))
						: Integer.compare(Integer.parseInt(b[1]), Integer.parseInt(a[1])));
				while (records.size() > TOP_MEMBERS_NUM) records.remove(TOP_MEMBERS_NUM);
				for (String[] r : records) {
					xml.append("<record><name>").append(escape(r[0])).append("</name><scores>").append(r[1])
						.append("</scores><time>").append(r[2]).append("</time></record>");
				}
			}
			byte[] body = xml.append("</records></response>").toString().getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
