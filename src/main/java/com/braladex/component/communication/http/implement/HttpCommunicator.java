/*
 * Sends HTTP requests on a ThreadHandler and writes the response back into the same HttpContext.
 * send, download and upload all go through execute, whose work callback builds the context from
 * the request's annotations (unless the request already is an HttpContext), fires the request
 * event, runs exchange and fires the response event. A cancelled flag shared with the completion
 * callback decides whether complete runs, and failures reach error with the handler's exception.
 * exchange sends the body through write and reads the response through copy, which also reports
 * progress.
 */
package com.braladex.component.communication.http.implement;

import com.braladex.component.communication.http.Communicator;
import com.braladex.component.communication.http.Context;
import com.braladex.component.communication.http.Encoder;
import com.braladex.component.communication.http.Progress;
import com.braladex.component.communication.http.annotation.HttpHeader;
import com.braladex.component.communication.http.annotation.HttpHost;
import com.braladex.component.communication.http.annotation.HttpParameter;
import com.braladex.component.communication.http.annotation.HttpPortal;
import com.braladex.component.delegate.Callback;
import com.braladex.component.delegate.Event;
import com.braladex.component.thread.ThreadAccessor;
import com.braladex.component.thread.ThreadHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基于HttpURLConnection的通信类：请求对象（带HttpPortal注解的对象，或直接给出的HttpContext）
 * 转成HttpContext，在线程池中发送；任何状态的HTTP响应都按完成处理，只有连接或读取失败才回调错误。
 */
public class HttpCommunicator implements Communicator {
    /**
     * Timeouts are in milliseconds, as HttpURLConnection expects: 10 s to connect and 30 s between
     * reads.
     */
    private static final int ConnectTimeout = 10000;
    private static final int ReadTimeout = 30000;
    private static final int BufferSize = 4096;

    /**
     * Fired from the work callback before sending and after the response is stored; a listener
     * that cancels either one stops complete from running.
     */
    private Event<RequestEventArgs> _requestEvent = new Event<RequestEventArgs>();
    private Event<ResponseEventArgs> _responseEvent = new Event<ResponseEventArgs>();

    @Override
    public Event<RequestEventArgs> getRequestEvent() {
        return _requestEvent;
    }

    @Override
    public Event<ResponseEventArgs> getResponseEvent() {
        return _responseEvent;
    }

    @Override
    public <T> ThreadHandler<Context> send(T request, Callback.SingleParameterCallback.ThrowExceptionCallback<Context> complete, Callback.DoubleParameterCallback<Context, Exception> error) {
        // There is no file and no progress callback, so only the context's own body is sent and
        // nothing is reported while reading.
        return execute(request, null, null, complete, error);
    }

    @Override
    public <T> ThreadHandler<Context> download(T request, Callback.SingleParameterCallback<Progress> progress, final Callback.SingleParameterCallback<Context> complete, Callback.DoubleParameterCallback<Context, Exception> error) {
        // Wraps the non-throwing complete in the throwing form execute expects; with no file path,
        // progress tracks the response body.
        return execute(request, null, progress, new Callback.SingleParameterCallback.ThrowExceptionCallback<Context>() {
            @Override
            public void invoke(Context context) {
                complete.invoke(context);
            }
        }, error);
    }

    @Override
    public <T> ThreadHandler<Context> upload(T request, String filePath, Callback.SingleParameterCallback<Progress> progress, final Callback.SingleParameterCallback<Context> complete, Callback.DoubleParameterCallback<Context, Exception> error) {
        // Here progress tracks the file upload only, since exchange drops progress when reading an
        // upload's response.
        return execute(request, filePath, progress, new Callback.SingleParameterCallback.ThrowExceptionCallback<Context>() {
            @Override
            public void invoke(Context context) {
                complete.invoke(context);
            }
        }, error);
    }

