/*
 * Tests WechatHandler's login with WeChat played by the test on both ends. handler() installs a
 * package named com.tencent.mm, so the WeChat SDK finds WeChat on the device. loginAnswered plays
 * WeChat's reply by handing a SendAuth.Resp straight to a fresh WXEntryActivity and then waits for
 * the handler's listener. A cancel, a denial or a send failure must give the listener null. A
 * granted code must be exchanged at ApiServer for a token and a user profile, and the token must
 * be saved. A second use of the same code must give null and the toast "授权失败". results keeps every
 * listener call in order, so each check reads the entry its own login added.
 */
package tech.qualabex.gsdl.consumer.utils.wxlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.pritenor.api.server.ApiServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tech.qualabex.gsdl.consumer.ui.activity.SplashActivityTest;
import tech.qualabex.gsdl.consumer.utils.NetConst;

import tech.qualabex.gsdl.consumer.wxapi.WXEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class WechatHandlerTest {

    private final List<WechatUser> results = new ArrayList<>();
    private Activity activity;

    /** A handler with WeChat present: the test plays the host's part with an installed com.tencent.mm. */
    private WechatHandler handler() {
        // The activity is kept in a field so the token test can read the saved token from the same
        // context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 装上一个"微信"(不校验签名的检查即认为已安装)
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature("00")};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        // The SDK reads the API level that WeChat supports from this meta-data; the test only
        // supplies a value and does not interpret it.
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        // The app id and secret are never read by ApiServer's token exchange, so any text does
        // here.
        return new WechatHandler(activity, "wx0", "secret", new WechatHandler.OnWechatAuthListener() {
            @Override
            public void onWechatLoginResult(WechatUser user) {
                results.add(user);
            }
        });
    }

    /** Logs in and delivers WeChat's answer through WXEntryActivity, waiting for the listener. */
    private void loginAnswered(WechatHandler handler, int errCode, String code) throws InterruptedException {
        int before = results.size();
        assertTrue(handler.login());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // Only create() runs, so the activity exists without being resumed. onResp is called
        // directly because no real WeChat app is there to deliver the reply through its own
        // intent.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        // Waits up to 200 rounds of 50 ms, idling the main looper each round, because the listener
        // may be reached only after a background exchange posts back to the main thread.
        for (int i = 0; i < 200 && results.size() == before; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs anything posted after the listener, such as the toast read by the
        // token test.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, results.size());
    }

    @Test
    public void cancelDenyAndFailureGiveTheListenerNull() throws Exception {
        WechatHandler handler = handler();
        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_SENT_FAILED};
        for (int errCode : codes) {
            // A failed answer carries no code, so null is passed for it.
            loginAnswered(handler, errCode, null);
            assertNull(results.get(results.size() - 1));
        }
    }

    @Test
    public void grantedCodeGivesTheStoredUserAndSavesTheTokenOnce() throws Exception {
        // Only this test needs the server, since a refused answer never reaches the token
        // exchange.
        NetConst.setServerIp(ApiServer.start());
        try {
            Map<String, Object> stored = new LinkedHashMap<>();
            stored.put("openid", "OPENID");
            stored.put("nickname", "小明");
            stored.put("sex", 2);
            stored.put("city", "广州");
            stored.put("unionid", "UNION");
            // ApiServer removes a code on its first exchange, which is why the second login with
            // "CODE" below is refused.
            ApiServer.putWechatCode("CODE", stored);
            WechatHandler handler = handler();

            loginAnswered(handler, BaseResp.ErrCode.ERR_OK, "CODE");
            WechatUser user = results.get(0);
            assertEquals("OPENID", user.openId);
            assertEquals("小明", user.nickname);
            // The profile above stores sex as 2, and the handler is expected to turn it into this
            // text.
            assertEquals("女", user.gender);
            assertEquals("广州", user.city);
            assertEquals("UNION", user.unionid);
            WechatAuthToken saved = WechatAccessTokenKeeper.readAccessToken(activity);
            assertEquals(user.accessToken, saved.getToken());
            assertEquals("OPENID", saved.getOpenId());
            // The token was just issued with an expires_in of 7200 s, so it is expected to be
            // valid.
            assertTrue(saved.isSessionValid());

            // a used code is refused
            loginAnswered(handler, BaseResp.ErrCode.ERR_OK, "CODE");
            assertNull(results.get(1));
            assertEquals("授权失败", SplashActivityTest.toastText());
        } finally {
            ApiServer.stop();
            NetConst.setServerIp("");
        }
    }
}
