/*
 * Shows a modal dialog that downloads an update APK as soon as it appears, and draws the
 * download's progress in a progress bar and two text views. show(Version) stores the version,
 * displays the dialog, then starts a FileDownloadHelper that saves version.Uri to
 * AppUpdateHelper's directory and file name. On success it starts installation and keeps an
 * install prompt open. On error it hides itself and offers exit or retry, and retry calls show
 * again, which starts a fresh download. The back key never closes the dialog; it opens a prompt
 * whose only action is to exit the app.
 */
package com.dramerix.androidwidget.version;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritenor.api.model.Version;
import com.braladex.component.communication.http.Progress;
import com.dramerix.androidwidget.R;
import com.dramerix.androidwidget.dialog.MyCustomDialog;
import com.dramerix.androidwidget.file.FileDownloadHelper;
import com.dramerix.androidwidget.utils.ButtonUtil;
import com.dramerix.androidwidget.utils.Global;
import com.dramerix.androidwidget.utils.LogEx;
import com.dramerix.androidwidget.utils.MyActivityManager;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

public class ForceUpdateDialog extends Dialog {
    public static final String TAG = "ForceUpdateDialog";
    private Context mContext;

    private Version mVersion;

    private ProgressBar mProgressBar;
    private TextView mTvProgress;
    private TextView mTvSize;

    private FileDownloadHelper mFileDownloadHelper;

    private MyCustomDialog mMyDialogStopUpdate;
    private MyCustomDialog mMyDialogNetError;
    private MyCustomDialog mMyDialogInstallApp;

    /**
     * Total size from the last progress update that changed the percentage; resetProgress reuses
     * it so that after an error the size text reads zero of the last known total.
     */
    private float lastTotalByte = 0.0f;

    /**
     * Percentage last drawn; reports with the same percentage are skipped, and since it starts at
     * 0 a first report of 0% draws nothing.
     */
    private int lastProgress = 0;

    public ForceUpdateDialog(Context context) {
        super(context, R.style.VersionDialogTheme);
        this.mContext = context;
        init();
    }

    private void init() {
        initUI();
    }

    private void initUI() {
        // Together with dispatchKeyEvent this means neither an outside touch nor the back key can
        // close the dialog directly.
        setCanceledOnTouchOutside(false);
        View view = View.inflate(mContext,R.layout.dialog_force_update, null);
        setContentView(view);

        mProgressBar = view.findViewById(R.id.dialog_force_update_pb_download);

        mTvProgress = view.findViewById(R.id.dialog_force_update_tv_progress);
        mTvSize = view.findViewById(R.id.dialog_force_update_tv_size);
    }

    public void show(Version version) {
        // While visible, a second call neither replaces the version nor starts a second download.
        if (isShowing()) return;
        this.mVersion = version;
        super.show();
        startForceUpdate();
    }


    /**
     * 退出应用
     */
    private void exitApplication() {
        // The download is cancelled before the dialog is dismissed and the activities are
        // finished, so it does not keep running after exit.
        cancelUpdate();
        dismiss();
        exitApp();
    }

    /**
     * 退出应用程序
     */
    public void exitApp() {
        MyActivityManager.getInstance().finishAllActivity();
        // The service is stopped only when checkService finds it among the running services.
        if (checkService(mContext, AppUpdateService.class.getName())) {
            Intent serviceIntent = new Intent(mContext, AppUpdateService.class);
            mContext.stopService(serviceIntent);
        }
    }

