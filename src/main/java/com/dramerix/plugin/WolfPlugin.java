/*
 * Serves a Cordova bridge for four JavaScript actions: checking one runtime permission, requesting
 * several, opening this app's system details settings page, and posting an update-check event on
 * EventBus. The permission and settings actions run on Cordova's thread pool, while the update
 * check runs on the calling thread. A request that must prompt the user parks its CallbackContext
 * in permissionsCallback. onRequestPermissionResult later sorts each permission into authorized,
 * denied or forbidden lists and answers that saved callback. Every reply is a JSONObject carrying
 * the action name plus either an authorized flag with optional lists, or an error message.
 */
package com.dramerix.plugin;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.dramerix.androidwidget.utils.LogEx;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.qualabex.gsdl.consumer.event.result.CheckUpdateEvent;

public class WolfPlugin extends CordovaPlugin {

    private static final String TAG = "WolfPlugin";

    /**
     * Request code passed to PermissionHelper and matched in onRequestPermissionResult to
     * recognise this plugin's own prompt.
     */
    private static final int REQUEST_CODE_ENABLE_PERMISSION = 55433;

    /**
     * 检查权限动作
     */
    private static final String ACTION_CHECK_PERMISSION = "checkPermission";
    /**
     * 请求权限动作
     */
    private static final String ACTION_REQUEST_PERMISSIONS = "requestPermissions";
    /**
     * 手动打开应用设置页
     */
    private static final String ACTION_OPEN_SETTINGS = "openAppSettings";
    /**
     * 手动检查更新
     */
    private static final String ACTION_CHECK_UPDATE = "checkUpdate";

    /**
     * Keys of the JSON objects sent back to JavaScript; success replies use action and authorized,
     * and error replies use action and message.
     */
    private static final String KEY_RESULT_ACTION = "action";
    private static final String KEY_RESULT_PERMISSION_AUTHORIZED = "authorized";
    private static final String KEY_RESULT_PERMISSION_FORBIDDEN = "forbidden";
    private static final String KEY_RESULT_PERMISSION_AUTHORIZED_LIST = "authorizedList";
    private static final String KEY_RESULT_PERMISSION_DENIED_LIST = "deniedList";
    private static final String KEY_RESULT_PERMISSION_FORBIDDEN_LIST = "forbiddenList";
    private static final String KEY_RESULT_MESSAGE = "message";

