/*
 * Stand-in for the SDK's account and payment server, which can't be had here.
 * It keeps accounts, sessions and orders in memory and answers every request in JSON:
 * {"status":"ok",...} or, when it refuses, {"status":"error","msg":"..."}.
 * Start it with: java stubs/AccountServer.java [port]
 * (the port defaults to 8923, the one in src/main/res/values/strings.xml's belnovo_server_url).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class AccountServer {

	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, String> openAccounts = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer server;
	private long orders;

	private AccountServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public static AccountServer start(int port) throws IOException {
		return new AccountServer(port);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8923;
		start(port);
		System.out.println("Stand-in account and payment server on http://127.0.0.1:" + port + "/");
	}

	private void serve(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		byte[] body = answer(exchange.getRequestURI().getPath(), query).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(String path, Map<String, String> q) {
		switch (path) {
		case "/login": {
			String user = q.getOrDefault("username", "");
			String password = q.getOrDefault("password", "");
			if (user.isEmpty()) {
				return refuse("Please enter a user name.");
			}
			if (password.isEmpty()) {
				return refuse("Please enter a password.");
			}
			String known = passwords.putIfAbsent(user, password);
			if (known != null && !known.equals(password)) {
				return refuse("Wrong password for " + user + ".");
			}
			return signedIn(user, q);
		}
		case "/auto_login": {
			String account = q.getOrDefault("account", "");
			String sid = q.getOrDefault("sid", "");
			if (sid.isEmpty() || !sid.equals(sessions.get(account))) {
				return refuse("The session has expired, please sign in again.");
			}
			return signedIn(account, q);
		}
		case "/fast_login": {
			String account;
			do {
				account = "guest_" + token(4);
			} while (passwords.containsKey(account));
			String password = token(8);
			passwords.put(account, password);
			return signedIn(account, q, "password", password);
		}
		case "/open_login": {
			String openid = q.getOrDefault("openid", "");
			if (openid.isEmpty()) {
				return refuse("The third-party account is missing.");
			}
			String key = q.getOrDefault("platform", "") + ":" + openid;
			String account = openAccounts.get(key);
			if (account == null) {
				account = "sns_" + (openAccounts.size() + 1);
				openAccounts.put(key, account);
				passwords.put(account, token(8));
			}
			return signedIn(account, q, "password", passwords.get(account));
		}
		case "/order": {
			for (String field : new String[] { "uid", "product_id", "amount" }) {
				if (q.getOrDefault(field, "").isEmpty()) {
					return refuse("The order has no " + field + ".");
				}
			}
			String orderNo = System.currentTimeMillis() + String.format("%06d", ++orders);
			return json("status", "ok", "order_no", orderNo, "product_id", q.get("product_id"),
					"amount", q.get("amount"), "uid", q.get("uid"));
		}
		case "/fb_url": {
			String remark = q.getOrDefault("remark", "");
			if (remark.isEmpty()) {
				return refuse("No fan page is named.");
			}
			return json("status", "ok", "url", "https://www.facebook.com/" + URLEncoder.encode(remark, StandardCharsets.UTF_8).replace("+", "%20"));
		}
		default:
			return refuse("Unknown request " + path + ".");
		}
	}

	// Each success issues a new session id and a new code.
	private String signedIn(String account, Map<String, String> q, String... extra) {
		String sid = token(16);
		sessions.put(account, sid);
		String[] fields = { "status", "ok", "code", token(12), "state", q.getOrDefault("state", ""),
				"account", account, "sid", sid, "app_id", q.getOrDefault("app_id", "") };
		String[] all = new String[fields.length + extra.length];
		System.arraycopy(fields, 0, all, 0, fields.length);
		System.arraycopy(extra, 0, all, fields.length, extra.length);
		return json(all);
	}

	private String token(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private static String refuse(String message) {
		return json("status", "error", "msg", message);
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String json(String... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i++) {
			sb.append(i == 0 ? "" : i % 2 == 1 ? ":" : ",").append('"');
			for (char c : kv[i].toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
		return sb.append('}').toString();
	}
}