    /**
     * Asks ActivityManager for up to 999 running services and compares each class name exactly; it
     * returns false when the list is empty or nothing matches.
     */
    public static boolean checkService(Context ctx, String className) {
        ActivityManager myManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(999);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 开始强制更新，下载APK
     */
    private void startForceUpdate() {
        LogEx.d(TAG, "startForceUpdate()");
        // A new helper is created on every start, so after a retry cancelUpdate acts on the latest
        // download; the listener routes success, progress and error to downloadComplete,
        // updateProgress and downloadError.
        mFileDownloadHelper = new FileDownloadHelper(mContext,
                AppUpdateHelper.mDirPath, AppUpdateHelper.mFileName, new FileDownloadHelper.FileDownloadListener() {
                    @Override
                    public void success(File file) {
                        downloadComplete(file);
                    }

                    @Override
                    public void progress(Progress progress) {
                        updateProgress(progress);
                    }

                    @Override
                    public void error() {
                        downloadError();
                    }
                });
        // mVersion is set by show before this runs; without it this line would throw.
        mFileDownloadHelper.downloadFile(mVersion.Uri);
    }

    public void downloadComplete(File file) {
        LogEx.d( TAG,"下载完成");
        //开始安装
        installApk(file);
        // Installation is launched first, and the prompt stays behind so the user can relaunch the
        // installer or exit if they leave it.
        showInstallAppDialog(file);
    }

    private void installApk(File file) {
        LogEx.d( TAG,"开始安装");
        AppUpdateHelper.installAPK(file,mContext);
    }

    public void updateProgress(Progress progress) {
        int fraction = progress.percentage();
        float value = progress.bytes();
        float total = progress.totalBytes();

        // Reports of 12%, 12% and 13% redraw only twice, at 12 and at 13, which limits how often
        // the views are updated.
        if(fraction != lastProgress) {
            lastProgress = fraction;
            setProgress(fraction,value,total);
            lastTotalByte = total;
        }

    }

    private void setProgress(int fraction,float value,float total) {
        mProgressBar.setProgress(fraction);
        mTvProgress.setText(fraction+"%");
        mTvSize.setText(byte2Mb(value)+"/"+byte2Mb(total));
    }

    /**
     * Divides by 1048576 and rounds half-up to two decimals. For example, 1,000,000 bytes gives
     * 0.9536… and the text "0.95MB", and 5,767,168 bytes gives "5.5MB" because a double drops
     * trailing zeros. A NaN or infinite value makes BigDecimal throw, which is caught and leaves
     * "0.0MB".
     */
    private String byte2Mb(float value) {
        double fileSize = 0D;
        float fileMbSize = value/(1024*1024);
        try {
            BigDecimal newFileMbSize = new BigDecimal(fileMbSize);
            fileSize = newFileMbSize.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }catch (Exception e){
            e.printStackTrace();
        }
        return fileSize+"MB";
    }

    public void downloadError() {
        LogEx.d( TAG,"下载发生异常");
        // The dialog is hidden before the error prompt appears, and the bar is reset so a retry
        // through show starts from 0%.
        dismiss();
        showDownloadErrorDialog();
        resetProgress();
    }

    private void resetProgress() {
        setProgress(0,0,lastTotalByte);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Only the key release is consumed. The key-down still goes to the default
                // dispatch, but the dialog is never cancelled by back and the stop prompt opens
                // instead.
                if(event.getAction() == KeyEvent.ACTION_UP) {
                    showStopForceUpdateDialog();
                    return true;
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    private void showStopForceUpdateDialog() {
        // Built once and reused. The exit button ends the app, and the continue button has no
        // listener, so the download keeps running.
        if(mMyDialogStopUpdate == null) {
            mMyDialogStopUpdate = new MyCustomDialog(mContext);
            mMyDialogStopUpdate.setCancelable(false);
            mMyDialogStopUpdate.setTitleMsg(R.string.text_force_update_notify_title)
                    .setMessage(R.string.text_force_update_notify_msg)
                    .setLeftButton(R.string.text_force_update_btn_exit, new MyCustomDialog.OnBtnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A second tap in quick succession is ignored, so exitApplication is
                            // not run twice.
                            if(ButtonUtil.isFastDoubleClick()) {
                                return;
                            }
                            exitApplication();
                        }
                    })
                    .setRightButton(R.string.text_force_update_btn_continue, null);
        }
        if(!mMyDialogStopUpdate.isShowing()) {
            mMyDialogStopUpdate.show();
        }
    }

    private void showDownloadErrorDialog() {
        if(mMyDialogNetError == null) {
            mMyDialogNetError = new MyCustomDialog(mContext,false);
            mMyDialogNetError.setCancelable(false);
            mMyDialogNetError.setTitleMsg(R.string.text_force_update_error_title)
                    .setMessage(R.string.text_force_update_error_msg)
                    .setLeftButton(R.string.text_force_update_btn_exit, new MyCustomDialog.OnBtnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(ButtonUtil.isFastDoubleClick()) {
                                return;
                            }
                            mMyDialogNetError.dismiss();
                            exitApplication();
                        }
                    })
                    .setRightButton(R.string.text_force_update_btn_retry, new MyCustomDialog.OnBtnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(ButtonUtil.isFastDoubleClick()) {
                                return;
                            }
                            // Retry goes ahead only when the network check passes; otherwise a
                            // toast is shown and the error prompt stays open.
                            if(Global.checkNetWorkStatus(mContext)) {
                                mMyDialogNetError.dismiss();
                                show(mVersion);
                            } else {
                                LogEx.showToast(mContext, R.string.version_warning_network_error);
                            }
                        }
                    });
        }
        if(!mMyDialogNetError.isShowing()) {
            mMyDialogNetError.show();
        }
    }

    private void showInstallAppDialog(final File file) {
        // The dialog is built on the first call, so its install button keeps the file from that
        // call even if a later call passes another file.
        if(mMyDialogInstallApp == null) {
            mMyDialogInstallApp = new MyCustomDialog(mContext,false);
            mMyDialogInstallApp.setCancelable(false);
            mMyDialogInstallApp.setTitleMsg(R.string.text_force_update_install_title)
                    .setMessage(R.string.text_force_update_install_msg)
                    .setLeftButton(R.string.text_force_update_btn_exit, new MyCustomDialog.OnBtnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(ButtonUtil.isFastDoubleClick()) {
                                return;
                            }
                            mMyDialogInstallApp.dismiss();
                            exitApplication();
                        }
                    })
                    .setRightButton(R.string.text_force_update_btn_install, new MyCustomDialog.OnBtnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(ButtonUtil.isFastDoubleClick()) {
                                return;
                            }
                            installApk(file);
                        }
                    });
        }
        if(!mMyDialogInstallApp.isShowing()) {
            mMyDialogInstallApp.show();
        }
    }

    /**
     * 取消下载
     */
    private void cancelUpdate() {
        // The helper is null until the first download starts, and cancelling is skipped in that
        // case.
        if(mFileDownloadHelper != null) {
            mFileDownloadHelper.cancelDownload();
        }
    }
}
