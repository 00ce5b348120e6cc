/*
 * Asks the server for a Version using the app's version code and returns it to an
 * IQueryVersionListener, together with the isSecret flag given to query(). The request flows
 * through BaseBusiness's startQuery and status switch. A 200 body is cast to Version and reported
 * as success; any other outcome yields a null Version. isSecret is stored on each call so that
 * every outcome callback can echo it back.
 */
package tech.qualabex.gsdl.consumer.business;

import android.app.Activity;
import android.os.Handler;

import com.pritenor.api.model.Version;
import com.pritenor.api.service.VersionService;
import com.braladex.component.communication.http.implement.HttpContext;
import com.dramerix.androidwidget.utils.Global;

/**
 * 查询版本的业务类
 */
public class QueryVersionBusiness extends BaseBusiness {

    public static final String TAG = "QueryVersionBusiness";

    private Version mVersion;
    private boolean isSecret; // 是否不显示提示

    public interface IQueryVersionListener {
        void queryVersionResult(boolean isSecret, Version version, String callbackMessage);
    }

    private IQueryVersionListener mListener;

    public QueryVersionBusiness(Activity context, IQueryVersionListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Returns false, leaving isSecret unchanged, if a request is already in flight.
     */
    public boolean query(boolean isSecret) {
        if (isRequesting()) return false;

        this.isSecret = isSecret;

        if (isTest) {
            testQuery();
        } else {
            int versionCode = Global.getVersionCode(mContext);

            VersionService.GetRequest request = new VersionService.GetRequest();
            request.client = "cowx-gsmh-consumer-foreground-Android";
            // Adds the value from Global.getVersionCode to the request, unlike the config query,
            // which sets only client.
            request.number = versionCode;
            startQuery(request, Version.class);
        }

        return true;
    }

    private void testQuery() {
        // Reports success with whatever mVersion already holds, which is null until a real query
        // has succeeded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                querySuccess(null);
            }
        }, TEST_QUERY_MILLS);
    }

    @Override
    protected void disposeUnauthorizedException(HttpContext httpContext) {
        // 401 不发出提示
        queryException(null);
    }

    @Override
    protected <Response> void disposeQueryResult(HttpContext httpContext, Response result) {
        if (httpContext.annotation() instanceof VersionService.GetRequest) {
            disposeQueryVersionResult(result);
        }
    }

    /**
     * 处理查询版本的结果
     * @param result 结果
     * @param <Response> 类型
     */
    protected <Response> void disposeQueryVersionResult(Response result) {
        if (result != null) {
            mVersion = (Version) result;
            querySuccess(null);
        } else {
            // A 200 reply with no body fails with a null message rather than a resource string.
            queryFailed(null);
        }
    }

    @Override
    protected void querySuccessCallback(String callbackMessage) {
        // The listener receives the isSecret value from the latest query() call.
        mListener.queryVersionResult(isSecret, mVersion, callbackMessage);
    }

    @Override
    protected void queryFailedCallback(String callbackMessage) {
        mListener.queryVersionResult(isSecret, null, callbackMessage);
    }

    @Override
    protected void queryExceptionCallback(String callbackMessage) {
        mListener.queryVersionResult(isSecret, null, callbackMessage);
    }

}
