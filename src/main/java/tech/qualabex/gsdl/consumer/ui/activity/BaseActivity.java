/*
 * Base activity that holds setup and teardown shared by the app's screens. onCreate registers the
 * activity with the activity stack and layout adapter, styles the status bar, and registers the
 * screen/system-dialog broadcast receiver and EventBus. onDestroy reverses this: it closes the
 * thread handler, pops the activity, and unregisters the receiver and EventBus. It also offers
 * toolbar title helpers that depend on updateTitle having run, a back-key hook through onKeyBack,
 * and an isRequestingData flag toggled by startRequestData and stopRequestData.
 */
package tech.qualabex.gsdl.consumer.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.braladex.component.communication.http.Context;
import com.braladex.component.thread.ThreadHandler;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.dramerix.androidwidget.utils.LogEx;
import com.dramerix.androidwidget.utils.MyActivityManager;
import com.dramerix.androidwidget.utils.MyLayoutAdapter;
import com.dramerix.androidwidget.utils.SoftKeyboardStateHelper;
import com.dramerix.androidwidget.utils.os.OSUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tech.qualabex.gsdl.consumer.R;
import tech.qualabex.gsdl.consumer.application.BaseApplication;
import tech.qualabex.gsdl.consumer.event.state.NetworkStateEvent;
import tech.qualabex.gsdl.consumer.services.HomeKeyReceiver;
import tech.qualabex.gsdl.consumer.utils.ActivityProtectUtils;
import tech.qualabex.gsdl.consumer.utils.SharedUtil;