    /**
     * Callback of the permission request that is waiting on the system dialog; it is set just
     * before prompting and cleared once answered, so a result arriving while it is null is
     * ignored.
     */
    private CallbackContext permissionsCallback;

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (ACTION_CHECK_PERMISSION.equals(action)) {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    checkPermissionAction(callbackContext, args);
                }
            });
            return true;
        } else if (ACTION_REQUEST_PERMISSIONS.equals(action)) {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Any exception while requesting is turned into an error reply, and the
                    // pending callback is dropped so a later result is not sent to it.
                    try {
                        requestPermissionAction(callbackContext, args);
                    } catch (Exception e) {
                        e.printStackTrace();
                        permissionError(callbackContext, ACTION_REQUEST_PERMISSIONS, "请求权限异常");
                        permissionsCallback = null;
                    }
                }
            });
            return true;
        } else if (action.equals(ACTION_OPEN_SETTINGS)) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    openAppSettings(callbackContext);
                }
            });
            return true;
        } else if (action.equals(ACTION_CHECK_UPDATE)) {
            // optBoolean yields false when the first argument is missing or is not a boolean.
            boolean secretly = args.optBoolean(0);
            LogEx.d(TAG, "ACTION_CHECK_UPDATE isSecret=" + secretly);
            checkUpdate(secretly, callbackContext);
            return true;
        }
        return false;
    }

    private void checkPermissionAction(final CallbackContext callbackContext, final JSONArray array) {
        // Exactly one permission name is accepted; a null array, an empty one or a longer one gets
        // an error reply.
        if (array == null || array.length() == 0 || array.length() > 1) {
            permissionError(callbackContext, ACTION_CHECK_PERMISSION, "每次只能检查一个权限");
            return;
        }

        // Below Android 6.0 (API 23) permissions are granted at install time, so the check reports
        // authorized without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionSuccess(callbackContext, ACTION_CHECK_PERMISSION);
        } else {
            try {
                if (PermissionHelper.hasPermission(this, array.getString(0))) {
                    permissionSuccess(callbackContext, ACTION_CHECK_PERMISSION);
                } else {
                    permissionDenied(callbackContext, ACTION_CHECK_PERMISSION);
                }
            } catch (JSONException e) {
                permissionError(callbackContext, ACTION_CHECK_PERMISSION, "请求权限异常");
                e.printStackTrace();
            }
        }
    }

    /**
     * Replies {action, authorized: true} through the success channel.
     */
    private void permissionSuccess(CallbackContext callbackContext, String action) {
        JSONObject result = new JSONObject();
        addProperty(result, KEY_RESULT_ACTION, action);
        addProperty(result, KEY_RESULT_PERMISSION_AUTHORIZED, true);
        callbackContext.success(result);
    }

    private void permissionDenied(CallbackContext callbackContext, String action) {
        permissionDenied(callbackContext, action, false, null, null, null);
    }

    /**
     * A denial is still delivered with callbackContext.success, carrying authorized false. The
     * forbidden flag is only included for requestPermissions, and each list is added only when
     * non-null, so the single-permission check sends just action and authorized.
     */
    private void permissionDenied(CallbackContext callbackContext, String action, boolean forbidden, List<String> authorizedList, List<String> deniedList, List<String> forbiddenList) {
        JSONObject result = new JSONObject();
        addProperty(result, KEY_RESULT_ACTION, action);
        addProperty(result, KEY_RESULT_PERMISSION_AUTHORIZED, false);
        if (ACTION_REQUEST_PERMISSIONS.equals(action)) {
            addProperty(result, KEY_RESULT_PERMISSION_FORBIDDEN, forbidden);
        }
        if (authorizedList != null) {
            addProperty(result, KEY_RESULT_PERMISSION_AUTHORIZED_LIST, convert2JSONArray(authorizedList));
        }
        if (deniedList != null) {
            addProperty(result, KEY_RESULT_PERMISSION_DENIED_LIST, convert2JSONArray(deniedList));
        }
        if (forbiddenList != null) {
            addProperty(result, KEY_RESULT_PERMISSION_FORBIDDEN_LIST, convert2JSONArray(forbiddenList));
        }
        callbackContext.success(result);
    }

    /**
     * Failures use callbackContext.error so JavaScript receives them on its error callback.
     */
    private void permissionError(final CallbackContext callbackContext, String action, String message) {
        JSONObject result = new JSONObject();
        addProperty(result, KEY_RESULT_ACTION, action);
        addProperty(result, KEY_RESULT_MESSAGE, message);
        callbackContext.error(result);
    }

    private JSONArray convert2JSONArray(List<String> permissionList) {
        final JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < permissionList.size(); i++) {
            jsonArray.put(permissionList.get(i));
        }
        return jsonArray;
    }

    private void requestPermissionAction(final CallbackContext callbackContext, final JSONArray array) throws Exception {
        if (array == null || array.length() == 0) {
            permissionError(callbackContext, ACTION_REQUEST_PERMISSIONS, "至少需要请求一个权限");
            return;
        }

        // requesting multiple permissions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionSuccess(callbackContext, ACTION_REQUEST_PERMISSIONS);
        } else {
            // If every requested permission is already held, no dialog is shown and the reply is
            // immediate. Otherwise the callback is stored before requestPermissions, because the
            // answer arrives later in onRequestPermissionResult.
            if (hasAllPermissions(array)) {
                permissionSuccess(callbackContext, ACTION_REQUEST_PERMISSIONS);
            } else {
                permissionsCallback = callbackContext;
                PermissionHelper.requestPermissions(this, REQUEST_CODE_ENABLE_PERMISSION, getPermissions(array));
            }
        }
    }

    private String[] getPermissions(JSONArray array) {
        // An entry that cannot be read as a string leaves its slot null instead of aborting, and
        // the result keeps the JSON array's length.
        String[] permissions = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            try {
                permissions[i] = array.getString(i);
                Log.d(TAG, "getPermissions=" + array.getString(i));
            } catch (JSONException ignored) {
            }
        }
        return permissions;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        try {
            // No pending request to answer
            if (permissionsCallback == null) {
                return;
            }

            // Only a result for this plugin's request code with at least one permission is
            // tallied; anything else answers the pending callback with an error.
            if (requestCode == REQUEST_CODE_ENABLE_PERMISSION && permissions != null && permissions.length > 0) {
                List<String> authorizedList = new ArrayList<>();
                List<String> deniedList = new ArrayList<>();
                List<String> forbiddenList = new ArrayList<>();
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    Log.d(TAG, "permission=" + permission);
                    // For a denied permission, shouldShowRequestPermissionRationale returning
                    // false is taken to mean the prompt will not be shown again, so the permission
                    // is recorded as forbidden; true means a plain denial. For example, camera
                    // granted and location denied with rationale true gives authorizedList
                    // [camera], deniedList [location], an empty forbiddenList and forbidden false.
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.d(TAG, "grantResults=" + grantResults[i]);
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(cordova.getActivity(), permission)) {
                            forbiddenList.add(permission);
                        } else {
                            deniedList.add(permission);
                        }
                    } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        authorizedList.add(permission);
                    } else {
                        // Any grant code other than granted or denied is counted as denied.
                        deniedList.add(permission);
                    }
                }

                // Success is reported only when every returned permission landed in
                // authorizedList; otherwise forbidden is true as soon as one permission is
                // forbidden, and all three lists are sent.
                if (permissions.length == authorizedList.size()) {
                    permissionSuccess(permissionsCallback, ACTION_REQUEST_PERMISSIONS);
                } else {
                    if (forbiddenList.size() > 0) {
                        permissionDenied(permissionsCallback, ACTION_REQUEST_PERMISSIONS, true, authorizedList, deniedList, forbiddenList);
                    } else {
                        permissionDenied(permissionsCallback, ACTION_REQUEST_PERMISSIONS, false, authorizedList, deniedList, forbiddenList);
                    }
                }

            } else {
                permissionError(permissionsCallback, ACTION_REQUEST_PERMISSIONS, "请求权限异常");
                return;
            }
            // Clearing the saved callback ends the pending request, so a second result is dropped
            // by the null check above.
            permissionsCallback = null;
        } catch (Exception e) {
            e.printStackTrace();
            permissionError(permissionsCallback, ACTION_REQUEST_PERMISSIONS, "请求权限异常");
        }
    }

    /**
     * 是否拥有全部权限
     */
    private boolean hasAllPermissions(JSONArray array) throws JSONException {
        return hasAllPermissions(getPermissions(array));
    }

    /**
     * 是否拥有全部权限
     */
    private boolean hasAllPermissions(String[] permissions) throws JSONException {
        // Stops at the first permission not held; an empty array counts as holding all.
        for (String permission : permissions) {
            if (!PermissionHelper.hasPermission(this, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Helper for building the status objects.
     */
    private void addProperty(JSONObject object, String key, Object value) {
        // A JSONException from put is swallowed, so a rejected value just leaves its key out
        // instead of failing the whole reply.
        try {
            // null values are stored as JSONObject.NULL
            if (value == null) {
                object.put(key, JSONObject.NULL);
            } else {
                object.put(key, value);
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * 打开应用详情设置页
     */
    private void openAppSettings(CallbackContext callbackContext) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package URI built from this activity's package name makes the settings screen
            // open on this app's details page, and FLAG_ACTIVITY_NEW_TASK starts it as a separate
            // task.
            Uri uri = Uri.fromParts("package", cordova.getActivity().getPackageName(), null);
            intent.setData(uri);
            cordova.getActivity().startActivity(intent);
            // Success only means the settings activity was launched, not that the user changed
            // anything there.
            callbackSuccess(callbackContext, ACTION_OPEN_SETTINGS);
        } catch (Exception e) {
            e.printStackTrace();
            callbackError(callbackContext, ACTION_OPEN_SETTINGS, "设置页面打开失败");
        }
    }

    /**
     * 回调成功
     */
    private void callbackSuccess(CallbackContext callbackContext, String action) {
        // Reply for actions that carry no data beyond their name: {action}.
        final JSONObject result = new JSONObject();
        addProperty(result, KEY_RESULT_ACTION, action);
        callbackContext.success(result);
    }

    /**
     * 回调失败
     */
    private void callbackError(final CallbackContext callbackContext, String action, String message) {
        JSONObject result = new JSONObject();
        addProperty(result, KEY_RESULT_ACTION, action);
        addProperty(result, KEY_RESULT_MESSAGE, message);
        callbackContext.error(result);
    }

    /**
     * 检查更新
     */
    private void checkUpdate(boolean isSecret, CallbackContext callbackContext) {
        try {
            // 通知检查更新
            EventBus.getDefault().post(new CheckUpdateEvent(isSecret));
            // Success is reported right after posting, so it confirms only that the event was
            // published, not the outcome of the update check.
            callbackSuccess(callbackContext, ACTION_CHECK_UPDATE);
        } catch (Exception e) {
            e.printStackTrace();
            callbackError(callbackContext, ACTION_CHECK_UPDATE, "检查更新失败");
        }
    }
}
