/*
 * Checks that WXEntryActivity turns each WeChat SDK response into the matching EventBus event and
 * then finishes. The test class subscribes itself in setUp and unregisters in tearDown, so the
 * default bus never keeps it for another test. @Subscribe without a thread mode is delivered on
 * the posting thread, so the event fields are already set when onResp returns.
 */
package tech.qualabex.gsdl.consumer.wxapi;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tech.qualabex.gsdl.consumer.event.result.WechatLoginEvent;
import tech.qualabex.gsdl.consumer.event.result.WechatShareEvent;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private WechatShareEvent shareEvent;
    private WechatLoginEvent loginEvent;

    @Subscribe
    public void onShare(WechatShareEvent event) {
        shareEvent = event;
    }

    @Subscribe
    public void onLogin(WechatLoginEvent event) {
        loginEvent = event;
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void shareAndAuthResponsesBecomeTheirEvents() {
        // A new activity is built for the second response because this one finishes after the
        // first.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        activity.onResp(share);
        // assertSame proves the event carries the very response object, not a copy.
        assertSame(share, shareEvent.mBaseResp);
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "CODE";
        activity.onResp(auth);
        assertSame(auth, loginEvent.mSendAuth);
        assertTrue(activity.isFinishing());
    }
}
