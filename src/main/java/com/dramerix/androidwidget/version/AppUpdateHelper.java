/*
 * Drives the update check and hands the download off to AppUpdateService. setLastestVersion
 * receives a checked Version or an error, compares Version.Number with the installed versionCode,
 * and either shows AppUpdateDialog or reports that the app is current, as a toast or, when
 * isSecret is set, only as a log line. When the dialog's listener fires, the version's fields are
 * copied into the m* fields and sent as intent extras to start the service. The static helpers
 * supply the app name, the icon bitmap and the APK install intent that the service uses once the
 * file is downloaded.
 */
package com.dramerix.androidwidget.version;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.pritenor.api.model.Version;
import com.dramerix.androidwidget.R;
import com.dramerix.androidwidget.utils.Global;
import com.dramerix.androidwidget.utils.LogEx;
import com.dramerix.androidwidget.utils.TimeUtil;

import java.io.File;
import java.io.IOException;

/**
 * 描述：版本更新工具类<br>
 */
public class AppUpdateHelper {

    private static final String TAG = AppUpdateHelper.class.getSimpleName();
    //版本更新对话框对象
    private AppUpdateDialog mApplicationUpdateDialog;
    //上下文
    private Activity mContext;

    private int mUpdateVersionCode;
    private String mUpdateVersionName;
    private String mUpdateDate;
    private String mUpdateUrl;
    private String mUpdateContent;
    private Version mVersion;
    private boolean isSecret = false;
    /**
     * 文件下载路径
     */
    public static String mDirPath;
    /**
     * 下载文件名称
     */
    public static String mFileName;

    /**
     * dirPath and fileName are stored in static fields, so constructing another helper replaces
     * them for every instance; the dialog is built here, so the Activity must be usable at
     * construction time.
     */
    public AppUpdateHelper(Activity context, String dirPath, String fileName) {
        this.mContext = context;
        this.mDirPath = dirPath;
        this.mFileName = fileName;
        init();
    }

    private void init() {
        mApplicationUpdateDialog = new AppUpdateDialog(mContext);
        // The listener refreshes the stored fields from the version the dialog passes back before
        // starting the service, so the intent carries the version the user accepted.
        mApplicationUpdateDialog.setOnUpdateClickListener(new AppUpdateDialog.OnUpdateClickListener() {
            @Override
            public void backgroundUpdate(Version version) {
                setUpdateVersion(version);
                startBackgroundUpdate();
            }
        });
    }

    /**
     * 版本检查
     *
     * @param version 版本信息
     * @param isSecret 是否静默检查
     */
    public void setLastestVersion(boolean isSecret, Version version, String errorMsg) {
        this.isSecret = isSecret;
        // Any error message is reported first. A null version then stops here, and "already up to
        // date" is shown only when there was no error, so a failed check never claims the app is
        // current; with both a version and an error, the check still continues.
        if (errorMsg != null) {
            if (!isSecret) {
                LogEx.showToast(mContext,errorMsg);
            } else {
                LogEx.d(TAG,errorMsg);
            }
        }
        if (version == null) {
            if (errorMsg == null) {
                showNeednotUpdate();
            }
            return;
        }
        // The version is stored even when no update turns out to be needed.
        setUpdateVersion(version);
        if (checkNeedUpdate(version)) {
            showUpdateInfosDialog(version);
        } else {
            showNeednotUpdate();
        }
    }

    // 已经是最新版本
    private void showNeednotUpdate() {
        if (isSecret) {
            LogEx.d(TAG,getString(R.string.text_update_vision_is_new));
        } else {
            LogEx.showToast(mContext,R.string.text_update_vision_is_new);
        }
    }

