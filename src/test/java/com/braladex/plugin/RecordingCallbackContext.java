/*
 * Plays the JavaScript side of Cordova plugin calls. Every result the plugin sends is queued, and
 * tests take the results in order, waiting when the plugin answers from another thread.
 */
package com.braladex.plugin;

import static org.junit.Assert.assertNotNull;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import tech.qualabex.gsdl.consumer.ui.activity.MainActivity;

/** The JS bridge's side of a plugin call: records what the plugin sends back. */
public class RecordingCallbackContext extends CallbackContext {
    /**
     * A blocking, thread-safe queue, because results may be added from Cordova's worker threads
     * while the test thread polls.
     */
    public final BlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();

    public RecordingCallbackContext() {
        // Callback id "test" and no web view; results never reach a web view because
        // sendPluginResult is overridden.
        super("test", null);
    }

    @Override
    public void sendPluginResult(PluginResult pluginResult) {
        results.add(pluginResult);
    }

    /** The next result (plugins may answer from Cordova's thread pool). */
    public PluginResult next() throws InterruptedException {
        // Waits up to 10 seconds, then fails the test with "no plugin result" instead of returning
        // null.
        PluginResult result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no plugin result", result);
        return result;
    }

    public JSONObject next(PluginResult.Status status) throws Exception {
        PluginResult result = next();
        // Status is compared by ordinal because getStatus returns an int, and the message doubles
        // as the failure text. The message must hold a JSON object, or the parse below throws.
        org.junit.Assert.assertEquals(result.getMessage(), status.ordinal(), result.getStatus());
        return new JSONObject(result.getMessage());
    }

    /** The plugin as the main screen's CordovaWebView holds it. */
    public static CordovaPlugin plugin(MainActivity activity, String name) {
        // Reads MainActivity's appView field by reflection, so renaming that field breaks every
        // caller of this method.
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        return appView.getPluginManager().getPlugin(name);
    }
}
