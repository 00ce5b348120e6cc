/*
 * Holds the process-wide state every request class shares: one HttpCommunicator and one
 * JsonDecoder, both created at class load and returned by static accessors, plus the static Cookie
 * header value. Since the communicator is a single instance, a handler added to its events sees
 * the requests of every caller of communicator().
 */
package com.pritenor.api.host;

import com.braladex.component.communication.http.Communicator;
import com.braladex.component.communication.http.annotation.HttpHeader;
import com.braladex.component.communication.http.implement.HttpCommunicator;
import com.pritenor.api.parser.JsonDecoder;

/**
 * Base of every request class. The communicator and decoder are shared by all requests.
 */
public class Endpoint {

	/**
	 * The login cookie. The transport reads public fields for headers, static ones included, and
	 * leaves this header out while it is null.
	 */
	@HttpHeader(name = "Cookie")
	public static String Cookie;

	private static final HttpCommunicator _communicator = new HttpCommunicator();

	private static final JsonDecoder _decoder = new JsonDecoder();

	/**
	 * Callers get the Communicator interface type, not HttpCommunicator.
	 */
	public static Communicator communicator() {
		return _communicator;
	}

	/**
	 * A shared instance, used for its instance decode(Context, Class).
	 */
	public static JsonDecoder decoder() {
		return _decoder;
	}

}
