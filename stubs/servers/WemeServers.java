// Stand-in for the platform SDK's servers (gate, game server, weme auth server; Facebook and Twitter endpoints): state in memory.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * One server on 127.0.0.1: http on 8080 (the zones' gates, the game servers that the gate names,
 * and /admin/ for the host's part), https on 443 (the weme auth servers; Facebook and Twitter).
 * Start: java -cp json-simple-1.1.1.jar stubs/servers/WemeServers.java (from the project's root).
 * When 8080 is taken (one already runs), it exits quietly.
 *
 * Game server: POST {"header","content"} JSON to /tonic/{path}; answer {"errorCode","header",
 * "content"} with the SDK's error codes. Admin: GET /admin/game?gameCode=&(clientStatus|maintenance|
 * lifeTime)=, /admin/restrict?gameId=&signInId=&reason=&code=&permitTime=,
 * /admin/player?gameId=&signInId= (404 when there is none), /admin/ping.
 */
public final class WemeServers {
	static final int SUCCESS = 0, AUTH_FAILURE = 0x10000001, INVALID_PARAMETER = 0x10000002, NOT_SUPPORTED = 0x10000003,
			RESTRICTED_PLAYER = 0x10000011;

	/** a game as the gate knows it, by game code */
	static final class Game {
		String clientStatus = "normal", maintenance, lifeTime = "60";
	}

	/** a player of one game, by sign-in id (provider:user id) */
	static final class Player {
		String playerKey, signInId;
		boolean loggedIn, present;
		final Map<String, Object> client = new LinkedHashMap<>(), data = new LinkedHashMap<>();
		String pushRegId;
	}

	static final Map<String, Game> games = new HashMap<>();
	/** gameId -> signInId -> player */
	static final Map<String, Map<String, Player>> players = new HashMap<>();
	/** gameId/signInId -> restriction */
	static final Map<String, JSONObject> restrictions = new HashMap<>();

