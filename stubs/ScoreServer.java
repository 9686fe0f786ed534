// Stand-in for the game's score server, which can't be had here: scoresubmission.asp keeps
// each submitted score in memory, sponsorhighscore.asp lists the kept scores best first.
// Start it with `java stubs/ScoreServer.java [port]` (8080 by default) and point the game
// at it with the JVM's proxy setting: -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
	// game, name, score, email, country
	private static final List<String[]> scores = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/backend/scoresubmission.asp", ScoreServer::submit);
		server.createContext("/backend/sponsorhighscore.asp", ScoreServer::list);
		server.start();
		System.out.println("Score server listening on port " + port);
	}

	private static void submit(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		String[] entry = {query.get("game"), query.get("name"), query.get("score"), query.get("email"), query.get("country")};
		try {
			Integer.parseInt(entry[2]);
		} catch (NumberFormatException e) {
			reply(exchange, 400, "bad score");
			return;
		}
		synchronized (scores) {
			scores.add(entry);
		}
		reply(exchange, 200, "OK");
	}

	// one record per row, "rank name score", rows separated by "~~"
	private static void list(HttpExchange exchange) throws IOException {
		String game = query(exchange).get("game");
		List<String[]> kept = new ArrayList<>();
		synchronized (scores) {
			for (String[] entry : scores) {
				if (entry[0] != null && entry[0].equals(game)) {
					kept.add(entry);
				}
			}
		}
		kept.sort((a, b) -> Integer.parseInt(b[2]) - Integer.parseInt(a[2]));
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kept.size(); i++) {
			body.append(i == 0 ? "" : "~~").append(i + 1).append(' ').append(kept.get(i)[1]).append(' ').append(kept.get(i)[2]);
		}
		reply(exchange, 200, body.toString());
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	// characters outside ASCII go as \\uXXXX, which the game decodes
	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		StringBuilder ascii = new StringBuilder();
		for (char c : text.toCharArray()) {
			ascii.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		byte[] body = ascii.toString().getBytes(StandardCharsets.US_ASCII);
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
