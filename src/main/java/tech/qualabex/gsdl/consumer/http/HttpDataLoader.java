/*
 * Wraps the shared endpoint communicator so that requests and uploads report back through typed
 * callbacks. Each response first passes through an optional minimum loading delay, then a check
 * for status 502 or 503 that posts a maintenance message to a handler, then a read of the Date
 * header that keeps the offset between server and local clock. Only after that is the body decoded
 * and handed on. Static request methods reach instance state through the single mHttpDataLoader,
 * whose MyHandler turns the maintenance message into a dialog over the last tracked activity.
 * HtmlService offers a separate plain GET that reads a whole body as UTF-8.
 */
package tech.qualabex.gsdl.consumer.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.pritenor.api.host.Endpoint;
import com.pritenor.api.host.UploadFileEndpoint;
import com.pritenor.api.parser.JsonEncoder;
import com.braladex.component.communication.http.Context;
import com.braladex.component.communication.http.Progress;
import com.braladex.component.communication.http.annotation.HttpPortal;
import com.braladex.component.communication.http.implement.HttpContext;
import com.braladex.component.cryptography.Base64;
import com.braladex.component.delegate.Callback.DoubleParameterCallback;
import com.braladex.component.delegate.Callback.SingleParameterCallback;
import com.braladex.component.thread.ThreadHandler;
import com.dramerix.androidwidget.utils.LogEx;
import com.dramerix.androidwidget.utils.MyActivityManager;
import com.dramerix.androidwidget.utils.TimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import tech.qualabex.gsdl.consumer.ui.activity.SplashActivity;
import tech.qualabex.gsdl.consumer.ui.widget.dialog.SystemMaintainDialog;

/**
 * 数据加载器
 */

public class HttpDataLoader {

    /**
     * Floor in milliseconds for how long a request appears to take when needWait is set; see
     * checkLoadingTime.
     */
    private static final int MIN_LOADING_TIME = 400;
 
    /**
     * Shortcut that waits out the minimum loading time and decodes the body into rspObject.
     */
    public static <T> ThreadHandler<Context> request(Endpoint endPoint, final Class<T> rspObject, final DoubleParameterCallback<T, HttpContext> complete,
                                                     final DoubleParameterCallback<HttpContext, Exception> exception){
        return request(endPoint, rspObject, complete, exception, true);
    }

    /**
     * Same as the full overload, with the body always decoded.
     */
    public static <T> ThreadHandler<Context> request(Endpoint endPoint, final Class<T> rspObject, final DoubleParameterCallback<T, HttpContext> complete,
                                                     final DoubleParameterCallback<HttpContext, Exception> exception, final boolean needWait){
        return request(endPoint, rspObject, complete, exception, needWait, true);
    }
    
    /**
     * Returns true when the status is 502 or 503, after posting MSG_SYSTEM_MAINTAIN with the
     * maintenance page address; any other code returns false with no side effect. The post goes
     * through mMyHandler, so the dialog is shown on that handler's thread rather than in the
     * network callback.
     */
    private boolean checkSystemMaintain(Context ctx) {
        int statusCode = ctx.status().code();
        //判断是否是系统在维护。
        // 502表示无上流服务器响应
        if ( statusCode == HttpURLConnection.HTTP_BAD_GATEWAY || statusCode == HttpURLConnection.HTTP_UNAVAILABLE ) {//系统升级
            Message msg = new Message();
            msg.what = MSG_SYSTEM_MAINTAIN;
            msg.obj = "http://www.mallsite.example/maintenance.html";
            mMyHandler.sendMessage(msg);
            return true;
        }
        return false;
    }

