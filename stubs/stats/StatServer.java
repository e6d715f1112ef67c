// Stand-in for the game's statistics server, which can't be had here: it keeps each posted row
// R1..R40 under its gid, in memory, and answers "ok$" and the number of rows held for that gid.
// Start: java stubs/stats/StatServer.java PORT
package stats;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.*;

public class StatServer {
	public final Map<String, List<Map<String, String>>> rows = new HashMap<>();
	public final HttpServer server;

	public StatServer(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", ex -> {
			Map<String, String> row = new HashMap<>();
			for (String pair : new String(ex.getRequestBody().readAllBytes()).split("&")) {
				String[] kv = pair.split("=", 2);
				row.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
			int held;
			synchronized (rows) {
				List<Map<String, String>> list = rows.computeIfAbsent(row.remove("gid"), gid -> new ArrayList<>());
				list.add(row);
				held = list.size();
			}
			byte[] reply = ("ok$" + held).getBytes();
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
	}

	public static void main(String[] args) throws Exception {
		System.out.println("listening on port " + new StatServer(Integer.parseInt(args[0])).server.getAddress().getPort());
	}
}
