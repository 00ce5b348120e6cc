package tech.qualabex.gsdl.consumer.utils.wxlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import tech.qualabex.gsdl.consumer.wxapi.WXEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class WechatHandlerTest {

    @Test
    public void cancelDenyAndFailureGiveTheListenerNull() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 装上一个"微信"(不校验签名的检查即认为已安装)
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature("00")};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        final List<WechatUser> results = new ArrayList<>();
        WechatHandler handler = new WechatHandler(activity, "wx0", "secret", new WechatHandler.OnWechatAuthListener() {
            @Override
            public void onWechatLoginResult(WechatUser user) {
                results.add(user);
            }
        });

        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_SENT_FAILED};
        for (int errCode : codes) {
            assertTrue(handler.login());
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = errCode;
            Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        }
        assertEquals(3, results.size());
        for (WechatUser user : results) assertNull(user);
    }

    @Test
    public void tokenAndUserAnswersAreParsed() {
        WechatAuthToken token = WechatAuthToken.parseAccessToken("{\"access_token\":\"ACCESS\",\"expires_in\":7200,"
                + "\"refresh_token\":\"REFRESH\",\"openid\":\"OPENID\",\"scope\":\"snsapi_userinfo\"}");
        assertEquals("ACCESS", token.getToken());
        assertEquals("OPENID", token.getOpenId());
        assertEquals("REFRESH", token.getRefreshToken());
        assertTrue(token.isSessionValid());
        assertFalse(WechatAuthToken.parseAccessToken("{\"errcode\":40029,\"errmsg\":\"invalid code\"}").isSessionValid());
        assertNull(WechatAuthToken.parseAccessToken("<html></html>"));

        WechatUser user = WechatUser.parse(token, "{\"openid\":\"OPENID\",\"nickname\":\"小明\",\"sex\":2,"
                + "\"province\":\"广东\",\"city\":\"广州\",\"country\":\"中国\",\"headimgurl\":\"https://img/0\","
                + "\"privilege\":[],\"unionid\":\"UNION\"}");
        assertEquals("ACCESS", user.accessToken);
        assertEquals("OPENID", user.openId);
        assertEquals("小明", user.nickname);
        assertEquals("女", user.gender);
        assertEquals("广州", user.city);
        assertEquals("UNION", user.unionid);
        assertNull(WechatUser.parse(token, "not json"));
    }
}
