/*
 * Checks that XGPushCallback turns each outcome into exactly one Cordova result. onSuccess gives
 * OK carrying data and flag, and onFail gives ERROR carrying data, code and message, all passed
 * through unchanged.
 */
package com.braladex.plugin.xgpush;

import static org.junit.Assert.assertEquals;

import com.braladex.plugin.RecordingCallbackContext;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XGPushCallbackTest {

    @Test
    public void operationResultBecomesOneSuccessOrError() throws Exception {
        RecordingCallbackContext ok = new RecordingCallbackContext();
        new XGPushCallback(ok).onSuccess("token-1", 0);
        JSONObject success = ok.next(PluginResult.Status.OK);
        assertEquals("token-1", success.getString("data"));
        assertEquals(0, success.getInt("flag"));
        // The queue is empty after next, which proves that only one result was sent.
        assertEquals(0, ok.results.size());

        RecordingCallbackContext failed = new RecordingCallbackContext();
        new XGPushCallback(failed).onFail("token-2", 10004, "注册失败");
        JSONObject error = failed.next(PluginResult.Status.ERROR);
        assertEquals("token-2", error.getString("data"));
        assertEquals(10004, error.getInt("code"));
        assertEquals("注册失败", error.getString("message"));
        // The failure path likewise sends a single result.
        assertEquals(0, failed.results.size());
    }
}
