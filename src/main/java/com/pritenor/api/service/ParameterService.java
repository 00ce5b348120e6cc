/*
 * Static client calls for a remote parameter service. Each operation pairs a request class,
 * annotated with HttpPortal as a JSON-encoded POST to its own path, with a static method. That
 * method sends the request through Endpoint.communicator(), decodes the resulting Context with
 * Endpoint.decoder() into the expected type, and passes the result and the context to complete.
 * The error callback is handed to the communicator unchanged.
 */
package com.pritenor.api.service;

import com.pritenor.api.host.Endpoint;
import com.pritenor.api.model.Parameter;
import com.pritenor.api.model.ParameterPagedResult;
import com.pritenor.api.parser.JsonEncoder;
import com.braladex.component.communication.http.Context;
import com.braladex.component.communication.http.annotation.HttpPortal;
import com.braladex.component.composition.Condition;
import com.braladex.component.composition.Indictor;
import com.braladex.component.composition.Pager;
import com.braladex.component.composition.Sorter;
import com.braladex.component.delegate.Callback;
import com.braladex.component.thread.ThreadHandler;
import com.google.gson.annotations.SerializedName;

public class ParameterService {

	/**
	 * SerializedName is Gson's annotation; it makes the JSON key "code" even though the field is
	 * named Code.
	 */
	@HttpPortal(method = Context.Method.Post, path = "https://api.shop.example/Mall/Json/ParameterService.svc/Get", encoder = JsonEncoder.class)
	public static class GetRequest extends Endpoint {

		@SerializedName(value = "code")
		public String Code;

	}

	/**
	 * complete runs only inside the success callback, after decoding into a single Parameter
	 * succeeds. An exception from decode leaves the ThrowExceptionCallback before complete is
	 * reached.
	 */
	public static ThreadHandler<Context> Get(GetRequest request, Callback.DoubleParameterCallback<Parameter, Context> complete, Callback.DoubleParameterCallback<Context, Exception> error) {
		return Endpoint.communicator().send(request, new Callback.SingleParameterCallback.ThrowExceptionCallback<Context>() {

			public void invoke(Context context) throws Exception {
				// complete is captured from the enclosing method by the anonymous class, so the
				// parameter must stay effectively final.
				Parameter item = Endpoint.decoder().decode(context, Parameter.class);
				complete.invoke(item, context);
			}

		}, error);
	}

	/**
	 * Takes a filter condition, any number of sort orders and a pager. The service's keys are
	 * fixed by SerializedName.
	 */
	@HttpPortal(method = Context.Method.Post, path = "https://api.shop.example/Mall/Json/ParameterService.svc/Query", encoder = JsonEncoder.class)
	public static class QueryRequest extends Endpoint {

		@SerializedName(value = "condition")
		public Condition Condition;

		@SerializedName(value = "sorts")
		public Sorter[] Sorts;


		@SerializedName(value = "pager")
		public Pager Pager;

	}

	/**
	 * Decodes into a paged result type rather than a single Parameter.
	 */
	public static ThreadHandler<Context> Query(QueryRequest request, Callback.DoubleParameterCallback<ParameterPagedResult, Context> complete, Callback.DoubleParameterCallback<Context, Exception> error) {
		return Endpoint.communicator().send(request, new Callback.SingleParameterCallback.ThrowExceptionCallback<Context>() {
			public void invoke(Context context) throws Exception {
				ParameterPagedResult results = Endpoint.decoder().decode(context, ParameterPagedResult.class);
				complete.invoke(results, context);
			}
		}, error);
	}

	/**
	 * Carries one Parameter under the JSON key "item".
	 */
	@HttpPortal(method = Context.Method.Post, path = "https://api.shop.example/Mall/Json/ParameterService.svc/Add", encoder = JsonEncoder.class)
	public static class AddRequest extends Endpoint {

		@SerializedName(value = "item")
		public Parameter Item;

	}

	/**
	 * The decoded Indictor, not the added item, is what reaches complete.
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
	@HttpPortal(method = Context.Method.Post, path = "https://api.shop.example/Mall/Json/ParameterService.svc/Modify", encoder = JsonEncoder.class)
	public static class ModifyRequest extends Endpoint {

		@SerializedName(value = "item")
		public Parameter Item;

	}

	/**
	 * Like Add, it decodes the response into an Indictor.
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
	 * Takes an array under the key "items", so several parameters can be removed in one request.
	 */
	@HttpPortal(method = Context.Method.Post, path = "https://api.shop.example/Mall/Json/ParameterService.svc/Remove", encoder = JsonEncoder.class)
	public static class RemoveRequest extends Endpoint {

		@SerializedName(value = "items")
		public Parameter[] Items;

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