    /**
     * Shows the maintenance dialog over the activity MyActivityManager reports as last. It does
     * nothing when there is no such activity or when it is the splash screen. The new dialog
     * replaces any earlier one in the static field, and its confirm listener takes no action.
     */
    private void disposeSystemMaintain(Message msg){
        Activity activity = null;
        if(MyActivityManager.getInstance().getLastActivity() == null) {
            return;
        }else{
            activity = MyActivityManager.getInstance().getLastActivity();
        }
        if(activity == null ) {
            return;
        }else if(activity.getClass() != SplashActivity.class){
            mSystemMaintainDialog = new SystemMaintainDialog(activity);
            mSystemMaintainDialog.setISystemMaintainListener(new SystemMaintainDialog.ISystemMaintainListener() {
                @Override
                public void onConfirm() {
                }
            });
            mSystemMaintainDialog.showUrl((String)msg.obj);
        }
    }
    
    
    /**
     * Sends endPoint, calls release on the communicator's thread handler, and returns that
     * handler. On success the steps run in this order: optional minimum delay, maintenance check,
     * server time update into mDateServer, then decoding and complete. With needDecode false
     * nothing is decoded: result is the string "not null" for status 200 with a body and null
     * otherwise, cast unchecked to T, so the caller can only test it for null.
     */
    public static <T> ThreadHandler<Context> request(final Endpoint endPoint, final Class<T> rspObject, final DoubleParameterCallback<T, HttpContext> complete,
                                                     final DoubleParameterCallback<HttpContext, Exception> exception, final boolean needWait, final boolean needDecode){
        // Captured before sending so that both callbacks measure elapsed time from the same start.
        final long startTime = System.currentTimeMillis();
        final ThreadHandler<Context> handler = Endpoint.communicator().send(endPoint, new SingleParameterCallback.ThrowExceptionCallback<Context>() {
            @Override
            public void invoke(Context o) throws Exception {
                if(needWait) {
                    checkLoadingTime(startTime);
                }
                HttpContext ctx = (HttpContext) o;
                // Decoding and complete still run after this check, whatever it finds.
                mHttpDataLoader.checkSystemMaintain(ctx);
                // Overwritten on every response, so a response without a Date header sets it to
                // null.
                mDateServer = getServerTime(ctx);

                Object result;
                if(needDecode) {
                    result = Endpoint.decoder().decode(o, rspObject);
                }else{
                    if(o.status().code() == HttpURLConnection.HTTP_OK && o.data() != null){
                        result = "not null";
                    }else{
                        result = null;
                    }
                }

                complete.invoke((T)result, ctx);
            }
        }, new DoubleParameterCallback<Context, Exception>() {
            @Override
            public void invoke(Context httpContext, Exception e) {
                // The failure path gets the same minimum delay, so the loading display also lasts
                // at least MIN_LOADING_TIME on failure.
                if(needWait) {
                    checkLoadingTime(startTime);
                }
                exception.invoke((HttpContext)httpContext,e);
            }
        });
        handler.release();
        return handler;
    }
    
