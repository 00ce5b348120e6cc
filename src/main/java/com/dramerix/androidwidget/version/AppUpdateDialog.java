/*
 * Shows a modal dialog with a version's name, description and submit date, and handles its two
 * buttons according to whether the update is forced. show(Version) stores the version, derives
 * isForceUpdate from Compatible being false, fills the views and only then displays the dialog;
 * the buttons and the back key read that flag afterwards. For a normal update, the right button
 * hands the version to the registered OnUpdateClickListener and the left one just closes the
 * dialog. For a forced update, the right button opens a ForceUpdateDialog, and the left button or
 * the back key finishes all activities and kills the process.
 */
package com.dramerix.androidwidget.version;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pritenor.api.model.Version;
import com.dramerix.androidwidget.R;
import com.dramerix.androidwidget.utils.ButtonUtil;
import com.dramerix.androidwidget.utils.MyActivityManager;
import com.dramerix.androidwidget.utils.TimeUtil;

import java.text.MessageFormat;

/**
 * @describe 升级对话框
 */
public class AppUpdateDialog extends Dialog implements View.OnClickListener {
    public static final String TAG = AppUpdateDialog.class.getSimpleName();

    private Context mContext;
    private TextView mTvVersionName;
    private TextView mTvVersionContent;
    private TextView mTvVersionDate;
    private TextView mBtnLeft;
    private TextView mBtnRight;
    private OnUpdateClickListener mListener;
    private ForceUpdateDialog mForceUpdateDialog;
    private Version mVersion;

    /**
     * Reassigned on every successful show(), so it reflects the version currently displayed.
     */
    private boolean isForceUpdate = false;

    public interface OnUpdateClickListener {
        void backgroundUpdate(Version version);
    }

    public AppUpdateDialog(Context context) {
        super(context, R.style.VersionDialogTheme);
        mContext = context;
        init();
    }

    public void setOnUpdateClickListener(OnUpdateClickListener listener) {
        this.mListener = listener;
    }

    private void init() {
        initUI();
        bindListener();
    }

    private void initUI() {
        // Outside touches can't dismiss the dialog, so it can only be left through the buttons or
        // the back key.
        setCanceledOnTouchOutside(false);
        View view = View.inflate(mContext, R.layout.dialog_update, null);
        setContentView(view);
        mBtnRight = view.findViewById(R.id.update_dialog_start_download);
        mBtnLeft = view.findViewById(R.id.update_dialog_update_later);
        mTvVersionName = view.findViewById(R.id.update_dialog_version);
        mTvVersionContent = view.findViewById(R.id.updete_dialog_content);
        mTvVersionDate = view.findViewById(R.id.update_dialog_date);
        // Lets a long description scroll within the TextView's own bounds.
        mTvVersionContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private void bindListener() {
        mBtnLeft.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 防止快速点击
        if (ButtonUtil.isFastDoubleClick()) {
            return;
        }
        // Both buttons share this listener, so the view id decides which handler runs.
        int id = v.getId();
        if (id == R.id.update_dialog_update_later) {
            disposeLeftButton();
        } else if (id == R.id.update_dialog_start_download) {
            disposeRightButton();
        }
    }

    private void disposeLeftButton() {
        dismiss();
        // 如果是强制更新,直接退出APP
        if (isForceUpdate) {
            exitApplication();
        }
    }

    private void disposeRightButton() {
        // The dialog is dismissed in both branches; a forced update then opens ForceUpdateDialog
        // in its place.
        dismiss();
        // 正常更新,后台下载
        if (!isForceUpdate) {
            if (mListener != null) {
                // If no listener was registered, the right button only closes the dialog.
                mListener.backgroundUpdate(mVersion);
            }
        }
        // 强制更新
        else {
            startForceUpdate();
        }
    }

    // 退出APP
    private void exitApplication() {
        MyActivityManager.getInstance().finishAllActivity();
        // Activities are finished first through MyActivityManager, then the current process is
        // killed, so nothing after this call runs in it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // 强制更新,继续弹窗
    private void startForceUpdate() {
        // The dialog is created once and reused, and the isShowing check keeps repeated presses
        // from stacking several dialogs.
        if (mForceUpdateDialog == null) {
            mForceUpdateDialog = new ForceUpdateDialog(mContext);
        }
        if (!mForceUpdateDialog.isShowing()) {
            mForceUpdateDialog.show(mVersion);
        }
    }

    public void show(Version version) {
        // The call is ignored while the dialog is already showing, so the displayed version and
        // flag aren't swapped out from under the user; a null version is ignored too.
        if (isShowing() || version == null) {
            return;
        }
        this.mVersion = version;
        isForceUpdate = version != null && !version.Compatible;
        setVersionInfos();
        super.show();
    }

    // 设置当前版本信息
    private void setVersionInfos() {
        String versionName = mVersion.Name;
        String versionContent = mVersion.Description;
        // SubmitTime is shown as yyyy-MM-dd; AppUpdateHelper formats UpdateTime for its own date
        // field.
        String versionDate = TimeUtil.transformTimeFormat(mVersion.SubmitTime, "yyyy-MM-dd");
        mTvVersionContent.setText(versionContent);
        mTvVersionName.setText(MessageFormat.format(mContext.getString(R.string.format_app_update_dialog_version), versionName));
        mTvVersionDate.setText(MessageFormat.format(mContext.getString(R.string.format_app_update_dialog_date), versionDate));

        // 如果是强制更新
        if (isForceUpdate) {
            mBtnLeft.setText(R.string.text_force_update_btn_exit);
            mBtnRight.setText(R.string.text_force_update_btn_start);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 拦截系统返回按钮
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            // 如果是强制更新,退出APP
            if (isForceUpdate) {
                exitApplication();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
