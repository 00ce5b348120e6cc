/*
 * Sends a real HTTP request through HttpDataLoader to the in-memory ApiServer, which is set to
 * answer every request with 502, and checks how the app reacts. While a web page screen is open,
 * the reply must bring up a SystemMaintainDialog whose WebView loads a page ending in
 * /maintenance.html and whose confirm button closes it. When the splash screen then makes its own
 * query to the same server, no new dialog may appear and the splash must still start MainActivity.
 * setUp and tearDown bracket each run with a fresh server and a blank server address, so no later
 * test reaches it.
 */
package tech.qualabex.gsdl.consumer.ui.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.braladex.component.communication.http.implement.HttpContext;
import com.braladex.component.delegate.Callback;
import com.dramerix.androidwidget.utils.MyActivityManager;
import com.pritenor.api.model.Version;
import com.pritenor.api.server.ApiServer;
import com.pritenor.api.service.VersionService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import tech.qualabex.gsdl.consumer.R;
import tech.qualabex.gsdl.consumer.application.BaseApplication;
import tech.qualabex.gsdl.consumer.http.HttpDataLoader;
import tech.qualabex.gsdl.consumer.model.LocalMessageInfos;
import tech.qualabex.gsdl.consumer.ui.activity.MainActivity;
import tech.qualabex.gsdl.consumer.ui.activity.SplashActivity;
import tech.qualabex.gsdl.consumer.ui.activity.SplashActivityTest;
import tech.qualabex.gsdl.consumer.ui.activity.WebviewActivity;
import tech.qualabex.gsdl.consumer.utils.NetConst;

@RunWith(RobolectricTestRunner.class)
public class SystemMaintainDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Finishes whatever screens an earlier test left registered, so only the screens built
        // here are alive when the reply arrives.
        MyActivityManager.getInstance().finishAllActivity();
        NetConst.setServerIp(ApiServer.start());
        // The status is set after start because start resets it to 0; from here on every path is
        // answered 502 with no body.
        ApiServer.setStatus(502);
    }

    @After
    public void tearDown() {
        ApiServer.stop();
        NetConst.setServerIp("");
    }

    @Test
    public void gatewayErrorShowsMaintenancePageOverTheTopScreenButNotOverSplash() throws Exception {
        LocalMessageInfos content = new LocalMessageInfos();
        // about:blank gives the screen a page to load that needs no server.
        content.Url = "about:blank";
        ActivityController<WebviewActivity> screen = Robolectric.buildActivity(WebviewActivity.class,
                new Intent(app, WebviewActivity.class).putExtra("content", content)).setup();

        // The callbacks may run on a loader thread, so the result goes through an AtomicInteger. 0
        // means no answer yet, -1 means the error callback ran, and any other value is the HTTP
        // status the success callback saw.
        final AtomicInteger status = new AtomicInteger();
        HttpDataLoader.request(new VersionService.GetRequest(), Version.class,
                new Callback.DoubleParameterCallback<Version, HttpContext>() {
                    @Override
                    public void invoke(Version version, HttpContext context) {
                        status.set(context.status().code());
                    }
                }, new Callback.DoubleParameterCallback<HttpContext, Exception>() {
                    @Override
                    public void invoke(HttpContext context, Exception e) {
                        status.set(-1);
                    }
                });
        // Polls up to 200 times at 50 ms, about 10 s, and stops as soon as either callback has
        // stored a value. The test expects 502 here, so the success callback must be the one that
        // runs for a 502 reply.
        for (int i = 0; i < 200 && status.get() == 0; i++) Thread.sleep(50);
        assertEquals(502, status.get());
        // Runs the work the reply posted to the main looper, so the dialog is shown before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SystemMaintainDialog && dialog.isShowing());
        WebView page = dialog.findViewById(R.id.dialog_system_maintain_wv_content);
        // Only the end of the URL is compared, since the base carries the server's random port.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/maintenance.html"));
        dialog.findViewById(R.id.dialog_system_maintain_tv_confirm).performClick();
        assertFalse(dialog.isShowing());
        // The web page screen is closed before the splash part, so it cannot be on top when the
        // splash's query gets its 502.
        screen.pause().stop().destroy();

        // the splash's own query meets the same reply: no dialog, it goes on to the main screen
        BaseApplication.getInstance().getSharedPreferencesUtil().setIsAgreeAgreementInSplash(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), SplashActivityTest.nextStarted(app).getComponent().getClassName());
        // The latest dialog is still the one shown above, which proves the splash's 502 reply
        // showed no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
