/*
 * Writes request objects as JSON with one static Gson that JsonDecoder also reads with. As an
 * Encoder it puts the JSON bytes and a matching Content-Type header on the outgoing Context.
 */
package com.pritenor.api.parser;

import com.braladex.component.communication.http.Context;
import com.braladex.component.communication.http.Encoder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Collections;

/**
 * JSON through Gson: fields go out under their SerializedName keys, dates in one format that
 * JsonDecoder reads back.
 */
public class JsonEncoder implements Encoder {

	/**
	 * Package-private so JsonDecoder can share it; dates carry a literal T, milliseconds and a
	 * numeric zone offset such as +0800.
	 */
	static final Gson Gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

	public static String encode(Object instance) {
		return Gson.toJson(instance);
	}

	/**
	 * The request as JSON in the context's encoding becomes the body.
	 */
	@Override
	public void encode(Object request, Context context) throws Exception {
		context.set(Context.Attribute.Data, encode(request).getBytes(context.encoding()));
		// The charset in the header is the same encoding used for the bytes above.
		context.set(Context.Attribute.Headers, Collections.singletonMap("Content-Type", "application/json; charset=" + context.encoding()));
	}

}
