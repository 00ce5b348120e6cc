/*
 * Runs a one-key phone login through the auth SDK and reports the outcome to the rest of the app
 * as a OneKeyLoginEvent on EventBus. onCreate builds the loading dialog and the SDK helper with
 * its listener in initSDK, then asks for a login token with a 5000 ms timeout. The SDK answers
 * through the listener, and every terminal outcome goes through loginResult, which closes the SDK
 * page and the dialog, posts the event and finishes the activity. The codes posted are 1 with the
 * token, 2 with a failure message, or 3 with an empty message.
 */
package tech.qualabex.gsdl.consumer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.dramerix.androidwidget.utils.LogEx;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import tech.qualabex.gsdl.consumer.R;
import tech.qualabex.gsdl.consumer.ui.widget.dialog.LoadingDialog;
import tech.qualabex.gsdl.consumer.utils.onekeylogin.OneKeyLoginEvent;

/**
 * 阿里云一键登录界面
 */
public class AliOneKeyLoginActivity extends FragmentActivity {

    private final static String TAG = AliOneKeyLoginActivity.class.getSimpleName();
    /**
     * Created in initSDK and used by getLoginToken and loginResult, so any call before initSDK
     * throws NullPointerException.
     */
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private TokenResultListener mTokenResultListener;
    private LoadingDialog mLoadingDialog;
    private String token;
    /**
     * 授权页UI样式
     */
    public enum UI_TYPE {FULL_PORT, FULL_LAND, DIALOG_PORT, DIALOG_LAND, DIALOG_BOTTOM, CUSTOM_VIEW, CUSTOM_XML}

    private int mTargetScene = 0;
    private FragmentActivity mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_onekey_login);
        // Must be set before initSDK, because the LoadingDialog is built from mContext.
        mContext = AliOneKeyLoginActivity.this;
        initSDK();
        // Runs after initSDK because it needs both the helper and the dialog that initSDK creates.
        oneKeyLogin();
    }

    /**
     * 处理获取到的认证token
     */
    public void getResultWithToken(String token) {
        // The token is shown as a toast and then posted as result 1, which also finishes this
        // activity.
        LogEx.showToast(mContext, token);
        loginResult(1, token);
    }

    /**
     * 模拟用token换取手机号
     *
     * @param token 认证token
     * @return 包含账户和手机号码的JSON，失败时为空串
     */
    public static String getPhoneNumber(String token) {
        // Never throws: any exception, including an interrupt during the sleep, yields an empty
        // string instead of JSON.
        String account;
        try {
            Log.i(TAG, "一键登录换号");
            // Blocks the calling thread for 500 ms, so this should not be called on the main
            // thread.
            Thread.sleep(500);
            JSONObject jsonObject = new JSONObject();
            // A new random UUID is generated on each call, so two calls for the same token return
            // different accounts.
            jsonObject.put("account", UUID.randomUUID().toString());
            jsonObject.put("phoneNumber", "***********");
            account = jsonObject.toJSONString();
        } catch (Exception e) {
            e.printStackTrace();
            account = "";
        }
        return account;
    }

    /**
     * 一键登录
     */
    private void oneKeyLogin() {
        // The 5000 is the timeout handed to the SDK's getLoginToken.
        getLoginToken(5000);
    }

    /**
     * 获取登录的token
     */
    public void getLoginToken(int timeout) {
        // The request is asynchronous and its result arrives later in mTokenResultListener. The
        // dialog shown next stays up until loginResult hides it.
        mPhoneNumberAuthHelper.getLoginToken(this, timeout);
        mLoadingDialog.show(true);
    }

    /**
     * 隐藏加载对话框
     */
    public void hideLoadingDialog() {
        if (mLoadingDialog != null) mLoadingDialog.dismiss();
    }

    /**********************************************One Key Login SDK**************************************************************************/

    public void initSDK() {
        mLoadingDialog = new LoadingDialog(mContext);
        // Only code 600000 in onTokenSuccess and every path in onTokenFailed reach loginResult.
        // Codes 600024, 600025 and 600001 are only logged and leave the activity open for a later
        // callback.
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(final String ret) {
                try {
                    // A malformed or null result string throws here and is handled by the catch as
                    // failure result 2.
                    TokenRet tokenRet = JSON.parseObject(ret, TokenRet.class);
                    if ("600024".equals(tokenRet.getCode())) {
                        LogEx.d(TAG, "检测终端\u2f79络环境\u2f40持\u2f00键登录或者号码认证");
                    } else if ("600025".equals(tokenRet.getCode())) {
                        LogEx.d(TAG, "检测终端\u2f79络环境不\u2f40持\u2f00键登录或者号码认证");
                    }
                    if ("600001".equals(tokenRet.getCode())) {
                        LogEx.d(TAG, "唤起授权页成功：" + ret);
                    }
                    // Not chained to the earlier if/else, so the code is tested again here. Only
                    // 600000 delivers a token.
                    if ("600000".equals(tokenRet.getCode())) {
                        LogEx.d(TAG, "获取token成功：" + tokenRet.getCode());
                        getResultWithToken(tokenRet.getToken());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including one thrown while delivering the token, is reported
                    // as result 2.
                    loginResult(2, "登录失败");
                }
            }

            @Override
            public void onTokenFailed(String ret) {
                Log.e(TAG, "获取token失败：" + ret);
                try {
                    TokenRet tokenRet = JSON.parseObject(ret, TokenRet.class);
                    // 700000 maps to result 3 with an empty message. Every other failure code maps
                    // to result 2.
                    if ("700000".equals(tokenRet.getCode())) {
                        //关闭可能存在的打开授权页
                        loginResult(3, "");
                    } else {
                        loginResult(2, "登录失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loginResult(2, "登录失败");
                }
            }
        };
        // 获取到一键登录实例
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, mTokenResultListener);
        mPhoneNumberAuthHelper.setAuthSDKInfo("YOUR_AUTH_SDK_INFO");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Tears down in a fixed order: close the SDK login page, hide the dialog, post the event, then
     * finish. Posting before finish lets subscribers get the result while this activity still
     * exists. The dialog is dismissed first so it does not outlive the activity.
     */
    private void loginResult(int result, String msg) {
        mPhoneNumberAuthHelper.quitLoginPage();
        hideLoadingDialog();
        releaseConfig();
        EventBus.getDefault().post(new OneKeyLoginEvent(result, msg));
        finish();
    }

    private void releaseConfig() {

    }
}
