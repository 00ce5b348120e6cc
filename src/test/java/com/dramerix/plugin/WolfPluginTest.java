/*
 * Runs the Cordova plugin named WolfPlugin inside a real MainActivity, sending actions with JSON
 * argument arrays and reading answers from a RecordingCallbackContext. It covers permission
 * checks, permission requests whose answer waits for the activity's permission result, opening the
 * app's settings page, and an update check that queries a local HTTP server and ends with an
 * update dialog. Only the camera permission is granted before each test, so the others start out
 * denied.
 */
package com.dramerix.plugin;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.braladex.plugin.RecordingCallbackContext;
import com.dramerix.androidwidget.version.AppUpdateDialog;
import com.pritenor.api.model.Version;
import com.pritenor.api.server.ApiServer;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

import tech.qualabex.gsdl.consumer.business.QueryVersionBusiness;

import tech.qualabex.gsdl.consumer.ui.activity.MainActivity;
import tech.qualabex.gsdl.consumer.utils.NetConst;

@RunWith(RobolectricTestRunner.class)
public class WolfPluginTest {

    /**
     * Kept so tearDown can walk the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private CordovaPlugin plugin;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        plugin = RecordingCallbackContext.plugin(activity, "WolfPlugin");
        // Only the camera is granted, so camera checks read authorized while audio and location
        // read denied.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Permission names become the JSON argument array; execute must return true, meaning the
     * action is recognised, and the answers are read later from the callback because some arrive
     * only after the user chose.
     */
    private RecordingCallbackContext exec(String action, String... permissions) throws Exception {
        RecordingCallbackContext callback = new RecordingCallbackContext();
        assertTrue(plugin.execute(action, new JSONArray(permissions), callback));
        return callback;
    }

    @Test
    public void checkPermissionTakesExactlyOnePermission() throws Exception {
        assertTrue(exec("checkPermission", CAMERA).next(PluginResult.Status.OK).getBoolean("authorized"));
        assertFalse(exec("checkPermission", RECORD_AUDIO).next(PluginResult.Status.OK).getBoolean("authorized"));
        // With no argument the action answers ERROR carrying its own name.
        assertEquals("checkPermission", exec("checkPermission").next(PluginResult.Status.ERROR).getString("action"));
        // Two permissions are an error too: exactly one is accepted.
        exec("checkPermission", CAMERA, RECORD_AUDIO).next(PluginResult.Status.ERROR);
    }

    @Test
    public void requestPermissionsAnswersAtOnceOrAfterTheUserChose() throws Exception {
        // All requested permissions already granted: answered OK at once, without a request.
        assertTrue(exec("requestPermissions", CAMERA).next(PluginResult.Status.OK).getBoolean("authorized"));
        exec("requestPermissions").next(PluginResult.Status.ERROR);

        // Two of the three are not granted, so the request goes to the activity and the callback
        // waits.
        RecordingCallbackContext callback = exec("requestPermissions", CAMERA, RECORD_AUDIO, ACCESS_FINE_LOCATION);
        ShadowActivity.PermissionsRequest request = null;
        // The request may not be recorded right away, so poll up to 100 times at 50 ms, about 5 s.
        for (int i = 0; i < 100 && request == null; i++) {
            Thread.sleep(50);
            request = shadowOf(activity).getLastRequestedPermission();
        }
        assertEquals(3, request.requestedPermissions.length);
        // No answer is sent while the request is still open.
        assertTrue(callback.results.isEmpty());

        // 录音被拒可再问, 定位被拒且不再询问
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, false);
        // Camera granted, audio and location denied.
        int g = PackageManager.PERMISSION_GRANTED, d = PackageManager.PERMISSION_DENIED;
        // Delivering the result to the activity is what completes the plugin's pending callback.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{g, d, d});

        // Each permission lands in one list: granted in authorizedList, denied but askable again
        // (rationale true) in deniedList, denied with no rationale in forbiddenList; authorized is
        // false because not all were granted and forbidden is true because one was.
        JSONObject result = callback.next(PluginResult.Status.OK);
        assertFalse(result.getBoolean("authorized"));
        assertTrue(result.getBoolean("forbidden"));
        assertEquals(new JSONArray().put(CAMERA).toString(), result.getJSONArray("authorizedList").toString());
        assertEquals(new JSONArray().put(RECORD_AUDIO).toString(), result.getJSONArray("deniedList").toString());
        assertEquals(new JSONArray().put(ACCESS_FINE_LOCATION).toString(), result.getJSONArray("forbiddenList").toString());
    }

    @Test
    public void openAppSettingsStartsThisAppsSettingsPage() throws Exception {
        exec("openAppSettings").next(PluginResult.Status.OK);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data URI is "package:" followed by the app's own package name, so the settings page
        // is this app's.
        assertEquals("package:tech.qualabex.gsdl.consumer", intent.getDataString());
    }

    @Test
    public void checkUpdateRunsTheMainScreensUpdateCheck() throws Exception {
        // start() returns the server's address, and setting it as the server IP sends the app's
        // requests there.
        NetConst.setServerIp(ApiServer.start());
        try {
            Version version = new Version();
            // Number 99 and Compatible true make the served version newer than the installed one,
            // so the check should offer an update.
            version.Number = 99;
            version.Name = "9.9.0";
            version.Description = "新版本";
            version.Compatible = true;
            version.UpdateTime = version.SubmitTime = new Date();
            // The client key under which the app asks for its version.
            ApiServer.putVersion("cowx-gsmh-consumer-foreground-Android", version);

            // The plugin answers OK at once; the version check continues in the activity.
            assertEquals("checkUpdate", exec("checkUpdate").next(PluginResult.Status.OK).getString("action"));
            // The activity's private business object shows when its request has finished.
            QueryVersionBusiness business = ReflectionHelpers.getField(activity, "mQueryVersionBusiness");
            // Up to 200 rounds of 50 ms, about 10 s; idling the main looper each round runs
            // callbacks posted to it, including the one that shows the dialog.
            for (int i = 0; i < 200 && business.isRequesting(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof AppUpdateDialog && dialog.isShowing());
        } finally {
            // Stopping the server and clearing the IP keeps later tests from reaching a server
            // that is gone.
            ApiServer.stop();
            NetConst.setServerIp("");
        }
    }
}
