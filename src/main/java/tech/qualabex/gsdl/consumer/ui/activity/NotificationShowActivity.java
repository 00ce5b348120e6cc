/*
 * Shows a modal with a notification message taken from the launching intent's extras, and closes
 * it from a confirm button. Without extras the activity finishes at once and skips the UI setup.
 * The close animations come from the theme's window animation style, and finish applies them. On
 * destroy the activity is removed from MyActivityManager and MyNotificationManager.mBundleUnRead
 * is set to null.
 */
package tech.qualabex.gsdl.consumer.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dramerix.androidwidget.utils.ButtonUtil;
import com.dramerix.androidwidget.utils.LogEx;
import com.dramerix.androidwidget.utils.MyActivityManager;

import tech.qualabex.gsdl.consumer.R;
import tech.qualabex.gsdl.consumer.utils.MyNotificationManager;

/**
 * 动态消息提醒模态框
 */
public class NotificationShowActivity extends Activity implements View.OnClickListener {

    private static final String TAG = NotificationShowActivity.class.getSimpleName();
    private TextView mTvContent, mTvConfirm;
    private String strTitle, strContent;
    private int activityCloseEnterAnimation, activityCloseExitAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notification);
        init();
    }

    protected void init() {
        // When readExtras returns false it has already called finish, so initUI and bindListener
        // are skipped and no views are looked up.
        if (readExtras()) {
            initUI();
            bindListener();
        }
    }

    private boolean readExtras() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // A missing key gives null. A null content then shows as empty text in initUI.
            strTitle = intent.getExtras().getString("NOTIFICATION_TITLE");
            strContent = intent.getExtras().getString("NOTIFICATION_MESSAGE");
            return true;
        } else {
            finish();
            LogEx.d(TAG, "非正常进入,关闭页面");
            return false;
        }
    }

    protected void initUI() {
        // The push happens only when extras were present, while onDestroy pops on every path.
        MyActivityManager.getInstance().pushOneActivity(this);
        initAnimation();
        mTvContent = findViewById(R.id.dialog_notification_tv_content);
        mTvConfirm = findViewById(R.id.dialog_notification_tv_confirm);
        mTvContent.setText(strContent);
    }

    private void initAnimation() {
        // First resolves the theme attribute windowAnimationStyle to a style resource id, with 0
        // when the theme defines none.
        TypedArray activityStyle = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        // TypedArray instances must be recycled before the variable is reused for the second
        // lookup.
        int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
        activityStyle.recycle();
        // 通过 windowAnimationStyleResId 获取特定的属性示例
        activityStyle = getTheme().obtainStyledAttributes(windowAnimationStyleResId,
                new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
        // 获取 activityCloseEnterAnimation 属性
        activityCloseEnterAnimation = activityStyle.getResourceId(0, 0);
        // 获取 activityCloseExitAnimation 属性
        activityCloseExitAnimation = activityStyle.getResourceId(1, 0);
        // 在不再使用时及时回收
        activityStyle.recycle();
    }

    protected void bindListener() {
        mTvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Drops a click that follows another too quickly, so one tap cannot finish the activity
        // twice.
        if (ButtonUtil.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.dialog_notification_tv_confirm:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // overridePendingTransition must follow finish() to take effect. If readExtras finished
        // early, initAnimation has not run and both ids are 0, so the close plays with no
        // animation.
        super.finish();
        // 关闭时使用主题中定义的关闭动画
        overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyActivityManager.getInstance().popOneActivity(this);
        // Clears the shared unread bundle whenever this modal is destroyed, whether the user
        // confirmed or the activity closed early for lack of extras.
        MyNotificationManager.mBundleUnRead = null;
    }
}
