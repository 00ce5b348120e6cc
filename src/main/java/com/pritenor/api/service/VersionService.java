/*
 * Static client calls for a remote version service, built the same way as the parameter calls.
 * Each request class carries an HttpPortal, and each static method sends the request through
 * Endpoint.communicator() and decodes the Context into the expected type for complete. Get is the
 * exception: it is an HTTP GET to a separate host with separator "?", and it carries HttpParameter
 * fields instead of Gson-named body fields. The other four POST to another host.
 */
package com.pritenor.api.service;

import com.pritenor.api.host.Endpoint;
import com.pritenor.api.model.Version;
import com.pritenor.api.model.VersionPagedResult;
import com.pritenor.api.parser.JsonEncoder;
import com.braladex.component.communication.http.Context;
import com.braladex.component.communication.http.annotation.HttpParameter;
import com.braladex.component.communication.http.annotation.HttpPortal;
import com.braladex.component.composition.Condition;
import com.braladex.component.composition.Indictor;
import com.braladex.component.composition.Pager;
import com.braladex.component.composition.Sorter;
import com.braladex.component.delegate.Callback;
import com.braladex.component.thread.ThreadHandler;
import com.google.gson.annotations.SerializedName;

public class VersionService {

	/**
	 * Unlike the other requests, its fields use HttpParameter rather than SerializedName. The
	 * annotation has no name, so the parameter keys are the field names "client" and "number".
	 */
	@HttpPortal(method = Context.Method.Get, path = "https://debug.config.example/platform/api/config/version/getLasterVersion", separator = "?", encoder = JsonEncoder.class)
	public static class GetRequest extends Endpoint {

		/**
		 * A null client resolves to an empty string through HttpParameter's helper rather than
		 * being left out.
		 */
		@HttpParameter
		public String client;

		/**
		 * Being a primitive, it always has a value: an unset request sends "0".
		 */
		@HttpParameter
		public int number;

	}

	/**
	 * Decodes into a single Version; complete runs only after decoding succeeds.
	 */
	public static ThreadHandler<Context> Get(GetRequest request, Callback.DoubleParameterCallback<Version, Context> complete, Callback.DoubleParameterCallback<Context, Exception> error) {
		return Endpoint.communicator().send(request, new Callback.SingleParameterCallback.ThrowExceptionCallback<Context>() {

			// An exception from decode is thrown out of this callback before complete runs.
			public void invoke(Context context) throws Exception {
				Version item = Endpoint.decoder().decode(context, Version.class);
				complete.invoke(item, context);
			}

		}, error);
	}

	/**
	 * This request and the write requests below POST JSON to a different host from Get.
	 */
	@HttpPortal(method = Context.Method.Post, path = "https://test.platform.example/Platform/Json/VersionService.svc/Query", encoder = JsonEncoder.class)
	public static class QueryRequest extends Endpoint {

		@SerializedName(value = "condition")
		public Condition Condition;

		@SerializedName(value = "sorts")
		public Sorter[] Sorts;


		@SerializedName(value = "pager")
		public Pager Pager;

	}

	/**
	 * Decodes into a paged result of versions.
	 */
	public static ThreadHandler<Context> Query(QueryRequest request, Callback.DoubleParameterCallback<VersionPagedResult, Context> complete, Callback.DoubleParameterCallback<Context, Exception> error) {
		return Endpoint.communicator().send(request, new Callback.SingleParameterCallback.ThrowExceptionCallback<Context>() {
			public void invoke(Context context) throws Exception {
				VersionPagedResult results = Endpoint.decoder().decode(context, VersionPagedResult.class);
				complete.invoke(results, context);
			}
		}, error);
	}

	/**
	 * Carries one Version under the JSON key "item".
	 */
	@HttpPortal(method = Context.Method.Post, path = "https://test.platform.example/Platform/Json/VersionService.svc/Add", encoder = JsonEncoder.class)
	public static class AddRequest extends Endpoint {

		@SerializedName(value = "item")
		public Version Item;

	}

	/**
	 * complete receives the decoded Indictor and the context, not the added Version.
	 */
	public static ThreadHandler<Context> Add(AddRequest request, Callback.DoubleParameterCallback<Indictor, Context> complete, Callback.DoubleParameterCallback<Context, Exception> error) {
		return Endpoint.communicator().send(request, new Callback.SingleParameterCallback.ThrowExceptionCallback<Context>() {

			public void invoke(Context context) throws Exception {
				Indictor result = Endpoint.decoder().decode(context, Indictor.class);
				complete.invoke(result, context);
			}
		}, error);
	}

	/**
	 * Same body shape as AddRequest; only the path differs.
	 */
	@HttpPortal(method = Context.Method.Post, path = "https://test.platform.example/Platform/Json/VersionService.svc/Modify", encoder = JsonEncoder.class)
	public static class ModifyRequest extends Endpoint {

		@SerializedName(value = "item")
		public Version Item;

	}

	/**
	 * Decodes the response into an Indictor, as Add does.
	 */
	public static ThreadHandler<Context> Modify(ModifyRequest request, Callback.DoubleParameterCallback<Indictor, Context> complete, Callback.DoubleParameterCallback<Context, Exception> error) {
		return Endpoint.communicator().send(request, new Callback.SingleParameterCallback.ThrowExceptionCallback<Context>() {

			public void invoke(Context context) throws Exception {
				Indictor result = Endpoint.decoder().decode(context, Indictor.class);
				complete.invoke(result, context);
			}
		}, error);
	}

	/**
	 * Takes an array under the key "items", so several versions can be removed in one request.
	 */
	@HttpPortal(method = Context.Method.Post, path = "https://test.platform.example/Platform/Json/VersionService.svc/Remove", encoder = JsonEncoder.class)
	public static class RemoveRequest extends Endpoint {

		@SerializedName(value = "items")
		public Version[] Items;

	}

	/**
	 * One Indictor is decoded for the whole batch.
	 */
	public static ThreadHandler<Context> Remove(RemoveRequest request, Callback.DoubleParameterCallback<Indictor, Context> complete, Callback.DoubleParameterCallback<Context, Exception> error) {
		return Endpoint.communicator().send(request, new Callback.SingleParameterCallback.ThrowExceptionCallback<Context>() {

			public void invoke(Context context) throws Exception {
				Indictor result = Endpoint.decoder().decode(context, Indictor.class);
				complete.invoke(result, context);
			}
		}, error);
	}

}
