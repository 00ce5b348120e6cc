/*
 * Makes one GET per call on a new thread, passing the URL through NetConst.toServerIp first, and
 * reports exactly one of onComplete or onError to the listener, which must not be null.
 */
package tech.qualabex.gsdl.consumer.utils.wxlogin;

import tech.qualabex.gsdl.consumer.http.HttpDataLoader;
import tech.qualabex.gsdl.consumer.utils.NetConst;

/**
 * 微信授权接口的GET请求(服务地址不为空时发往该地址), 在后台线程执行, 结果经监听回调(回调也在后台线程)
 */
public class HttpBase {

    public void get(final String url, final IHttpBaseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    response = HttpDataLoader.HtmlService.getHtml(NetConst.toServerIp(url));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including one from the address rewrite, ends in onError and
                    // skips onComplete.
                    listener.onError();
                    return;
                }
                // Called outside the try, so an exception thrown inside onComplete is not turned
                // into onError.
                listener.onComplete(response);
            }
        }).start();
    }

    public interface IHttpBaseListener {
        void onComplete(String response);

        void onError();
    }
}
