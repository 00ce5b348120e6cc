/*
 * Covers SplashActivity's start path: the agreement dialog on first start, its links, refusing it
 * twice, and the version query that stores the served config before MainActivity opens. Each test
 * finishes earlier activities, starts a local ApiServer, points NetConst at it, and reads or
 * writes flags through the application's SharedUtil. nextStarted and toastText are static so
 * UpdateFlowTest can reuse them. nextStarted alternates looper idling with short sleeps because
 * the version reply arrives on a background thread.
 */
package tech.qualabex.gsdl.consumer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dramerix.androidwidget.utils.MyActivityManager;
import com.pritenor.api.model.Version;
import com.pritenor.api.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tech.qualabex.gsdl.consumer.R;
import tech.qualabex.gsdl.consumer.application.BaseApplication;
import tech.qualabex.gsdl.consumer.model.LocalConfigInfos;
import tech.qualabex.gsdl.consumer.model.LocalMessageInfos;
import tech.qualabex.gsdl.consumer.ui.widget.dialog.AgreementDialog;
import tech.qualabex.gsdl.consumer.ui.widget.dialog.AgreementDialog2;
import tech.qualabex.gsdl.consumer.utils.NetConst;
import tech.qualabex.gsdl.consumer.utils.SharedUtil;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Client key the app queries. It is package-visible so UpdateFlowTest stores versions under
     * the same key.
     */
    static final String CLIENT = "cowx-gsmh-consumer-foreground-Android";
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedUtil spu;

    @Before
    public void setUp() throws Exception {
        // Finishes screens left over from earlier tests so they are no longer tracked when this
        // test starts.
        MyActivityManager.getInstance().finishAllActivity();
        NetConst.setServerIp(ApiServer.start());
        // Each test sets the agreement flag before building the screen, because that flag decides
        // whether the dialog appears.
        spu = BaseApplication.getInstance().getSharedPreferencesUtil();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
        NetConst.setServerIp("");
    }

    /** Runs the main looper while background requests answer, until a screen is started. */
    public static Intent nextStarted(Application app) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds, before the test fails.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity also takes the intent off the shadow's queue, so each start
            // is returned only once.
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(50);
        }
        throw new AssertionError("no screen started");
    }

    public static String toastText() {
        // The toast uses a custom view from the widget library, so its text is read from the
        // toast_text view.
        return ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.dramerix.androidwidget.R.id.toast_text)).getText().toString();
    }

    @Test
    public void firstStartAgreeSavesServedConfigAndOpensMain() throws Exception {
        spu.setIsAgreeAgreementInSplash(false);
        Version version = new Version();
        version.Number = 1;
        // Config is JSON. After agreement, the splash query stores it, and the test checks it
        // below through getCurrentVersionConfig.
        version.Config = "{\"Single\":false,\"Activity\":true,\"Hotline\":\"4000000001\"}";
        ApiServer.putVersion(CLIENT, version);

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreementDialog && dialog.isShowing());
        // The right button agrees: the dialog closes and the flag is saved before the query runs.
        dialog.findViewById(R.id.dialog_agreement_tv_right_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(spu.getIsAgreeAgreementInSplash());

        // MainActivity starts only after the query answers, so the looper has to be pumped until
        // it does.
        assertEquals(MainActivity.class.getName(), nextStarted(app).getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        LocalConfigInfos config = spu.getCurrentVersionConfig();
        assertFalse(config.Single);
        assertEquals("4000000001", config.Hotline);
    }

    @Test
    public void linksOpenPagesAndDisagreeingTwiceEndsTheApp() {
        spu.setIsAgreeAgreementInSplash(false);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog first = ShadowDialog.getLatestDialog();

        TextView content = first.findViewById(R.id.dialog_agreement_tv_content);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // The content text holds exactly two clickable spans. The first opens WebviewActivity with
        // a title and a user_agreement page URL.
        assertEquals(2, links.length);
        links[0].onClick(content);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("用户服务协议", page.getStringExtra("title"));
        assertTrue(((LocalMessageInfos) page.getSerializableExtra("content")).Url.contains("user_agreement.htm"));

        // Refusing once swaps in AgreementDialog2. Refusing there finishes the splash without
        // saving agreement or starting any screen.
        first.findViewById(R.id.dialog_agreement_tv_left_button).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(second instanceof AgreementDialog2 && second.isShowing());
        second.findViewById(R.id.dialog_agreement_tv_left_button).performClick();

        assertTrue(splash.get().isFinishing());
        assertFalse(spu.getIsAgreeAgreementInSplash());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void laterStartSkipsAgreementAndFailedQueryKeepsStoredConfig() throws Exception {
        spu.setIsAgreeAgreementInSplash(true);
        LocalConfigInfos stored = new LocalConfigInfos();
        stored.Hotline = "4000000002";
        spu.setCurrentVersionConfig(stored);
        // Stopped before the screen is built, so the version query fails with a time-out.
        ApiServer.stop(); // nothing answers

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // No dialog appears because the agreement flag is already true.
        assertNull(ShadowDialog.getLatestDialog());

        assertEquals(MainActivity.class.getName(), nextStarted(app).getComponent().getClassName());
        // The failure shows the time-out toast, yet MainActivity still opens and the stored
        // Hotline is kept.
        assertEquals(app.getString(R.string.warning_net_time_out), toastText());
        assertTrue(splash.get().isFinishing());
        assertEquals("4000000002", spu.getCurrentVersionConfig().Hotline);
    }
}
