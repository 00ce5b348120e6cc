/*
 * Follows the update check from MainActivity. A CheckUpdateEvent makes the screen's
 * QueryVersionBusiness fetch the latest version from the local ApiServer, and the reply leads to
 * the update dialog, a forced-update dialog, a toast or nothing. A package is uploaded first so
 * the served version points at a real download, which ends up as download/consumer.apk and is
 * offered for install through a FileProvider URI. setUp clears FileProvider's static cache, starts
 * the server and builds MainActivity. tearDown destroys the screen before stopping the server.
 */
package tech.qualabex.gsdl.consumer.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dramerix.androidwidget.R;
import com.dramerix.androidwidget.dialog.MyCustomDialog;
import com.dramerix.androidwidget.utils.MyActivityManager;
import com.dramerix.androidwidget.version.AppUpdateDialog;
import com.dramerix.androidwidget.version.AppUpdateService;
import com.dramerix.androidwidget.version.ForceUpdateDialog;
import com.pritenor.api.model.Version;
import com.pritenor.api.server.ApiServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tech.qualabex.gsdl.consumer.business.QueryVersionBusiness;
import tech.qualabex.gsdl.consumer.event.result.CheckUpdateEvent;
import tech.qualabex.gsdl.consumer.utils.NetConst;

@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {

    /**
     * Bytes uploaded as the package. The install check compares the downloaded file with them byte
     * for byte.
     */
    private static final byte[] APK = "stand-in apk".getBytes();
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private String base;

    @Before
    public void setUp() throws Exception {
        MyActivityManager.getInstance().finishAllActivity();
        // FileProvider keeps its roots from the first test's files folder
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        base = ApiServer.start();
        NetConst.setServerIp(base);
        // Built after NetConst is set, so the screen's requests go to this test's server.
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        ApiServer.stop();
        NetConst.setServerIp("");
    }

    /** Stores the package on the stand-in server and returns its address. */
    private String upload() throws Exception {
        // Posts the raw bytes straight to the server's upload handler through HttpURLConnection,
        // bypassing the app's loader. The reply body is the stored file's URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/Mall/Upload.ashx").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(APK);
        }
        try (InputStream in = connection.getInputStream()) {
            // readAllBytes on InputStream needs Java 9 or later at test run time.
            return new String(in.readAllBytes());
        }
    }

    /** The web app's checkUpdate against a served latest version. */
    private void checkUpdate(boolean secret, int number, boolean compatible, String uri) throws Exception {
        Version version = new Version();
        version.Number = number;
        version.Name = "2.0." + number;
        version.Uri = uri;
        version.Description = "修复已知问题";
        version.Compatible = compatible;
        // Both dates share one Date object set to now.
        version.UpdateTime = version.SubmitTime = new Date();
        // Stored under the splash test's client key, which is the key the app queries.
        ApiServer.putVersion(SplashActivityTest.CLIENT, version);
        request(secret);
    }

    private void request(boolean secret) throws Exception {
        EventBus.getDefault().post(new CheckUpdateEvent(secret));
        QueryVersionBusiness business = ReflectionHelpers.getField(main.get(), "mQueryVersionBusiness");
        // Polls up to 200 times, 50 ms apart, while idling the looper. This makes sure the reply's
        // dialog or toast is shown before the method returns.
        for (int i = 0; i < 200 && business.isRequesting(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(business.isRequesting());
    }

    private static void click(Dialog dialog, int id) {
        // Advances the main looper's clock by 600 ms so that a click soon after the previous one
        // is not ignored.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // past the double-click guard
        dialog.findViewById(id).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void assertInstalled(Intent install) throws Exception {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The content URI under the fileprovider.download authority points at the downloaded
        // package, and the file itself must hold exactly APK.
        assertEquals("content://tech.qualabex.gsdl.consumer.fileprovider.download/download/consumer.apk", install.getData().toString());
        assertArrayEquals(APK, Files.readAllBytes(new File(app.getFilesDir(), "download/consumer.apk").toPath()));
    }

    @Test
    public void newerVersionLaterClosesUpdateDownloadsInServiceAndInstalls() throws Exception {
        String uri = upload();
        // The sameVersion test treats number 1 as the current version, so 2 counts as newer and
        // opens the update dialog.
        checkUpdate(false, 2, true, uri);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppUpdateDialog && dialog.isShowing());
        assertTrue(text(dialog, R.id.update_dialog_version).contains("2.0.2"));
        assertEquals("修复已知问题", text(dialog, R.id.updete_dialog_content));

        click(dialog, R.id.update_dialog_update_later);
        assertFalse(dialog.isShowing());
        // Choosing later starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        // The same check again reshows the same dialog instance held in dialog.
        checkUpdate(false, 2, true, uri);
        assertTrue(dialog.isShowing());
        click(dialog, R.id.update_dialog_start_download);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AppUpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals(uri, service.getStringExtra(AppUpdateService.INTENT_URL));

        // The started intent is run by hand because Robolectric does not run services on its own.
        // The service posts one notification and, once the download is done, starts the install
        // intent.
        ServiceController<AppUpdateService> controller = Robolectric.buildService(AppUpdateService.class, service).create().startCommand(0, 1);
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
        assertInstalled(SplashActivityTest.nextStarted(app));
        controller.destroy();
    }

    @Test
    public void incompatibleVersionForcesUpdateWithProgressAndInstallDialog() throws Exception {
        // compatible set to false makes the update forced, so the dialog's later button reads as
        // exit.
        checkUpdate(false, 3, false, upload());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppUpdateDialog);
        assertEquals(app.getString(R.string.text_force_update_btn_exit), text(dialog, R.id.update_dialog_update_later));

        click(dialog, R.id.update_dialog_start_download);
        // Starting the download replaces the dialog with ForceUpdateDialog, which downloads in
        // place and shows progress as a percentage.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ForceUpdateDialog);
        Dialog force = ShadowDialog.getLatestDialog();
        assertInstalled(SplashActivityTest.nextStarted(app));
        Dialog install = ShadowDialog.getLatestDialog();
        // After the download the install dialog is showing, and the forced dialog's progress text
        // still ends in a percent sign.
        assertTrue(install instanceof MyCustomDialog && install.isShowing());
        assertTrue(text(force, R.id.dialog_force_update_tv_progress).endsWith("%"));
    }

    @Test
    public void sameVersionIsAlreadyNewestAndSilentWhenSecret() throws Exception {
        // With secret true, a newest-version reply shows nothing. With false, the same reply shows
        // the already-newest toast.
        checkUpdate(true, 1, true, null);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ShadowToast.shownToastCount());

        checkUpdate(false, 1, true, null);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(app.getString(R.string.text_update_vision_is_new), SplashActivityTest.toastText());
    }

    @Test
    public void noVersionShowsNoDialogAndARestartedServiceStopsCleanly() {
        AppUpdateDialog dialog = new AppUpdateDialog(main.get());
        // show(null) has no version to show, so the dialog stays hidden.
        dialog.show(null);
        assertFalse(dialog.isShowing());
        // Android restarts the sticky service with no intent after the process died
        ServiceController<AppUpdateService> controller = Robolectric.buildService(AppUpdateService.class).create();
        // Covers a null intent: the service must handle it and must not be left downloading after
        // destroy.
        controller.get().onStartCommand(null, 0, 1);
        controller.destroy();
        assertFalse(AppUpdateService.isDownloading());
    }

    @Test
    public void failedCheckLeavesItsErrorOnScreen() throws Exception {
        // No version is stored, so the server refuses and its NoVersion text is what the toast
        // shows.
        request(false);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(ApiServer.NoVersion, SplashActivityTest.toastText());
    }
}
