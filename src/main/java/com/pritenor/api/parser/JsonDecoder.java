/*
 * Turns JSON text or a reply body back into objects with the Gson instance JsonEncoder writes
 * with, so both sides share one date format.
 */
package com.pritenor.api.parser;

import com.braladex.component.communication.http.Context;

/**
 * Reads what JsonEncoder writes.
 */
public class JsonDecoder {

	/**
	 * Returns null for null.
	 */
	public static <T> T decode(String json, Class<T> type) {
		if (json == null) {
			return null;
		}
		return JsonEncoder.Gson.fromJson(json, type);
	}

	/**
	 * Decodes a reply body in the context's encoding; null when the reply has no body.
	 */
	public <T> T decode(Context context, Class<T> type) throws Exception {
		byte[] data = context.data();
		if (data == null || data.length == 0) {
			return null;
		}
		// The bytes are read with context.encoding() as the charset, the same one the encoder uses
		// for request bodies.
		return decode(new String(data, context.encoding()), type);
	}

}
