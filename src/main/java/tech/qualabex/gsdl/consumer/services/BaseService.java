/*
 * Static helpers for request setup: restoring the saved login cookie and closing thread handlers
 * once they complete.
 */
package tech.qualabex.gsdl.consumer.services;

import android.content.Context;
import android.text.TextUtils;

import com.pritenor.api.host.Endpoint;
import com.braladex.component.delegate.Event;
import com.braladex.component.thread.ThreadHandler;

import tech.qualabex.gsdl.consumer.utils.SharedUtil;

public class BaseService {
    /**
     * Copies the stored login cookie into Endpoint.Cookie only when it is non-empty, so an empty
     * saved value leaves any current cookie unchanged.
     */
    public static void checkCookie(Context context){
        String cookie = new SharedUtil(context).getLastLoginCookie();
        if (TextUtils.isEmpty(cookie)){
            // 如果本地cookie为空，则不需要做任何事情
        }else{
            //如果cookie不为空，则直接set过去
            Endpoint.Cookie = cookie;
        }
    }

    /**
     * Closes the handler when its state changes to Complete; any other state change leaves it
     * open.
     */
    public static void addEventHandler(final ThreadHandler<com.braladex.component.communication.http.Context> handler){
        handler.getStateChangeEvent().addEventHandler(new Event.EventHandler<ThreadHandler.StateChangeEventArgs>() {
            @Override
            public void handle(Object sender, ThreadHandler.StateChangeEventArgs args) {
                if(args.newState() == ThreadHandler.State.Complete){
                    handler.close();
                }
            }
        });
    }
}
