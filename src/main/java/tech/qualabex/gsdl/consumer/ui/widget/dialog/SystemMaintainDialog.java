/*
 * A dialog with a WebView that showUrl loads before showing, and a confirm button that dismisses
 * it and then calls the optional listener. The listener is read at click time, so it can be set
 * any time before confirm is pressed.
 */
package tech.qualabex.gsdl.consumer.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import tech.qualabex.gsdl.consumer.R;

/**
 * 系统维护对话框：显示维护页面
 */
public class SystemMaintainDialog extends Dialog {

    private WebView mWebView;
    private ISystemMaintainListener mListener;

    public interface ISystemMaintainListener {
        void onConfirm();
    }

    public SystemMaintainDialog(Activity activity) {
        super(activity, R.style.VersionDialogTheme);
        View view = View.inflate(activity, R.layout.dialog_system_maintain, null);
        mWebView = view.findViewById(R.id.dialog_system_maintain_wv_content);
        view.findViewById(R.id.dialog_system_maintain_tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Dismiss comes first, so onConfirm runs with the dialog already closed; without a
                // listener, confirm only dismisses.
                if (mListener != null) {
                    mListener.onConfirm();
                }
            }
        });
        setContentView(view);
    }

    public void setISystemMaintainListener(ISystemMaintainListener listener) {
        mListener = listener;
    }

    public void showUrl(String url) {
        // Loading starts before show, so the page may still be loading when the dialog appears.
        mWebView.loadUrl(url);
        show();
    }
}