    /**
     * 创建并启动线程：请求事件被取消、或响应事件被取消时，不回调complete。
     */
    private ThreadHandler<Context> execute(final Object request, final String filePath, final Callback.SingleParameterCallback<Progress> progress, final Callback.SingleParameterCallback.ThrowExceptionCallback<Context> complete, final Callback.DoubleParameterCallback<Context, Exception> error) {
        // A caller's HttpContext is used as it is, and the identity check below then skips build;
        // any other request gets a fresh context filled from its annotations.
        final HttpContext context = request instanceof HttpContext ? (HttpContext) request : new HttpContext();
        // Shared by the work and completion callbacks; it stays false unless an event listener
        // cancels.
        final ThreadAccessor<Boolean> cancelled = new ThreadAccessor<Boolean>(false);
        ThreadHandler<Context> handler = new ThreadHandler<Context>(context, new Callback.SingleParameterCallback.ThrowExceptionCallback<ThreadHandler<Context>>() {
            @Override
            public void invoke(ThreadHandler<Context> handler) throws Exception {
                if (context != request) {
                    build(context, request);
                }
                RequestEventArgs requestArgs = new RequestEventArgs(context);
                _requestEvent.fireEvent(HttpCommunicator.this, requestArgs);
                if (requestArgs.cancelled()) {
                    cancelled.put(true);
                    return;
                }
                exchange(handler, context, filePath, progress);
                ResponseEventArgs responseArgs = new ResponseEventArgs(context);
                _responseEvent.fireEvent(HttpCommunicator.this, responseArgs);
                // The response is already in the context by now, so cancelling only stops
                // complete.
                cancelled.put(responseArgs.cancelled());
            }
        }, new Callback.SingleParameterCallback.ThrowExceptionCallback<ThreadHandler<Context>>() {
            @Override
            public void invoke(ThreadHandler<Context> handler) throws Exception {
                if (!cancelled.get()) {
                    complete.invoke(handler.context());
                }
            }
        }, new Callback.SingleParameterCallback<ThreadHandler<Context>>() {
            @Override
            public void invoke(ThreadHandler<Context> handler) {
                // The context is in whatever state the failure left it: once the request was sent,
                // its body and headers are already cleared.
                error.invoke(handler.context(), handler.Error());
            }
        });
        handler.start();
        return handler;
    }

    /**
     * 由请求对象的注解生成上下文：HttpPortal的路径、方法、编码（设置了分隔符时HttpParameter字段拼成查询串），
     * HttpHost/HttpHeader的请求头，POST时由编码器生成请求体。
     */
    private static void build(HttpContext context, Object request) throws Exception {
        // portal is dereferenced unchecked, so the request class must carry HttpPortal; HttpHost
        // is optional.
        HttpPortal.Helper.Annotation portal = HttpPortal.Helper.getAnnotation(request.getClass());
        HttpHost.Helper.Annotation host = HttpHost.Helper.getAnnotation(request.getClass());
        context._method = portal.method();
        context._encoding = portal.encoding();
        context._annotation = request;
        String uri = portal.path();
        if (host != null) {
            // The host URI is prefixed with no separator added, so one of the two parts must
            // supply it.
            uri = host.uri() + uri;
            putHeaders(context, host.headers());
        }
        // Request headers are added after the host's, so Map.put lets them replace host headers of
        // the same name.
        putHeaders(context, HttpHeader.Helper.getAnnotation(request));
        for (HttpParameter.Helper.Annotation parameter : HttpParameter.Helper.getAnnotation(request)) {
            // Only values are URL-encoded, with the portal's encoding; names go in as given.
            context._parameters.put(parameter.name(), URLEncoder.encode(parameter.value(), context._encoding));
        }
        // Parameters are appended as uri + separator + parameter() only when the portal sets a
        // separator other than HttpPortal.DefaultSeparator; otherwise they stay only in the
        // context's map.
        if (!HttpPortal.DefaultSeparator.equals(portal.separator())) {
            uri = uri + portal.separator() + context.parameter();
        }
        context._uri = uri;
        Encoder encoder = portal.encoder();
        // A null encoder or a GET method leaves the body unset.
        if (encoder != null && context._method == Context.Method.Post) {
            encoder.encode(request, context);
        }
    }

    private static void putHeaders(HttpContext context, List<HttpHeader.Helper.Annotation> headers) throws Exception {
        for (HttpHeader.Helper.Annotation header : headers) {
            // A header is kept when it is Common or its type's name equals the method's, e.g. a
            // type named Post applies only to POST requests.
            if (header.type() == HttpHeader.Type.Common || header.type().name().equals(context._method.name())) {
                context._headers.put(header.name(), header.value());
            }
        }
    }

