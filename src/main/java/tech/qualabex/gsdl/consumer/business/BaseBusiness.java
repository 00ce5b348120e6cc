/*
 * Sends one HTTP query per call and routes the reply to one of three outcomes that a subclass
 * reports to its listener. startQuery sets isRequesting and hands an Endpoint to
 * HttpDataLoader.request. Its success callback goes to displayResult, which switches on the HTTP
 * status on the UI thread; its error callback reports a time-out. Each outcome method
 * (querySuccess, queryFailed, queryException) clears isRequesting before calling its abstract
 * callback. Subclasses must set mContext before a query starts, because the UI-thread hops and
 * string lookups both use it.
 */
package tech.qualabex.gsdl.consumer.business;

import android.app.Activity;

import com.pritenor.api.host.Endpoint;
import com.braladex.component.communication.http.Context;
import com.braladex.component.communication.http.implement.HttpContext;
import com.braladex.component.delegate.Callback;
import com.braladex.component.thread.ThreadHandler;
import com.dramerix.androidwidget.utils.LogEx;

import tech.qualabex.gsdl.consumer.R;
import tech.qualabex.gsdl.consumer.application.BaseApplication;
import tech.qualabex.gsdl.consumer.http.HttpDataLoader;
import tech.qualabex.gsdl.consumer.utils.SharedUtil;

import java.net.HttpURLConnection;

public abstract class BaseBusiness {
    public static final String TAG = "BaseBusiness";

    public static final int QUERY_RESULT_SUCCESS = 291; // 成功
    public static final int QUERY_RESULT_FAILED = 292; // 失败
    public static final int QUERY_RESULT_EXCEPTION = 293; // 异常

    /**
     * Delay in milliseconds that the subclasses' test queries wait before reporting a fake
     * success.
     */
    protected static final int TEST_QUERY_MILLS = 800;

    protected final String EX_NEED_PICTURE_CAPTCHA = "EX_CaptchaArgument"; // 图片验证码
    protected final String EX_PAY_PASSWORD_FROZEN = "EX_PasswordArgument"; // 支付密码被冻结
    /**
     * Compared with the message of a 400 reply in disposeErrorMessage; a match is replaced by the
     * localized version warning.
     */
    protected final String EX_ILLEGAL_VERSION = "EX_IllegalVersion"; // 版本号非法

    /**
     * Set by subclass constructors and used to post to the UI thread and to resolve string
     * resource IDs, so it must not be null once a query starts.
     */
    protected Activity mContext; // 上下文对象
    /**
     * Handle returned by the latest HttpDataLoader.request call; each startQuery overwrites it,
     * and cancelQuery closes it.
     */
    protected ThreadHandler<Context> mThreadHandler; // 并发处理器
    /**
     * Initialized when each instance is constructed, so BaseApplication.getInstance() must return
     * an instance by then.
     */
    protected SharedUtil mSpu = BaseApplication.getInstance().getSharedPreferencesUtil();
    /**
     * When true, the subclasses' query methods take their delayed test path instead of sending a
     * request.
     */
    protected boolean isTest = false; // 是否测试
    /**
     * Set by startQuery and cleared by each outcome method and by cancelQuery; the subclasses'
     * query methods refuse to start while it is true.
     */
    protected boolean isRequesting = false; // 本次请求是否在执行中

    protected void startRequest() {
        isRequesting = true;
    }

    protected void stopRequest() {
        isRequesting = false;
    }

    public boolean isRequesting() {
        return isRequesting;
    }

    /**
     * 开始查询
     * @param annotation 请求注解
     * @param classT 请求结果类
     */
    protected <T> void startQuery(final Endpoint annotation, final Class<T> classT) {
        // Defaults isNeedCache to true.
        startQuery(annotation, classT, true);
    }