	public static void main(String[] args) throws Exception {
		HttpServer http;
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 50);
		} catch (BindException e) {
			System.out.println("WemeServers: port 8080 taken, one is already running");
			return;
		}
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext("stubs/weme-servers.p12", "changeit")));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", WemeServers::handle);
			server.start();
		}
		System.out.println("WemeServers: serving on 127.0.0.1:8080 and :443");
	}

	static SSLContext sslContext(String file, String password) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(file)) {
			keyStore.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	static void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status = 200;
		Object answer;
		try {
			synchronized (WemeServers.class) {
				if (path.startsWith("/admin/")) {
					answer = admin(path.substring(7), query);
				} else if (host.contains("gate.") && path.equals("/weme_lnc/service.json")) {
					answer = gate(host, query);
				} else if (host.contains("game.") && path.startsWith("/tonic/")) {
					answer = tonic(path.substring(7), (JSONObject) JSONValue.parse(body));
				} else if (host.contains("auth.") && path.equals("/oauth/authenticate")) {
					answer = refreshToken(query);
				} else {
					answer = signInRoutes(host, path, query, exchange.getRequestHeaders().getFirst("Authorization"));
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			answer = null;
			status = 500;
		}
		if (answer == null && status == 200) {
			status = 404;
		}
		byte[] out = (answer == null ? "" : answer instanceof String ? (String) answer : JSONValue.toJSONString(answer))
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", answer instanceof String ? "text/plain; charset=utf-8" : "application/json");
		exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	// ---- gate: the game's gate info, from the request's game code, version, domain and market

	static Object gate(String host, Map<String, String> q) {
		String gameCode = q.get("gameCode"), domain = q.get("domain");
		if (isEmpty(gameCode) || isEmpty(domain)) {
			return null;
		}
		Game game = games.computeIfAbsent(gameCode, k -> new Game());
		String gameId = gameId(domain, gameCode);
		JSONObject info = new JSONObject();
		info.put("game", map("gameCode", gameCode, "gameId", gameId));
		info.put("gameDomain", map("gameId", gameId, "domain", domain, "lifeTime", game.lifeTime,
				"serverUrl", "http://" + host.replace("gate.", "game.") + ":8080/tonic/"));
		info.put("client", map("game", gameCode, "domain", domain, "market", q.get("market"), "version", q.get("gameVersion"),
				"clientStatus", game.clientStatus, "osType", q.get("osType")));
		if (game.maintenance != null) {
			info.put("maintenance", map("message", game.maintenance));
		}
		info.put("marketUrl", "market://details?id=" + gameCode);
		return info;
	}

	static String gameId(String domain, String gameCode) {
		return domain + "." + gameCode;
	}

	// ---- game server: sign-in, session, presence, push and the game's own requests

	static Object tonic(String path, JSONObject request) {
		JSONObject header = request == null ? null : (JSONObject) request.get("header");
		JSONObject content = request == null ? null : (JSONObject) request.get("content");
		if (content == null) {
			content = new JSONObject();
		}
		String gameId = (String) content.get("gameId");
		if (path.startsWith("auth/1.0/checkauth/")) {
			return checkAuth(path.substring(19), gameId, content);
		}
		if (path.startsWith("interface/")) {
			Player player = byKey(null, header == null ? null : (String) header.get("playerKey"));
			return player == null || !player.loggedIn ? error(AUTH_FAILURE, "not signed in") : game(path.substring(10), player, content);
		}
		Player player = byKey(gameId, (String) content.get("playerKey"));
		if (player == null) {
			return error(AUTH_FAILURE, "unknown player");
		}
		switch (path) {
		case "auth/1.0/logout":
			player.loggedIn = false;
			player.present = false;
			break;
		case "auth/1.0/delete/player":
			players.get(gameId).remove(player.signInId);
			break;
		case "auth/1.0/record/client":
			player.client.putAll(content);
			break;
		case "presence/1.0/heartbeat":
			player.present = player.loggedIn;
			break;
		case "presence/1.0/leave":
			player.present = false;
			break;
		case "push/1.0/register":
			player.pushRegId = (String) content.get("regId");
			break;
		default:
			return error(NOT_SUPPORTED, path);
		}
		return answer(new JSONObject());
	}

	static Object checkAuth(String provider, String gameId, JSONObject content) {
		if (isEmpty(gameId)) {
			return error(INVALID_PARAMETER, "gameId");
		}
		String userKey = Map.of("kakao", "kakaoUserId", "facebook", "fbUserId", "twitter", "twitterUserId", "weme", "wemeMemberNo")
				.get(provider);
		String userId;
		if (userKey != null) {
			userId = (String) content.get(userKey);
		} else {
			Map<String, Object> fields = new java.util.TreeMap<>(content);
			fields.remove("gameId");
			fields.remove("authProvider");
			userId = fields.toString();
		}
		if (isEmpty(userId)) {
			return error(INVALID_PARAMETER, userKey);
		}
		String signInId = provider + ":" + userId;
		JSONObject restriction = restrictions.get(gameId + "/" + signInId);
		if (restriction != null) {
			JSONObject answer = error(RESTRICTED_PLAYER, "restricted player");
			answer.put("content", restriction);
			return answer;
		}
		Player player = players.computeIfAbsent(gameId, k -> new LinkedHashMap<>()).computeIfAbsent(signInId, k -> {
			Player p = new Player();
			p.signInId = k;
			p.playerKey = UUID.randomUUID().toString().replace("-", "");
			return p;
		});
		player.loggedIn = true;
		return answer(map("playerKey", player.playerKey));
	}

	/** the game's own requests (WmCore.request), for a signed-in player */
	static Object game(String uri, Player player, JSONObject content) {
		switch (uri) {
		case "player/info":
			return answer(map("playerKey", player.playerKey, "signInId", player.signInId, "data", new JSONObject(player.data)));
		case "player/save":
			player.data.putAll(content);
			return answer(map("data", new JSONObject(player.data)));
		default:
			return error(NOT_SUPPORTED, "unknown uri: " + uri);
		}
	}

	static Player byKey(String gameId, String playerKey) {
		for (Map.Entry<String, Map<String, Player>> game : players.entrySet()) {
			for (Player player : game.getValue().values()) {
				if (player.playerKey.equals(playerKey) && (gameId == null || gameId.equals(game.getKey()))) {
					return player;
				}
			}
		}
		return null;
	}

	// ---- weme auth server: token refresh (expires_in is the expiry time in ms, as the SDK compares it)

	/** weme access token that the auth server issued -> member number */
	static final Map<String, String> wemeTokens = new HashMap<>();

	static Object refreshToken(Map<String, String> q) {
		for (String key : new String[] { "client_id", "uuid", "access_token", "member_number" }) {
			if (isEmpty(q.get(key))) {
				return map("error_no", 400, "error_msg", "missing " + key);
			}
		}
		if (!q.get("member_number").equals(wemeTokens.get(q.get("access_token")))) {
			return map("error_no", 401, "error_msg", "invalid access_token");
		}
		wemeTokens.remove(q.get("access_token"));
		String token = newToken();
		wemeTokens.put(token, q.get("member_number"));
		return map("access_token", token, "member_number", q.get("member_number"), "expires_in", System.currentTimeMillis() + 3600_000L);
	}

	// ---- admin, for the host's part (tests, example)

	static Object admin(String what, Map<String, String> q) {
		switch (what) {
		case "ping":
			return map("serving", true);
		case "game": {
			Game game = games.computeIfAbsent(q.get("gameCode"), k -> new Game());
			if (q.containsKey("clientStatus")) game.clientStatus = q.get("clientStatus");
			if (q.containsKey("maintenance")) game.maintenance = isEmpty(q.get("maintenance")) ? null : q.get("maintenance");
			if (q.containsKey("lifeTime")) game.lifeTime = q.get("lifeTime");
			return map("clientStatus", game.clientStatus, "maintenance", game.maintenance, "lifeTime", game.lifeTime);
		}
		case "restrict": {
			JSONObject restriction = map("restrReason", q.get("reason"), "restrCode", q.get("code"));
			if (q.containsKey("permitTime")) restriction.put("permitTime", Long.parseLong(q.get("permitTime")));
			restrictions.put(q.get("gameId") + "/" + q.get("signInId"), restriction);
			return restriction;
		}
		case "player": {
			Player p = players.getOrDefault(q.get("gameId"), Map.of()).get(q.get("signInId"));
			return p == null ? null : map("playerKey", p.playerKey, "loggedIn", p.loggedIn, "present", p.present,
					"pushRegId", p.pushRegId, "client", new JSONObject(p.client), "data", new JSONObject(p.data));
		}
		default:
			return null;
		}
	}

	// ---- sign-in services of the OAuth dialogs (Facebook, Twitter) and the weme auth server's login page.
	// A login page answers, in place of the page where one signs in, the address that it sends the
	// browser to; the host's part hands that to the dialog's WebViewClient. "user" in the page's query
	// names who signs in (default "user"); the user id is made from it.

	/** Facebook access token -> user id */
	static final Map<String, String> facebookTokens = new HashMap<>();
	/** Twitter request token -> its OAuth parameters, then the verifier and the user who authorized it */
	static final Map<String, Map<String, String>> twitterRequestTokens = new HashMap<>();

	static Object signInRoutes(String host, String path, Map<String, String> query, String authorization) {
		String user = query.getOrDefault("user", "user");
		String userId = String.valueOf(user.hashCode() & 0x7fffffff);
		Map<String, String> oauth = oauthParameters(authorization);
		if (host.contains("auth.") && path.equals("/oauth/authorize")) {
			if (isEmpty(query.get("redirect_uri"))) {
				return null;
			}
			String redirect = query.get("redirect_uri") + "?state=" + query.get("state");
			for (String key : new String[] { "client_id", "uuid" }) {
				if (isEmpty(query.get(key))) {
					return redirect + "&error_no=400&error_msg=missing+" + key;
				}
			}
			String token = newToken();
			wemeTokens.put(token, userId);
			return redirect + "&access_token=" + token + "&member_number=" + userId + "&expires_in="
					+ (System.currentTimeMillis() + 3600_000L);
		}
		switch (host + path) {
		case "www.facebook.com/dialog/oauth": {
			// Unlike Facebook, this stub shows no login page and does not check the client id. It
			// issues a token at once for the user named in the query, and it answers the redirect
			// address as plain text rather than sending the browser there.
			if (isEmpty(query.get("client_id")) || isEmpty(query.get("redirect_uri"))) {
				return null;
			}
			String token = newToken();
			facebookTokens.put(token, userId);
			return query.get("redirect_uri") + "#access_token=" + token + "&expires=5183999";
		}
		case "graph.facebook.com/me": {
			// Unlike the Graph API, an unknown or missing token here gives an empty 404, not a
			// JSON error. A known token gives only the id.
			String id = facebookTokens.get(query.get("access_token"));
			return id == null ? null : map("id", id);
		}
		case "api.twitter.com/oauth/request_token": {
			// Unlike Twitter, this stub only checks that the consumer key and callback are
			// present. It verifies no OAuth signature, so any Authorization header that carries
			// those two parameters gets a request token.
			if (isEmpty(oauth.get("oauth_consumer_key")) || isEmpty(oauth.get("oauth_callback"))) {
				return null;
			}
			String token = newToken();
			twitterRequestTokens.put(token, oauth);
			return "oauth_token=" + token + "&oauth_token_secret=" + newToken() + "&oauth_callback_confirmed=true";
		}
		case "api.twitter.com/oauth/authorize": {
			Map<String, String> request = twitterRequestTokens.get(query.get("oauth_token"));
			if (request == null) {
				return null;
			}
			// Unlike Twitter, there is no authorization page here. The request token is approved
			// at once for the query's user, and the callback address is answered as plain text
			// rather than as a redirect.
			request.put("verifier", newToken());
			request.put("user", user);
			request.put("userId", userId);
			return request.get("oauth_callback") + "?oauth_token=" + query.get("oauth_token") + "&oauth_verifier=" + request.get("verifier");
		}
		case "api.twitter.com/oauth/access_token": {
			// Unlike Twitter, the stub checks only that the verifier matches the one issued for
			// this request token, not the request's signature. A token that has been exchanged is
			// removed, so a second exchange gets a 404.
			Map<String, String> request = twitterRequestTokens.get(oauth.get("oauth_token"));
			if (request == null || request.get("verifier") == null || !request.get("verifier").equals(oauth.get("oauth_verifier"))) {
				return null;
			}
			twitterRequestTokens.remove(oauth.get("oauth_token"));
			return "oauth_token=" + request.get("userId") + "-" + newToken() + "&oauth_token_secret=" + newToken() + "&user_id="
					+ request.get("userId") + "&screen_name=" + request.get("user");
		}
		default:
			return null;
		}
	}

	/** the parameters of an "Authorization: OAuth k=\"v\", ..." header */
	static Map<String, String> oauthParameters(String authorization) {
		Map<String, String> parameters = new HashMap<>();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(authorization == null ? "" : authorization);
		while (m.find()) {
			parameters.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		}
		return parameters;
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	// ---- helpers

	static JSONObject answer(JSONObject content) {
		JSONObject answer = new JSONObject();
		answer.put("errorCode", SUCCESS);
		answer.put("content", content);
		return answer;
	}

	static JSONObject error(int code, String message) {
		return map("errorCode", code, "errorMessage", message);
	}

	static JSONObject map(Object... keysAndValues) {
		JSONObject map = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> map = new LinkedHashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int i = pair.indexOf('=');
				if (pair.isEmpty()) continue;
				map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
