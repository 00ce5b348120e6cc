/*
 * Checks that AliOneKeyLoginActivity posts exactly one OneKeyLoginEvent per outcome and then
 * finishes. login creates the screen, reads its private token listener by reflection to feed in a
 * success or failure answer, idles the main looper so the event is delivered, and asserts that the
 * screen is finishing. events gathers the posted events through the default EventBus, registered
 * before and removed after each test.
 */
package tech.qualabex.gsdl.consumer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mobile.auth.gatewayauth.TokenResultListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import tech.qualabex.gsdl.consumer.utils.onekeylogin.OneKeyLoginEvent;

@RunWith(RobolectricTestRunner.class)
public class AliOneKeyLoginActivityTest {

    private final List<OneKeyLoginEvent> events = new ArrayList<>();

    @Subscribe
    public void onLogin(OneKeyLoginEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** Starts the screen and lets the SDK's answer (or the given one) arrive. */
    private AliOneKeyLoginActivity login(String success, String failure) {
        AliOneKeyLoginActivity activity = Robolectric.buildActivity(AliOneKeyLoginActivity.class).create().get();
        // The field name must match the activity's private field, because reflection fails at run
        // time if it is renamed.
        TokenResultListener listener = ReflectionHelpers.getField(activity, "mTokenResultListener");
        if (success != null) listener.onTokenSuccess(success);
        if (failure != null) listener.onTokenFailed(failure);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void loginPostsOneResultAndFinishes() {
        // With nothing fed in, only the SDK's own answer under Robolectric arrives. It maps to
        // result 2 with the fixed failure text.
        login(null, null);
        login("{\"code\":\"600000\",\"token\":\"TOKEN\"}", null);
        login(null, "{\"code\":\"700000\",\"msg\":\"用户取消登录\"}");
        login(null, "not json");

        // Four logins give four events in order: the SDK-only failure, the token success (result
        // 1, msg holds the token), code 700000 (result 3, empty msg) and unparsable text (result
        // 2).
        assertEquals(4, events.size());
        assertEquals(2, events.get(0).result);
        assertEquals("登录失败", events.get(0).msg);
        assertEquals(1, events.get(1).result);
        assertEquals("TOKEN", events.get(1).msg);
        assertEquals(3, events.get(2).result);
        assertEquals("", events.get(2).msg);
        assertEquals(2, events.get(3).result);
    }
}
