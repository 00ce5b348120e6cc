/*
 * Shows a centered, modal agreement dialog whose message holds two tappable titles, each opening
 * WebviewActivity on a page URL. The constructor inflates the layout, sets the window attributes
 * and calls the overridable setContent, and only then wires the buttons to the listener's disagree
 * and agree. Because setContent runs inside this constructor, a subclass override runs before the
 * subclass's own constructor body. It may only use the protected views set up here. show() skips
 * the call when the dialog is already showing.
 */
package tech.qualabex.gsdl.consumer.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Date;

import tech.qualabex.gsdl.consumer.R;
import tech.qualabex.gsdl.consumer.model.LocalMessageInfos;
import tech.qualabex.gsdl.consumer.ui.activity.WebviewActivity;

/**
 * 用户协议和隐私政策对话框
 * <p>
 * Back key and outside taps are disabled, and neither button dismisses the dialog itself, so
 * closing is left to the listener.
 */
public class AgreementDialog extends Dialog {
    public static final int MSG_HIDE_DIALOG_DELAY = 0;
    private AgreementDialog mInstances;
    private Activity mContext;
    private View mView;

    /**
     * Protected so that a subclass's setContent can fill in the title, message and button labels.
     */
    protected TextView mTvTitle, mTvMessage, mTvLeftButton, mTvRightButton;

    public interface AgreementDialogListener {
        void disagree(); // 不同意

        void agree();  // 同意
    }

    private AgreementDialogListener listener;
    private Handler mHandler;


    /**
     * The listener must be non-null: both button handlers call it directly on a tap.
     */
    public AgreementDialog(Activity activity, AgreementDialogListener listener) {
        super(activity, R.style.VersionDialogTheme);
        this.listener = listener;
        mContext = activity;
        mInstances = this;

        init();
    }

    private void init() {
        mView = View.inflate(mContext, R.layout.dialog_agreement_layout, null);
        mTvTitle = mView.findViewById(R.id.dialog_agreement_tv_title);
        mTvMessage = mView.findViewById(R.id.dialog_agreement_tv_content);
        mTvLeftButton = mView.findViewById(R.id.dialog_agreement_tv_left_button);
        mTvRightButton = mView.findViewById(R.id.dialog_agreement_tv_right_button);
        setContentView(mView);
        setWindowAttr();
        // Content is set before the click listeners are attached, so setContent overrides cannot
        // rely on the buttons having handlers yet.
        setContent();

        // 不同意
        mTvLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.disagree();
            }
        });
        // 同意
        mTvRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.agree();
            }
        });
    }

    private void setWindowAttr() {
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);

        Window window = getWindow();
        window.setWindowAnimations(R.style.Style_Anim_Loading_Dialog);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.alpha = 1f;
        window.setAttributes(lp);
        // With cancelable and outside-touch cancel both off, only code calling dismiss() can close
        // the dialog.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    protected void setContent() {
        mTvTitle.setText("用户协议和隐私条款");
        mTvLeftButton.setText("  不同意  ");
        mTvRightButton.setText("同意并继续");

        SpannableStringBuilder spanStringBuilderY = new SpannableStringBuilder();
        spanStringBuilderY.append("欢迎您使用赣商动力！\n" +
                "请充分阅读《用户服务协议》和《赣商动力隐私政策》，点击“同意并继续”按钮代表您已同意前述协议及下列约定：\n" +
                "为了给您提供浏览服务和保障账号安全，我们会申请系统权限收集设备信息；\n" +
                "为了给您提供缓存服务，我们会申请系统存储权限。");
        // Offsets are char indices into the text appended above: 16 to 24 covers the bracketed
        // user agreement title, brackets included. Any edit to that text means recounting every
        // offset.
        spanStringBuilderY.setSpan(new ClickableSpan() {
                               @Override
                               public void onClick(View v) {
                                   showAgreement1();
                               }
                           }, 16, 24,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvMessage.setText(spanStringBuilderY);
        // Offsets 26 to 34 cover the privacy policy title inside its brackets; the link colour
        // spans match the clickable ranges.
        spanStringBuilderY.setSpan(new ForegroundColorSpan(Color.parseColor("#4683ff")), 16, 24,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanStringBuilderY.setSpan(new ClickableSpan() {
                               @Override
                               public void onClick(View v) {
                                   showAgreement2();
                               }
                           }, 26, 34,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStringBuilderY.setSpan(new ForegroundColorSpan(Color.parseColor("#4683ff")), 26, 34,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan.
        mTvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        // This last setText, after all spans and the movement method are in place, is the one the
        // dialog shows.
        mTvMessage.setText(spanStringBuilderY);
    }

    /**
     * 查看用户服务协议
     */
    protected void showAgreement1() {

        // The current time in milliseconds is appended as a query value, so each opened URL
        // differs.
        showWebviewActivity("用户服务协议", "https://cos.app.example/release/resource/user_agreement.htm?t="+ new Date().getTime());
    }

    /**
     * 查看赣商动力隐私政策
     */
    protected void showAgreement2() {
        showWebviewActivity("赣商动力隐私政策", "https://cos.app.example/release/resource/privacy_policy.htm?t="+ new Date().getTime());
    }

    /** 显示WebviewActivity*/
    private void showWebviewActivity(String titleName, String baseUrl) {
        LocalMessageInfos localMessageInfos = new LocalMessageInfos();
        localMessageInfos.Url = baseUrl;
        Intent intent = new Intent(mContext, WebviewActivity.class);/*启动WebviewActivity*/
        intent.putExtra("content", localMessageInfos);
        intent.putExtra("title", titleName);
        intent.putExtra("needShare", false);
        intent.putExtra("needChangeTitle", false);
        // With CLEAR_TOP an existing WebviewActivity in the task is brought forward, and the
        // activities above it are finished instead of a new one being stacked. NEW_TASK starts it
        // in a new task when needed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);//设置标识去重
        mContext.startActivity(intent);
    }

    @Override
    public void show() {
        // Prevents a second show() call from re-showing a dialog that is already up.
        if (!isShowing()) {
            super.show();
        }
    }
}
