/*
 * Runs once at process start: it publishes itself as the static instance, creates the shared
 * preferences helper, restores the login cookie, sets the server address and hooks every outgoing
 * request on the shared communicator. getInstance and getSharedPreferencesUtil return null until
 * this onCreate has run.
 */
package tech.qualabex.gsdl.consumer.application;

import android.app.Application;

import com.braladex.component.communication.http.Communicator;
import com.braladex.component.communication.http.Context;
import com.braladex.component.delegate.Event;
import com.pritenor.api.host.Endpoint;

import tech.qualabex.gsdl.consumer.services.BaseService;
import tech.qualabex.gsdl.consumer.utils.NetConst;
import tech.qualabex.gsdl.consumer.utils.SharedUtil;

/**
 * 应用程序类
 */
public class BaseApplication extends Application {

    private static BaseApplication mInstance;
    private SharedUtil mSharedPreferencesUtil;

    public static BaseApplication getInstance() {
        return mInstance;
    }

    public SharedUtil getSharedPreferencesUtil() {
        return mSharedPreferencesUtil;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mSharedPreferencesUtil = new SharedUtil(this);
        // 恢复登录cookie
        BaseService.checkCookie(this);
        // 服务地址：启动参数 server.ip（如 http://127.0.0.1:8080），为空时使用接口自身的地址
        NetConst.setServerIp(System.getProperty("server.ip", NetConst.getServerIp()));
        // Added once per process on the communicator all requests share.
        Endpoint.communicator().getRequestEvent().addEventHandler(new Event.EventHandler<Communicator.RequestEventArgs>() {
            @Override
            public void handle(Object sender, Communicator.RequestEventArgs e) {
                // Each request's URI passes through NetConst.toServerIp when the request is made,
                // not here, so the rewrite uses whatever NetConst holds at that moment.
                e.context().set(Context.Attribute.Uri, NetConst.toServerIp(e.context().uri()));
            }
        });
    }
}