    /**
     * Blocks the calling thread for whatever remains of MIN_LOADING_TIME. Example: started at 1000
     * and now 1150 gives 150 elapsed, which is below 400, so it sleeps 250 ms; with 500 ms elapsed
     * it returns at once. An interrupt only prints the stack trace and cuts the wait short.
     */
    private static void checkLoadingTime(long start){
        //处理保证最少一定的时间显示loading
        long end = System.currentTimeMillis();
        if (end - start < MIN_LOADING_TIME) {
            try{
                Thread.sleep(MIN_LOADING_TIME-(end-start));
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the Message response header decoded from Base64, or an empty string when the header
     * is absent.
     */
    public static String getErrorMessage(HttpContext context){
        if(context.headers().get("Message") != null){
            return Base64.decodeString(context.headers().get("Message"));
        }
        return "";
    }



    /**
     * With a context, it parses the Date header, stores server time minus local time in
     * diffMillsToServer and returns the parsed time; a missing or unparsable header returns null
     * and leaves the offset unchanged. Without a context, it estimates server time from the stored
     * offset. If the server was 5000 ms ahead, it returns now plus 5000, or null while the offset
     * still holds its unset marker.
     */
    public static Date getServerTime(HttpContext context){
        Date time = null;
        if (context != null) {
            String date = context.headers().get("Date");
            if (date != null) {
                try {
                    // Uses the lenient java.util.Date string parser; a parse failure throws here,
                    // before time is assigned.
                    time = new Date(date);
                    diffMillsToServer = time.getTime() - System.currentTimeMillis();
                    LogEx.e("服务器时间", TimeUtil.transformTimeFormat(time, "yyyy-MM-dd HH:mm:ss"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            if(diffMillsToServer != Long.MIN_VALUE) {
                time = new Date(System.currentTimeMillis() + diffMillsToServer);
                LogEx.e("服务器时间", TimeUtil.transformTimeFormat(time, "yyyy-MM-dd HH:mm:ss"));
            }
        }
        return time;
    }

    /**
     * Last dialog created by disposeSystemMaintain.
     */
    private static SystemMaintainDialog mSystemMaintainDialog;
    /**
     * Single instance created when the class initializes; it lets the static request path call
     * checkSystemMaintain, and it owns mMyHandler.
     */
    private static HttpDataLoader mHttpDataLoader = new HttpDataLoader();
    private static final int MSG_SYSTEM_MAINTAIN = 0;
    /**
     * Routes MSG_SYSTEM_MAINTAIN to disposeSystemMaintain; the weak reference lets the loader be
     * collected, and messages that arrive after that are dropped.
     */
    public static class MyHandler extends Handler{
        WeakReference<HttpDataLoader> mWeakReference;
        public MyHandler(HttpDataLoader httpDataLoader){
            mWeakReference = new WeakReference<HttpDataLoader>(httpDataLoader);
        }
        @Override
        public void handleMessage(Message msg) {
            HttpDataLoader httpDataLoader = mWeakReference.get();
            if (httpDataLoader == null) {
                return;
            }
            switch (msg.what){
                case MSG_SYSTEM_MAINTAIN:
                    httpDataLoader.disposeSystemMaintain(msg);
                    break;
            }
        }
    }
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that first initializes HttpDataLoader.
     */
    private MyHandler mMyHandler = new MyHandler(this);

    /**
     * Upload request posted to the annotated path with JSON encoding; FilePath names the local
     * file that is sent.
     */
    @HttpPortal(path = "https://api.mallsite.example/Mall/Upload.ashx", method = Context.Method.Post, encoder = JsonEncoder.class)
    public static class UploadFileRequest extends UploadFileEndpoint {
        public String FilePath;
    }

    /**
     * Uploads request.FilePath and passes complete the response body, decoded with the response's
     * own encoding. Progress reports are ignored. If reading or decoding the body throws, complete
     * still receives an empty string.
     */
    public static ThreadHandler<Context> upload(UploadFileRequest request, final DoubleParameterCallback<String, HttpContext> complete,
                                                final DoubleParameterCallback<HttpContext, Exception> exception) {
        final ThreadHandler<Context> handler = Endpoint.communicator().upload(request, request.FilePath, new SingleParameterCallback<Progress>() {
                    @Override
                    public void invoke(Progress progress) {

                    }
                }, new SingleParameterCallback<Context>() {
                    @Override
                    public void invoke(Context context) {
                        String str = "";
                        try {
                            LogEx.d("postFile", "context url " + context.uri());
                            LogEx.d("postFile", "context data " + new String(context.data()));
                            str = new String(context.data(), context.encoding());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        complete.invoke(str, (HttpContext) context);
                    }
                }, new DoubleParameterCallback<Context, Exception>() {
                    @Override
                    public void invoke(Context context, Exception e) {
                        exception.invoke((HttpContext) context, e);
                    }
                }
        );
        handler.release();
        return handler;
    }

    //使用http方式获取文件
    public static class HtmlService{
        /**
         * Fetches path with GET and a 5 second connect timeout, reads the entire body and decodes
         * it as UTF-8; only the connect timeout is set.
         */
        public static String getHtml(String path)throws Exception{
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5*1000);
            InputStream inStream = conn.getInputStream();
            byte[] data = readInputStream(inStream);
            return new String(data,"utf-8");
        }
        /**
         * Copies the stream in 1024-byte chunks until read returns -1, then closes it; an
         * exception from read propagates before the close.
         */
        public static byte[] readInputStream(InputStream inStream)throws Exception{
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while( (len=inStream.read(buffer)) != -1){
                bos.write(buffer, 0, len);
            }
            inStream.close();
            return bos.toByteArray();
        }
    }

    /**
     * Server clock minus local clock in milliseconds; Long.MIN_VALUE marks that no Date header has
     * been parsed yet.
     */
    public static long diffMillsToServer = Long.MIN_VALUE;

    /**
     * Set from each request response, so it holds the server time when that response arrived, not
     * the current time.
     */
    public static Date mDateServer;//服务器同步时间
}
