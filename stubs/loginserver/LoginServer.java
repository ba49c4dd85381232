package loginserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game's login server, on 127.0.0.1: tokenLogin.nhn logs in a non-empty snsToken
 * sent with the client ids the server was started with. A service whose terms must be agreed answers
 * agreeYn=N with an error and a redirectURL to the terms page it serves.
 */
public class LoginServer {
	private final HttpServer server;

	public LoginServer(final int port, final String clientId, final String snsClientId, final boolean termsRequired) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/tokenLogin.nhn", exchange -> {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : (raw == null ? "" : raw).split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			String answer;
			if (!clientId.equals(query.get("clientId")) || !snsClientId.equals(query.get("snsClientId"))) {
				answer = "{\"resultCode\":1001,\"resultMessage\":\"unknown client\"}";
			} else if (query.getOrDefault("snsToken", "").isEmpty()) {
				answer = "{\"resultCode\":1002,\"resultMessage\":\"no token\"}";
			} else if (termsRequired && "N".equals(query.get("agreeYn"))) {
				answer = "{\"resultCode\":1003,\"resultMessage\":\"terms not agreed\",\"redirectURL\":\"http://127.0.0.1:" + port + "/terms\"}";
			} else {
				answer = "{\"resultCode\":0,\"resultMessage\":\"login " + query.get("snsCd") + "\"}";
			}
			send(exchange, answer);
		});
		server.createContext("/terms", exchange -> send(exchange, "<html><body>Terms of service</body></html>"));
		server.start();
	}

	private static void send(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public void stop() {
		server.stop(0);
	}
}