    /**
     * 开始查询
     * @param annotation 请求注解
     * @param classT 请求结果类
     */
    protected <T> void startQuery(final Endpoint annotation, final Class<T> classT,
                                  boolean isNeedCache) {

        // The flag is set before the request is sent, so a second query() call made before any
        // callback arrives is rejected.
        startRequest();

        // 创建并发处理器，发送HTTP请求
        mThreadHandler = HttpDataLoader.request(annotation, classT,
                new Callback.DoubleParameterCallback<T, HttpContext>() {
                    @Override
                    public void invoke(final T result, final HttpContext httpContext) {
                        // 处理查询结果
                        displayResult(result, httpContext);
                    }
                },
                new Callback.DoubleParameterCallback<HttpContext, Exception>() {
                    @Override
                    public void invoke(HttpContext httpContext, Exception e) {
                        // 异常信息回调
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                queryException(R.string.warning_net_time_out);
                            }
                        });
                    }
                },
                isNeedCache);
    }

    protected <Response> void displayResult(final Response result, final HttpContext httpContext) {
        // Runs the whole status switch on the UI thread, so the subclass handlers and listener
        // callbacks below all execute there; the status comes from httpContext, not from the
        // result.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int status = httpContext.status().code();
                LogEx.d(TAG, "status:" + status);
                switch (status) {
                    // Only 200 reaches the subclass parser; for example, 404 falls to default and
                    // reports warning_http_error.
                    case HttpURLConnection.HTTP_OK:
                        // 成功，调用具体业务处理结果
                        disposeQueryResult(httpContext, result);
                        break;
                    // A 400 reply carries an error message extracted by
                    // HttpDataLoader.getErrorMessage, and it is reported as a failure rather than
                    // as an exception.
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        disposeErrorMessage(httpContext, HttpDataLoader.getErrorMessage(httpContext));
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        disposeUnauthorizedException(httpContext);
                        break;
                    // 502 and 503 report an exception with a null message, so no text reaches the
                    // callback.
                    case HttpURLConnection.HTTP_BAD_GATEWAY:
                    case HttpURLConnection.HTTP_UNAVAILABLE:
                        LogEx.d(TAG, httpContext.status().message());
                        queryException(null);
                        break;
                    default:
                        LogEx.d(TAG, httpContext.status().message());
                        queryException(R.string.warning_http_error);
                        break;
                }
            }
        });
    }

    /**
     * 子类实现具体的业务处理
     * @param result 查询结果
     * @param httpContext HTTP请求上下文
     * @param <Response> 查询结果类型
     */
    protected abstract <Response> void disposeQueryResult(HttpContext httpContext, Response result);

    /**
     * 查询成功
     * @param resId 回调信息资源ID
     */
    protected void querySuccess(int resId) {
        querySuccess(mContext.getString(resId));
    }

    /**
     * 查询成功
     * @param callbackMessage 回调信息
     */
    protected void querySuccess(String callbackMessage) {
        // The flag is cleared before the callback, so a listener can start a new query from inside
        // it.
        stopRequest();

        querySuccessCallback(callbackMessage);
    }

    /**
     * 查询成功的回调
     * @param callbackMessage 回调信息
     */
    protected abstract void querySuccessCallback(String callbackMessage);

    /**
     * 处理授权异常信息
     * @param httpContext HTTP请求上下文
     */
    protected void disposeUnauthorizedException(HttpContext httpContext) {
        // For 401 the base behavior reports an exception with no message; the null literal
        // resolves to the String overload, and subclasses may override this.
        queryException(null);
    }

    /**
     * 处理错误消息
     * @param httpContext HTTP请求上下文
     * @param message 错误消息
     */
    protected void disposeErrorMessage(HttpContext httpContext, String message) {
        // Only the exact EX_ILLEGAL_VERSION text is mapped to a resource string; any other message
        // is passed on unchanged.
        if (message.equals(EX_ILLEGAL_VERSION)) {
            queryFailed(R.string.warning_version_illegal);
        } else {
            queryFailed(message);
        }
    }

    /**
     * 查询失败
     * @param resId 回调信息资源ID
     */
    protected void queryFailed(int resId) {
        queryFailed(mContext.getString(resId));
    }

    /**
     * 查询失败
     * @param callbackMessage 回调信息
     */
    protected void queryFailed(String callbackMessage) {
        stopRequest();

        queryFailedCallback(callbackMessage);
    }

    /**
     * 查询失败的回调
     * @param callbackMessage 回调信息
     */
    protected abstract void queryFailedCallback(String callbackMessage);

    /**
     * 查询异常
     * @param resId 回调信息资源ID
     */
    protected void queryException(int resId) {
        queryException(mContext.getString(resId));
    }

    /**
     * 查询异常
     * @param callbackMessage 回调信息
     */
    protected void queryException(String callbackMessage) {
        stopRequest();

        queryExceptionCallback(callbackMessage);
    }

    /**
     * 查询异常的回调
     * @param callbackMessage 回调信息
     */
    protected abstract void queryExceptionCallback(String callbackMessage);

    /**
     * 取消查询
     */
    public void cancelQuery() {
        // Still null if no query has been started yet.
        if (mThreadHandler != null) {
            mThreadHandler.close();
        }

        // Clears the busy flag without invoking any of the three outcome callbacks.
        stopRequest();
    }

}