    /**
     * 校验版本是否需要更新
     *
     * @param version
     * @return
     */
    public boolean checkNeedUpdate(Version version) {
        if (version == null) {
            return false;
        }
        // 获取当前版本code
        try {
            // Any exception, such as NameNotFoundException, falls through to false, so a failed
            // lookup never prompts. For example, Number 12 against an installed 11 returns true,
            // while equal codes return false.
            int curVersionCode = mContext.getPackageManager().getPackageInfo(mContext
                    .getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
            LogEx.d(TAG,"curVersionCode="+curVersionCode);
            if (version.Number > curVersionCode) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //设置更新的版本信息
    private void setUpdateVersion(Version version) {
        mVersion = version;
        mUpdateVersionCode = mVersion.Number;
        mUpdateVersionName = mVersion.Name;
        mUpdateUrl = mVersion.Uri;
        mUpdateContent = mVersion.Description;
        mUpdateDate = TimeUtil.transformTimeFormat(mVersion.UpdateTime, "yyyy-MM-dd");
    }

    /**
     * 显示版本更新信息对话框
     *
     * @param version
     */
    public void showUpdateInfosDialog(Version version) {
        // AppUpdateDialog.show also ignores a repeat call while visible; this check just returns
        // earlier.
        if (!mApplicationUpdateDialog.isShowing()) {
            mApplicationUpdateDialog.show(version);
        }
    }

    // 后台下载调用
    private void startBackgroundUpdate() {
        LogEx.d(TAG, "[版本更新]新版本现在地址:" + mUpdateUrl);
        // Every value crosses to the service as an extra keyed by AppUpdateService's constants.
        Intent intent = new Intent(mContext, AppUpdateService.class);
        intent.putExtra(AppUpdateService.INTENT_URL, mUpdateUrl);
        intent.putExtra(AppUpdateService.INTENT_NAME, mUpdateVersionName);
        intent.putExtra(AppUpdateService.INTENT_CODE, mUpdateVersionCode);
        intent.putExtra(AppUpdateService.INTENT_CONTENT, mUpdateContent);
        intent.putExtra(AppUpdateService.INTENT_DOWNLOAD_DIR_PATH, mDirPath);
        intent.putExtra(AppUpdateService.INTENT_DOWNLOAD_FILE_NAME, mFileName);
        mContext.startService(intent);
    }

    /**
     * 获取字符串
     *
     * @param id
     * @return
     */
    private String getString(int id) {
        return mContext.getResources().getString(id);
    }

    /**
     * 获取应用名称
     *
     * @param context
     */
    public static String getAppName(Context context) {
        return (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
    }

    public static Bitmap getAppIcon(Context context) {
        Bitmap bitmap = null;
        try {
            Drawable drawable = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
            // On API 26+, an adaptive icon is not a BitmapDrawable, so its background and
            // foreground are stacked in a LayerDrawable and drawn into a new ARGB_8888 bitmap at
            // the layers' intrinsic size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (drawable instanceof BitmapDrawable) {
                    return ((BitmapDrawable) drawable).getBitmap();
                } else if (drawable instanceof AdaptiveIconDrawable) {
                    Drawable[] drr = new Drawable[2];
                    drr[0] = ((AdaptiveIconDrawable) drawable).getBackground();
                    drr[1] = ((AdaptiveIconDrawable) drawable).getForeground();
                    LayerDrawable layerDrawable = new LayerDrawable(drr);
                    int width = layerDrawable.getIntrinsicWidth();
                    int height = layerDrawable.getIntrinsicHeight();
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    layerDrawable.draw(canvas);
                    return bitmap;
                }
            }
            // Below API 26, or for other drawable types, the cast is tried directly; a
            // ClassCastException is caught and null is returned.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 安装apk
     *
     * @param file
     *
     * @return
     */
    public static boolean installAPK(File file, Context context) {
        if (file == null) {
            return false;
        }
        try {
            // The chmod runs first; a failure there is only logged, and the install continues.
            setPermission(file.getPath());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required because the context can be a Service, as in
            // AppUpdateService.installApp.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // From API 24, a file Uri can't be handed to another app, so the file is shared
            // through FileProvider under the authority "<package>.fileprovider.download", which
            // must match a declared provider, together with a temporary read grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(context, Global.getPackageName(context) + ".fileprovider.download", file);
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            // Returns true once the installer activity is launched, not when installation
            // finishes; failures such as ActivityNotFoundException return false.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 提升读写权限
     *
     * @param filePath
     */
    private static void setPermission(String filePath) {
        // Starts chmod as a separate process and returns without waiting for it to finish; only an
        // IOException while starting it is caught.
        String[] command = {"chmod", "644", filePath};
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface OnCheckVersionFinishListener {
        void finish(Version version);
    }
}