    /**
     * 发送请求（upload时发送filePath文件），把响应的状态、响应头和响应体写回上下文。
     */
    private static void exchange(ThreadHandler<Context> handler, HttpContext context, String filePath, Callback.SingleParameterCallback<Progress> progress) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(context._uri).openConnection();
        handler.setConnection(connection);
        connection.setConnectTimeout(ConnectTimeout);
        connection.setReadTimeout(ReadTimeout);
        connection.setRequestMethod(context._method == Context.Method.Post ? "POST" : "GET");
        for (Map.Entry<String, String> header : context._headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (filePath != null) {
            // setRequestProperty replaces any Content-Type header copied from the context above.
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            File file = new File(filePath);
            InputStream input = new FileInputStream(file);
            try {
                write(connection, input, file.length(), progress);
            } finally {
                input.close();
            }
        } else if (context._method == Context.Method.Post && context._data != null) {
            write(connection, new ByteArrayInputStream(context._data), context._data.length, null);
        }
        // 请求已发出，上下文从此描述响应
        context._data = null;
        // A fresh map keeps the response headers from mixing with the request headers already
        // sent.
        context._headers = new HashMap<String, String>();
        InputStream input;
        try {
            input = connection.getInputStream();
        } catch (HttpRetryException e) {
            // 流式发送的请求收到401时无法重试，由ThreadHandler按状态码处理（401按完成处理）
            throw e;
        } catch (IOException e) {
            // 连接失败时再次抛出；4xx/5xx的响应体（如有）在错误流中
            if (connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                throw e;
            }
            // This may be null when the error response has no body; the null is handled below.
            input = connection.getErrorStream();
        }
        HttpStatus status = new HttpStatus();
        status._code = connection.getResponseCode();
        status._message = connection.getResponseMessage();
        context._status = status;
        for (String name : connection.getHeaderFields().keySet()) {
            // HttpURLConnection lists the status line under a null key, which is skipped.
            if (name != null) {
                // For a repeated header, getHeaderField returns only the last value.
                context._headers.put(name, connection.getHeaderField(name));
            }
        }
        // Content length is -1 when the server sends none and is passed on as the progress total;
        // an upload reports no download progress.
        context._data = input == null ? null : copy(input, null, connection.getContentLengthLong(), filePath == null ? progress : null);
        connection.disconnect();
    }

    private static void write(HttpURLConnection connection, InputStream input, long length, Callback.SingleParameterCallback<Progress> progress) throws Exception {
        connection.setDoOutput(true);
        // Fixed-length streaming sends without buffering the whole body, so exactly length bytes
        // must be written.
        connection.setFixedLengthStreamingMode(length);
        OutputStream output = connection.getOutputStream();
        copy(input, output, length, progress);
        output.close();
    }

    /**
     * 复制数据流（output为null时返回读到的数据），百分比变化时报告进度。
     */
    private static byte[] copy(InputStream input, OutputStream output, long total, Callback.SingleParameterCallback<Progress> progress) throws Exception {
        // A buffer is created only when there is no output stream, and the bytes read are returned
        // from it.
        ByteArrayOutputStream buffer = output == null ? new ByteArrayOutputStream() : null;
        byte[] bytes = new byte[BufferSize];
        long start = System.currentTimeMillis();
        long count = 0;
        int percentage = -1;
        int length;
        while ((length = input.read(bytes)) != -1) {
            (output == null ? buffer : output).write(bytes, 0, length);
            count += length;
            if (progress != null) {
                // Speed is KB per second since start, with elapsed time clamped to at least 1 ms
                // to avoid dividing by zero: 512000 bytes after 2000 ms give 500 / 2000 * 1000 =
                // 250 KB/s.
                HttpProgress value = new HttpProgress(count / 1024f / Math.max(System.currentTimeMillis() - start, 1) * 1000, count, total);
                // Reports only when the percentage changes, so the first chunk always reports (the
                // last value starts at -1) and later chunks within the same percent stay silent.
                if (value.percentage() != percentage) {
                    percentage = value.percentage();
                    progress.invoke(value);
                }
            }
        }
        return buffer == null ? null : buffer.toByteArray();
    }
}
