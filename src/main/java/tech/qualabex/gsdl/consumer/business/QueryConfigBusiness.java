/*
 * Fetches a Version whose Config field carries settings and hands it, or null on failure, to an
 * IQueryConfigListener. query() sends a VersionService.GetRequest with only the client field set
 * and relies on BaseBusiness for threading and status handling. disposeQueryResult casts a 200
 * body to Version and reports success. In test mode a fixed Version is built locally after a delay
 * instead.
 */
package tech.qualabex.gsdl.consumer.business;

import android.app.Activity;
import android.os.Handler;

import com.pritenor.api.model.Version;
import com.pritenor.api.parser.JsonEncoder;
import com.pritenor.api.service.VersionService;
import com.braladex.component.communication.http.implement.HttpContext;

import tech.qualabex.gsdl.consumer.R;
import tech.qualabex.gsdl.consumer.model.LocalConfigInfos;

/**
 * 查询配置的业务类
 */
public class QueryConfigBusiness extends BaseBusiness {

    public static final String TAG = "QueryConfigBusiness";

    /**
     * Holds the last parsed Version; only the success callback reads it.
     */
    private Version mVersion;

    public interface IQueryConfigListener {
        void queryConfigResult(Version version, String callbackMessage);
    }

    private IQueryConfigListener mListener;

    public QueryConfigBusiness(Activity context, IQueryConfigListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Returns false while a request is already in flight, and true once a query or test run has
     * been started.
     */
    public boolean query() {
        if (isRequesting()) return false;

        if (isTest) {
            testQuery();
        } else {
            VersionService.GetRequest request = new VersionService.GetRequest();
            request.client = "cowx-gsmh-consumer-foreground-Android";
            startQuery(request, Version.class);
        }

        return true;
    }

    private void testQuery() {
        // new Handler() binds to the calling thread's Looper, so test queries must start from a
        // thread that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mVersion = new Version();
                LocalConfigInfos configInfos = new LocalConfigInfos();
                configInfos.Single = true;
                configInfos.Activity = false;
                // Config holds the settings as a JSON string, here with Single true and Activity
                // false.
                mVersion.Config = JsonEncoder.encode(configInfos);

                querySuccess(null);
            }
        }, TEST_QUERY_MILLS);
    }

    @Override
    protected <Response> void disposeQueryResult(HttpContext httpContext, Response result) {
        // Results for any other endpoint type are ignored here.
        if (httpContext.annotation() instanceof VersionService.GetRequest) {
            disposeQueryConfigResult(result);
        }
    }

    /**
     * 处理查询配置的结果
     * @param result 结果
     * @param <Response> 类型
     */
    protected <Response> void disposeQueryConfigResult(Response result) {
        if (result != null) {
            mVersion = (Version) result;
            querySuccess(null);
        } else {
            // A 200 reply with no body counts as a failure with the generic HTTP error text.
            queryFailed(R.string.warning_http_error);
        }
    }

    @Override
    protected void querySuccessCallback(String callbackMessage) {
        mListener.queryConfigResult(mVersion, callbackMessage);
    }

    @Override
    protected void queryFailedCallback(String callbackMessage) {
        // Failures and exceptions both pass a null Version to the listener.
        mListener.queryConfigResult(null, callbackMessage);
    }

    @Override
    protected void queryExceptionCallback(String callbackMessage) {
        mListener.queryConfigResult(null, callbackMessage);
    }

}
