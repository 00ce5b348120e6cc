/*
 * Stand-in for the API servers that the @HttpPortal paths name (the parameter and version
 * services, the latest-version query, the upload handler and the files it stores), for the start
 * command and the tests. One in-memory server on a free loopback port; requests reach it through
 * NetConst.ServerIp. It reads and writes JSON with the project's own JsonDecoder and JsonEncoder.
 * It is also a plain stand-in for WeChat's sign-in service (sns/oauth2/access_token and
 * sns/userinfo, in WeChat's JSON field names): it knows no user and no code until a test's own
 * putWechatCode call stores one.
 */
package com.pritenor.api.server;

import com.braladex.component.composition.Indictor;
import com.braladex.component.composition.Pager;
import com.pritenor.api.model.Parameter;
import com.pritenor.api.model.ParameterPagedResult;
import com.pritenor.api.model.Version;
import com.pritenor.api.model.VersionPagedResult;
import com.pritenor.api.parser.JsonDecoder;
import com.pritenor.api.parser.JsonEncoder;
import com.pritenor.api.service.ParameterService;
import com.pritenor.api.service.VersionService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiServer {

	/**
	 * Text of the Message header when an installed version is newer than any stored one.
	 */
	public static final String IllegalVersion = "EX_IllegalVersion";

	/**
	 * Text of the Message header when the asked client has no version.
	 */
	public static final String NoVersion = "该客户端没有版本";

	/**
	 * Text of the Message header for a body it cannot read or an item it cannot take.
	 */
	public static final String BadRequest = "请求参数错误";

	private static HttpServer _server;
	private static String _base;
	private static int _status;
	private static final Map<String, Version> _latest = new HashMap<>();
	private static final Map<String, Version> _versions = new LinkedHashMap<>();
	private static final Map<String, Parameter> _parameters = new LinkedHashMap<>();
	private static final Map<String, byte[]> _files = new HashMap<>();
	private static final Map<String, Map<String, Object>> _wechatCodes = new HashMap<>();
	private static final Map<String, Map<String, Object>> _wechatTokens = new HashMap<>();

	/**
	 * Starts an empty server and returns its base, like "http://127.0.0.1:PORT".
	 */
	public static synchronized String start() throws IOException {
		stop();
		_latest.clear();
		_versions.clear();
		_parameters.clear();
		_files.clear();
		_wechatCodes.clear();
		_wechatTokens.clear();
		_status = 0;
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		_server.createContext("/", ApiServer::handle);
		_server.start();
		_base = "http://127.0.0.1:" + _server.getAddress().getPort();
		return _base;
	}

	public static synchronized void stop() {
		if (_server != null) {
			_server.stop(0);
			_server = null;
		}
	}

	/**
	 * The version that config/version/getLasterVersion answers for this client.
	 */
	public static synchronized void putVersion(String client, Version version) {
		_latest.put(client, version);
	}

	/**
	 * A WeChat sign-in code that sns/oauth2/access_token exchanges once for an access token of this
	 * user; user holds WeChat's userinfo fields (openid, nickname, sex, province, city, country,
	 * headimgurl, privilege, unionid), and sns/userinfo answers them for that token and openid.
	 */
	public static synchronized void putWechatCode(String code, Map<String, Object> user) {
		_wechatCodes.put(code, user);
	}

	/**
	 * Answers every request with this status and no body, as a gateway in maintenance (502, 503)
	 * would; 0 serves normally again.
	 */
	public static synchronized void setStatus(int status) {
		_status = status;
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String operation = path.substring(path.lastIndexOf('/') + 1);
			byte[] body = read(exchange.getRequestBody());
			if (_status != 0) {
				reply(exchange, _status, null);
			} else if (path.endsWith("/ParameterService.svc/" + operation)) {
				parameters(exchange, operation, new String(body, StandardCharsets.UTF_8));
			} else if (path.endsWith("/VersionService.svc/" + operation)) {
				versions(exchange, operation, new String(body, StandardCharsets.UTF_8));
			} else if (path.endsWith("/config/version/getLasterVersion")) {
				latest(exchange, query(exchange));
			} else if (path.endsWith("/sns/oauth2/access_token")) {
				wechatToken(exchange, query(exchange));
			} else if (path.endsWith("/sns/userinfo")) {
				wechatUser(exchange, query(exchange));
			} else if (path.endsWith("/Upload.ashx")) {
				String file = "/Upload/" + (_files.size() + 1);
				_files.put(file, body);
				reply(exchange, 200, (_base + file).getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
			} else if (_files.containsKey(path)) {
				reply(exchange, 200, _files.get(path), "application/octet-stream");
			} else {
				reply(exchange, 404, null);
			}
		} catch (RuntimeException e) {
			// a body that is no JSON of the request
			refuse(exchange, BadRequest);
		} finally {
			exchange.close();
		}
	}

	private static void parameters(HttpExchange exchange, String operation, String body) throws IOException {
		switch (operation) {
			case "Get": {
				ParameterService.GetRequest request = JsonDecoder.decode(body, ParameterService.GetRequest.class);
				if (request == null || request.Code == null) {
					refuse(exchange, BadRequest);
				} else {
					reply(exchange, 200, _parameters.get(request.Code));
				}
				return;
			}
			case "Query": {
				ParameterService.QueryRequest request = JsonDecoder.decode(body, ParameterService.QueryRequest.class);
				ParameterPagedResult result = new ParameterPagedResult();
				result.Items = page(_parameters, request == null ? null : request.Pager).toArray(new Parameter[0]);
				reply(exchange, 200, result);
				return;
			}
			case "Add":
			case "Modify": {
				Parameter item = JsonDecoder.decode(body, ParameterService.AddRequest.class).Item;
				change(exchange, _parameters, item == null ? null : item.Code, item, operation.equals("Add"));
				return;
			}
			case "Remove": {
				Parameter[] items = JsonDecoder.decode(body, ParameterService.RemoveRequest.class).Items;
				List<String> keys = new ArrayList<>();
				for (Parameter item : items) {
					keys.add(item.Code);
				}
				remove(exchange, _parameters, keys);
				return;
			}
			default:
				reply(exchange, 404, null);
		}
	}

	private static void versions(HttpExchange exchange, String operation, String body) throws IOException {
		switch (operation) {
			case "Query": {
				VersionService.QueryRequest request = JsonDecoder.decode(body, VersionService.QueryRequest.class);
				VersionPagedResult result = new VersionPagedResult();
				result.Items = page(_versions, request == null ? null : request.Pager).toArray(new Version[0]);
				reply(exchange, 200, result);
				return;
			}
			case "Add":
			case "Modify": {
				Version item = JsonDecoder.decode(body, VersionService.AddRequest.class).Item;
				change(exchange, _versions, item == null ? null : String.valueOf(item.Number), item, operation.equals("Add"));
				return;
			}
			case "Remove": {
				Version[] items = JsonDecoder.decode(body, VersionService.RemoveRequest.class).Items;
				List<String> keys = new ArrayList<>();
				for (Version item : items) {
					keys.add(String.valueOf(item.Number));
				}
				remove(exchange, _versions, keys);
				return;
			}
			default:
				reply(exchange, 404, null);
		}
	}

	/**
	 * The latest version stored for the asked client; a client without a version, or a number above
	 * the stored one, is refused.
	 */
	private static void latest(HttpExchange exchange, Map<String, String> query) throws IOException {
		Version version = _latest.get(query.get("client"));
		int number = Integer.parseInt(query.getOrDefault("number", "0"));
		if (version == null) {
			refuse(exchange, NoVersion);
		} else if (number > version.Number) {
			refuse(exchange, IllegalVersion);
		} else {
			reply(exchange, 200, version);
		}
	}

	/**
	 * Exchanges a stored code, once, for a new access token of its user.
	 */
	private static void wechatToken(HttpExchange exchange, Map<String, String> query) throws IOException {
		// The appid, secret and grant_type in the query are never read, and a stored code never
		// expires, only its single use counts. WeChat's service, by contrast, rejects a wrong
		// appid or secret and lets a code lapse after a few minutes.
		Map<String, Object> user = _wechatCodes.remove(String.valueOf(query.get("code")));
		if (user == null) {
			wechatError(exchange, 40029, "invalid code");
			return;
		}
		String token = UUID.randomUUID().toString();
		// The token is stored with no expiry and stays valid until the next start, although the
		// reply says expires_in 7200. On WeChat it lapses after those seconds.
		_wechatTokens.put(token, user);
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("access_token", token);
		result.put("expires_in", 7200);
		// This refresh token is kept nowhere and sns/oauth2/refresh_token is not served, so
		// nothing can renew with it, unlike WeChat.
		result.put("refresh_token", UUID.randomUUID().toString());
		result.put("openid", user.get("openid"));
		result.put("scope", "snsapi_userinfo");
		reply(exchange, 200, result);
	}

	/**
	 * The user of an access token, when the openid is that user's.
	 */
	private static void wechatUser(HttpExchange exchange, Map<String, String> query) throws IOException {
		Map<String, Object> user = _wechatTokens.get(String.valueOf(query.get("access_token")));
		if (user == null) {
			wechatError(exchange, 40014, "invalid access_token");
		} else if (!String.valueOf(user.get("openid")).equals(query.get("openid"))) {
			wechatError(exchange, 40003, "invalid openid");
		} else {
			// The reply is the whole stored map, with whatever keys the test put in it, and the
			// lang parameter is ignored.
			reply(exchange, 200, user);
		}
	}

	/**
	 * WeChat answers a refused request with 200 and its error JSON.
	 */
	private static void wechatError(HttpExchange exchange, int code, String message) throws IOException {
		Map<String, Object> error = new LinkedHashMap<>();
		error.put("errcode", code);
		error.put("errmsg", message);
		reply(exchange, 200, error);
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int index = pair.indexOf('=');
			if (index > 0) {
				query.put(pair.substring(0, index), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
			}
		}
		return query;
	}

	/**
	 * Add takes a new key only, Modify an existing one; the Indictor counts the items changed.
	 */
	private static <T> void change(HttpExchange exchange, Map<String, T> store, String key, T item, boolean add) throws IOException {
		if (key == null || (add && store.containsKey(key))) {
			refuse(exchange, BadRequest);
			return;
		}
		Indictor result = new Indictor();
		if (add || store.containsKey(key)) {
			store.put(key, item);
			result.Count = 1;
		}
		reply(exchange, 200, result);
	}

	private static <T> void remove(HttpExchange exchange, Map<String, T> store, List<String> keys) throws IOException {
		Indictor result = new Indictor();
		for (String key : keys) {
			if (store.remove(key) != null) {
				result.Count++;
			}
		}
		reply(exchange, 200, result);
	}

	/**
	 * Page Index (from 0) of Size items; all items without a pager.
	 */
	private static <T> List<T> page(Map<String, T> store, Pager pager) {
		List<T> items = new ArrayList<>(store.values());
		if (pager == null) {
			return items;
		}
		int from = Math.min(pager.Index * pager.Size, items.size());
		return items.subList(from, Math.min(from + pager.Size, items.size()));
	}

	private static void refuse(HttpExchange exchange, String message) throws IOException {
		exchange.getResponseHeaders().set("Message", Base64.getEncoder().encodeToString(message.getBytes(StandardCharsets.UTF_8)));
		reply(exchange, 400, null);
	}

	private static void reply(HttpExchange exchange, int status, Object item) throws IOException {
		reply(exchange, status, item == null ? null : JsonEncoder.encode(item).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
	}

	private static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		if (body != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			exchange.getResponseBody().write(body);
		}
	}

	private static byte[] read(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		while ((length = input.read(buffer)) != -1) {
			output.write(buffer, 0, length);
		}
		return output.toByteArray();
	}

}
