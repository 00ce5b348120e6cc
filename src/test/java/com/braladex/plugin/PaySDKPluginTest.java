/*
 * Drives PaySDKPlugin the way the JavaScript bridge would, inside a real MainActivity, and checks
 * what each payment outcome sends back. Each test calls pay with a type and the ORDER JSON, then
 * reads the replies from a RecordingCallbackContext. Outcomes are injected either through
 * WXPayEntryActivity.onResp or through the static answer held by CCBPayStub. Success replies are
 * posted to the main looper with a delay, so the tests advance its clock by 450 ms before
 * expecting them, while failure and cancel replies are read without doing so.
 */
package com.braladex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ccb.pay.CCBPayStub;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import tech.qualabex.gsdl.consumer.ui.activity.MainActivity;
import tech.qualabex.gsdl.consumer.wxapi.WXPayEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class PaySDKPluginTest {

    /**
     * Order JSON sent as the payment field of every call; it is only passed through, and none of
     * its values are checked.
     */
    private static final String ORDER = "{\"appId\":\"wx0\",\"partnerId\":\"p\",\"prepayId\":\"pp\","
            + "\"nonceStr\":\"n\",\"timeStamp\":\"1\",\"packageValue\":\"Sign=WXPay\",\"sign\":\"s\"}";

    private ActivityController<MainActivity> controller;
    private CordovaPlugin plugin;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the activity's web view and its plugins exist
        // before the plugin is looked up.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        plugin = RecordingCallbackContext.plugin(controller.get(), "PaySDKPlugin");
    }

    @After
    public void tearDown() {
        // Ends the activity's lifecycle so that the next test builds a fresh MainActivity.
        controller.pause().stop().destroy();
    }

    private RecordingCallbackContext pay(int type) throws Exception {
        RecordingCallbackContext callback = new RecordingCallbackContext();
        // Arguments are [type, {"payment": ORDER}]; execute must return true, meaning the action
        // was accepted, and the replies then arrive on callback.
        JSONArray args = new JSONArray().put(type).put(new JSONObject().put("payment", ORDER));
        assertTrue(plugin.execute("pay", args, callback));
        return callback;
    }

    private void respond(int errCode) {
        // A new entry activity is built for each response, and it is expected to finish itself
        // once onResp has run.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void wechatPayWithoutWechatAppIsAnError() throws Exception {
        assertEquals(PluginResult.Status.ERROR.ordinal(), pay(1000).next().getStatus());
    }

    @Test
    public void wechatPayResponseReachesTheCaller() throws Exception {
        RecordingCallbackContext callback = pay(1000);
        // Drops the first reply. The later responses still reach this same callback, so the plugin
        // keeps hold of it after that first reply.
        callback.next();

        respond(0);
        // Running only what is already due leaves the queue empty; the OK reply is delayed, and
        // advancing the clock by 450 ms delivers it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("success comes after 450 ms", callback.results.isEmpty());
        ShadowLooper.idleMainLooper(450, TimeUnit.MILLISECONDS);
        assertEquals(PluginResult.Status.OK.ordinal(), callback.next().getStatus());

        // errCode -1 gives an ERROR with state 1 and the fixed failure msg, and -2 gives state 2
        // with no msg.
        respond(-1);
        JSONObject failure = callback.next(PluginResult.Status.ERROR);
        assertEquals(1, failure.getInt("state"));
        assertEquals("请求支付失败", failure.getString("msg"));

        respond(-2);
        JSONObject cancel = callback.next(PluginResult.Status.ERROR);
        assertEquals(2, cancel.getInt("state"));
        assertFalse(cancel.has("msg"));
    }

    @Test
    public void ccbPayFailsUnlessTheBankAnswersOtherwise() throws Exception {
        // With no answer set, type 1003 ends at once in ERROR with state 1.
        JSONObject unpaid = pay(1003).next(PluginResult.Status.ERROR);
        assertEquals(1, unpaid.getInt("state"));

        // Answer Y takes the same delayed success path as errCode 0 above, and answer B gives
        // ERROR with state 2.
        CCBPayStub.setAnswer("Y");
        RecordingCallbackContext paid = pay(1003);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(paid.results.isEmpty());
        ShadowLooper.idleMainLooper(450, TimeUnit.MILLISECONDS);
        assertEquals(PluginResult.Status.OK.ordinal(), paid.next().getStatus());

        CCBPayStub.setAnswer("B");
        assertEquals(2, pay(1003).next(PluginResult.Status.ERROR).getInt("state"));
    }
}
