/*
 * Hosts the Cordova web app and turns EventBus events into native work. A CheckUpdateEvent starts
 * a version query whose result goes to an AppUpdateHelper built on first use; a CCBPayEvent starts
 * a CCB payment whose result is posted back as a CCBPayResultEvent from the main thread. onCreate
 * pushes the activity onto the MyActivityManager stack and registers it with EventBus, and
 * onDestroy undoes both, so events reach it only while it is alive.
 */
package tech.qualabex.gsdl.consumer.ui.activity;

import android.os.Bundle;

import com.ccb.pay.CCBPayStub;
import com.dramerix.androidwidget.utils.MyActivityManager;
import com.dramerix.androidwidget.version.AppUpdateHelper;
import com.pritenor.api.model.Version;

import org.apache.cordova.CordovaActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tech.qualabex.gsdl.consumer.business.QueryVersionBusiness;
import tech.qualabex.gsdl.consumer.event.result.CCBPayResultEvent;
import tech.qualabex.gsdl.consumer.event.result.CheckUpdateEvent;
import tech.qualabex.gsdl.consumer.event.state.CCBPayEvent;
import tech.qualabex.gsdl.consumer.utils.MyNotificationManager;

/**
 * 主界面：Cordova网页容器
 */
public class MainActivity extends CordovaActivity implements QueryVersionBusiness.IQueryVersionListener {

    private QueryVersionBusiness mQueryVersionBusiness;
    private AppUpdateHelper mAppUpdateHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyActivityManager.getInstance().pushOneActivity(this);
        EventBus.getDefault().register(this);
        // The activity is both context and listener, so query results arrive in queryVersionResult
        // below.
        mQueryVersionBusiness = new QueryVersionBusiness(this, this);
        // 加载config.xml中的启动页
        loadUrl(launchUrl);
        // 应用未启动时点击的通知，在此显示
        MyNotificationManager.startNotificationActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyActivityManager.getInstance().popOneActivity(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 检查更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CheckUpdateEvent event) {
        // isSecret is passed through unchanged and comes back in queryVersionResult.
        mQueryVersionBusiness.query(event.isSecret);
    }

    @Override
    public void queryVersionResult(boolean isSecret, Version version, String callbackMessage) {
        // Built on the first result and then reused, so later checks share one helper and one
        // download folder.
        if (mAppUpdateHelper == null) {
            // 下载目录需在FileProvider路径(res/xml/file_paths_download.xml)内
            mAppUpdateHelper = new AppUpdateHelper(this, getFilesDir().getPath() + "/download", "consumer.apk");
        }
        mAppUpdateHelper.setLastestVersion(isSecret, version, callbackMessage);
    }

    /**
     * 建行支付
     */
    @Subscribe
    public void onEventMainThread(CCBPayEvent event) {
        // With no threadMode, @Subscribe uses EventBus's default POSTING mode, so the payment
        // starts on whichever thread posted the event.
        CCBPayStub.pay(this, event.payment, new CCBPayStub.CCBPayListener() {
            @Override
            public void onResult(final String result) {
                // Posting from the UI thread means POSTING-mode subscribers of the result run on
                // the main thread, whatever thread onResult came on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new CCBPayResultEvent(result));
                    }
                });
            }
        });
    }
}