/**
 * 基类Activity
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Read when each activity instance is constructed, so the BaseApplication instance must
     * already exist at that point.
     */
    public SharedUtil mSpu = BaseApplication.getInstance().getSharedPreferencesUtil();
    public ImageButton mIbBack, mIbMore;
    public TextView mTvTitle;
    /**
     * Subclasses assign this. closeThreadHandler closes it in onDestroy when it is non-null.
     */
    public ThreadHandler<Context> mThreadHandler;
    private HomeKeyReceiver mHomeKeyReceiver;
    /**
     * Set by startRequestData and cleared by stopRequestData or closeThreadHandler.
     */
    public boolean isRequestingData = false;//是否在请求数据中
    public FragmentActivity mContext;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Runs before any subclass inflates views, since super.onCreate is normally called first.
        MyLayoutAdapter.init(this);
        MyActivityManager.getInstance().pushOneActivity(this);
        ActivityProtectUtils.setActivityTag(this);
        //沉浸式状态栏
        setStatusBarType();
        //注册Home键和锁屏广播监听
        registerHomeKeyAndLockListener();
        // Registration needs at least one @Subscribe method on the class, which greenrobot
        // EventBus enforces by throwing. onEventMainThread(NetworkStateEvent) supplies that method
        // for every subclass.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogEx.d(TAG, "onSaveInstanceState : " + outState);
    }

    /************************************
     * init
     **********************************/
    protected abstract void init();

    protected abstract void initUI();

    protected abstract void bindListener();

    public void initSoftKeyboardStateHelper() {
        // Skipped when the layout has no view with id root_layout.
        View rootView = getView(R.id.root_layout);
        if (rootView != null) {
            SoftKeyboardStateHelper.initSoftKeyboardStateHelper(mContext, rootView);
        }
    }

    /**
     * 设置状态栏样式，启动页使用透明状态栏
     */
    private void setStatusBarType() {
        // Compares the runtime class name, so only SplashActivity itself gets a translucent status
        // bar. Subclasses of SplashActivity take the else branch.
        if (mContext.getComponentName().getClassName().equals(SplashActivity.class.getName())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            LogEx.d(TAG, "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
            // On API 21 and above the bar is tinted white, and OSUtil is called with false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setStatusBarColor(R.color.white);
                OSUtil.setStatusBarLightMode(getWindow(), false);
            } else {
                setStatusBarColor(R.color.colorBlack);
            }
        }
    }

    /**
     * 修改状态栏颜色，支持5.0以上版本
     */
    public void setStatusBarColor(int colorId) {
        // Below API 21 this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // 激活状态栏设置
            tintManager.setStatusBarTintEnabled(true);
            // 设置背景颜色
            tintManager.setStatusBarTintResource(colorId);
        }
    }

    /**
     * 设置通用的Title，如果toolbar中的部分控件的id是固定的，可以直接调用，否则就使用getView方法，根据id手动赋值给控件
     */
    public void updateTitle() {
        // The layout must contain both toolbar buttons. If either is missing, setOnClickListener
        // on the next lines throws NullPointerException.
        mIbBack = getView(R.id.layout_common_toolbar_ib_back);
        mTvTitle = getView(R.id.toolbar_title);
        mIbMore = getView(R.id.layout_common_toolbar_ib_more);
        mIbBack.setOnClickListener(this);
        mIbMore.setOnClickListener(this);
        // Uses the activity's title as the initial toolbar text.
        updateCustomTitle(getTitle().toString());
    }

    /**
     * 设置自定义的标题
     */
    public void updateCustomTitle(String title) {
        // Does nothing until updateTitle has found the title view. setBackIcon and setMoreIcon are
        // no-ops for the same reason.
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    /**
     * 自定义toolbar的左边控件顶替系统返回键，并在java中设置背景
     */
    public void setBackIcon(int resId) {
        if (mIbBack != null) {
            mIbBack.setImageResource(resId);
        }
    }

    /**
     * 自定义toolbar的右边控件，并在java中设置背景
     */
    public void setMoreIcon(int resId) {
        if (mIbMore != null) {
            mIbMore.setImageResource(resId);
        }
    }

    /**
     * 判断是否开启手势密码锁屏页
     */
    protected boolean isNeedCheckGestureLock() {
        return true;
    }

    /**
     * 手势解锁
     */
    private void startGestureLockPage() {
    }

    /************************************
     * Activity生命周期
     **********************************/
    @Override
    protected void onStart() {
        super.onStart();
        LogEx.d(TAG, "onStart()");
        // Called on every onStart, including returns from the background.
        startGestureLockPage();
    }

    /**
     * 注册Home键和锁屏广播监听
     */
    private void registerHomeKeyAndLockListener() {
        // 注册广播
        IntentFilter mHomeKeyFilter = new IntentFilter();
        // The filter listens for system-dialog closes and screen on and off events, which
        // HomeKeyReceiver receives.
        mHomeKeyFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mHomeKeyFilter.addAction(Intent.ACTION_SCREEN_ON);
        mHomeKeyFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mHomeKeyReceiver = new HomeKeyReceiver();
        registerReceiver(mHomeKeyReceiver, mHomeKeyFilter);
    }

    /**
     * 注销Home键和锁屏广播监听
     */
    private void unRegisterHomeKeyAndLockListener() {
        // The null check keeps onDestroy from calling unregisterReceiver with a null receiver.
        if (mHomeKeyReceiver != null) {
            unregisterReceiver(mHomeKeyReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed before popping and unregistering. closeThreadHandler catches its own exceptions,
        // so the steps after it still run.
        closeThreadHandler();
        MyActivityManager.getInstance().popOneActivity(this);
        unRegisterHomeKeyAndLockListener();
        //取消事件监听
        EventBus.getDefault().unregister(this);
    }

    /**
     * Subclasses return true to consume the back key. The default false lets normal back handling
     * proceed.
     */
    public boolean onKeyBack(int keyCode, KeyEvent event) {
        LogEx.d(TAG, "onKeyBack");
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and up events of the back key pass through here. For example, onKeyBack
        // returning true for the down event stops super from seeing it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (onKeyBack(event.getKeyCode(), event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogEx.d(TAG, "onNewIntent");
    }

    /************************************
     * 异步请求
     **********************************/
    public void startRequestData() {
        LogEx.d(TAG, "~~~~~~~~~startRequestData~~~~~~~~~");
        isRequestingData = true;
    }

    public void stopRequestData() {
        // Logs only when a request was marked as running, so repeated calls are silent.
        if (isRequestingData) {
            LogEx.d(TAG, "~~~~~~~~~stopRequestData~~~~~~~~~");
            isRequestingData = false;
        }
    }

    /**
     * 关闭线程
     */
    public void closeThreadHandler() {
        stopRequestData();
        try {
            // Any exception from close is printed and swallowed so that teardown continues.
            if (mThreadHandler != null) {
                mThreadHandler.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * findViewById()函数的优化
     */
    public <T extends View> T getView(int viewId) {
        // A wrong T fails with ClassCastException where the caller assigns the result, not inside
        // this method.
        return findViewById(viewId);
    }

    /**
     * 跳转指定界面
     */
    public void openActivity(Class<?> clz) {
        // The intent is built from this and started through mContext, which is the same activity
        // since onCreate.
        Intent intent = new Intent(this, clz);
        mContext.startActivity(intent);
    }

    /************************************
     * 事件通知
     **********************************/
    /**
     * 网络状态变化通知
     */
    @Subscribe
    public void onEventMainThread(NetworkStateEvent event) {

    }
}
