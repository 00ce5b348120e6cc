/*
 * Shows a second confirmation form of the agreement dialog. It reuses the parent's window
 * settings, button wiring and web links and only replaces setContent. In the new text each title
 * appears twice, so four clickable, coloured spans are set, two per link. The override runs inside
 * the parent constructor, before this class's constructor body.
 */
package tech.qualabex.gsdl.consumer.ui.widget.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

/**
 * 用户协议和隐私政策对话框(不同意后再次确认)
 */
public class AgreementDialog2 extends AgreementDialog {

    public AgreementDialog2(Activity activity, AgreementDialogListener listener) {
        super(activity, listener);
    }


    @Override
    protected void setContent() {
        mTvTitle.setText("用户协议和隐私条款");
        mTvLeftButton.setText("不同意并退出");
        mTvRightButton.setText("同意并继续");

        SpannableStringBuilder spanStringBuilderY = new SpannableStringBuilder();
        // Every offset below is a char index into this text and must be recounted if it changes.
        spanStringBuilderY.append("我们将会严格按照《用户服务协议》和《赣商动力隐私政策》，向您提供服务并保护您的个人信息，\n" +
                "若您仍不同意《用户服务协议》和《赣商动力隐私政策》，将影响您使用赣商动力。");
        // Offsets 8 to 16 and 51 to 59 cover both occurrences of the bracketed user agreement
        // title; both open showAgreement1.
        spanStringBuilderY.setSpan(new ClickableSpan() {
                               @Override
                               public void onClick(View v) {
                                   showAgreement1();
                               }
                           }, 8, 16,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvMessage.setText(spanStringBuilderY);
        spanStringBuilderY.setSpan(new ForegroundColorSpan(Color.parseColor("#4683ff")), 8, 16,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanStringBuilderY.setSpan(new ClickableSpan() {
                               @Override
                               public void onClick(View v) {
                                   showAgreement1();
                               }
                           }, 51, 59,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvMessage.setText(spanStringBuilderY);
        spanStringBuilderY.setSpan(new ForegroundColorSpan(Color.parseColor("#4683ff")), 51, 59,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Offsets 17 to 27 and 60 to 70 cover both occurrences of the bracketed privacy policy
        // title, brackets included; both open showAgreement2.
        spanStringBuilderY.setSpan(new ClickableSpan() {
                               @Override
                               public void onClick(View v) {
                                   showAgreement2();
                               }
                           }, 17, 27,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvMessage.setText(spanStringBuilderY);
        spanStringBuilderY.setSpan(new ForegroundColorSpan(Color.parseColor("#4683ff")), 17, 27,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanStringBuilderY.setSpan(new ClickableSpan() {
                               @Override
                               public void onClick(View v) {
                                   showAgreement2();
                               }
                           }, 60, 70,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvMessage.setText(spanStringBuilderY);
        spanStringBuilderY.setSpan(new ForegroundColorSpan(Color.parseColor("#4683ff")), 60, 70,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        // The final setText carries all four spans; the earlier calls are superseded by it.
        mTvMessage.setText(spanStringBuilderY);
    }

    @Override
    public void show() {
        // Same guard as the parent: no second show() while already showing.
        if (!isShowing()) {
            super.show();
        }
    }

}
