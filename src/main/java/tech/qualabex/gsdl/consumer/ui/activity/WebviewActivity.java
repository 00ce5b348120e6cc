/*
 * Shows the page of a message passed in the intent: the serialized LocalMessageInfos under
 * "content" gives the URL, and an optional "title" string overrides the toolbar title. On destroy
 * it clears MyNotificationManager's static unread bundle.
 */
package tech.qualabex.gsdl.consumer.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tech.qualabex.gsdl.consumer.R;
import tech.qualabex.gsdl.consumer.model.LocalMessageInfos;
import tech.qualabex.gsdl.consumer.utils.MyNotificationManager;

/**
 * 网页界面：显示"content"中的地址，标题为"title"
 */
public class WebviewActivity extends BaseActivity {

    private WebView mWebView;
    private LocalMessageInfos mMessageInfos;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        init();
        initUI();
        bindListener();
    }

    @Override
    protected void init() {
        // Must be present: initUI reads its Url without a null check.
        mMessageInfos = (LocalMessageInfos) getIntent().getSerializableExtra("content");
        mTitle = getIntent().getStringExtra("title");
    }

    @Override
    protected void initUI() {
        // The default title is set first; a non-null title then replaces it.
        updateTitle();
        if (mTitle != null) {
            updateCustomTitle(mTitle);
        }
        mWebView = getView(R.id.webview_wv_content);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(mMessageInfos.Url);
    }

    @Override
    protected void bindListener() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyNotificationManager.mBundleUnRead = null;
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar back button is handled; other clicks do nothing.
        if (v.getId() == R.id.layout_common_toolbar_ib_back) {
            finish();
        }
    }
}
