/*
 * Handles the start of the app. If the agreement flag is not yet stored, it shows a first and then
 * a second agreement dialog; agreeing to either stores the flag and queries the remote
 * configuration, and a stored flag skips straight to the query. Any query result, success or
 * failure, ends by opening MainActivity and finishing the splash.
 */
package tech.qualabex.gsdl.consumer.ui.activity;

import android.os.Bundle;

import com.dramerix.androidwidget.utils.LogEx;
import com.pritenor.api.model.Version;

import tech.qualabex.gsdl.consumer.R;
import tech.qualabex.gsdl.consumer.business.QueryConfigBusiness;
import tech.qualabex.gsdl.consumer.ui.widget.dialog.AgreementDialog;
import tech.qualabex.gsdl.consumer.ui.widget.dialog.AgreementDialog2;
import tech.qualabex.gsdl.consumer.utils.helper.LoginHelper;

/**
 * 启动页：用户协议 -> 查询配置 -> 主界面
 */
public class SplashActivity extends BaseActivity implements QueryConfigBusiness.IQueryConfigListener {

    private QueryConfigBusiness mQueryConfigBusiness;
    private AgreementDialog mAgreementDialog;
    private AgreementDialog2 mAgreementDialog2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // init must run before initUI, which uses mQueryConfigBusiness.
        init();
        initUI();
        bindListener();
    }

    @Override
    protected void init() {
        mQueryConfigBusiness = new QueryConfigBusiness(this, this);
    }

    @Override
    protected void initUI() {
        // 首次启动需先同意用户协议
        if (mSpu.getIsAgreeAgreementInSplash()) {
            // A user who has already agreed goes straight to the query and never sees a dialog.
            mQueryConfigBusiness.query();
        } else {
            showAgreementDialog();
        }
    }

    @Override
    protected void bindListener() {
    }

    private void showAgreementDialog() {
        // The listener reads mAgreementDialog only when a button is pressed, after the field has
        // been assigned.
        mAgreementDialog = new AgreementDialog(this, new AgreementDialog.AgreementDialogListener() {
            @Override
            public void disagree() {
                mAgreementDialog.dismiss();
                showAgreementDialog2();
            }

            @Override
            public void agree() {
                mAgreementDialog.dismiss();
                agreeAgreement();
            }
        });
        mAgreementDialog.show();
    }

    private void showAgreementDialog2() {
        // AgreementDialog2 uses the first dialog's listener type; declining here ends the splash
        // without a query, so MainActivity is never opened.
        mAgreementDialog2 = new AgreementDialog2(this, new AgreementDialog.AgreementDialogListener() {
            @Override
            public void disagree() {
                // 再次不同意，退出应用
                mAgreementDialog2.dismiss();
                finish();
            }

            @Override
            public void agree() {
                mAgreementDialog2.dismiss();
                agreeAgreement();
            }
        });
        mAgreementDialog2.show();
    }

    private void agreeAgreement() {
        // The flag is stored before the query, so the next launch skips the dialogs even if this
        // query fails.
        mSpu.setIsAgreeAgreementInSplash(true);
        mQueryConfigBusiness.query();
    }

    @Override
    public void queryConfigResult(Version version, String callbackMessage) {
        // A non-null version means the query succeeded, and its Config JSON is saved through
        // LoginHelper.
        if (version != null) {
            LoginHelper.saveConfig(version.Config);
        } else if (callbackMessage != null) {
            // 查询失败时使用本地保存的配置
            LogEx.showToast(this, callbackMessage);
        }
        // Reached on success and failure alike, so the app always moves on; with a null version
        // and a null message it moves on without a toast.
        openActivity(MainActivity.class);
        finish();
    }
}
