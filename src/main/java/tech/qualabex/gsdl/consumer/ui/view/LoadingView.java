/*
 * Shows a full-size overlay that switches between a loading indicator, a message with an optional
 * icon, and up to two extra buttons, all inflated from one layout and hidden at construction. Each
 * showLoadingView call records its time and bumps a counter. showView and hideView use that time
 * to keep a visible indicator on screen for at least 500 ms, posting the switch on a Handler when
 * it comes too early. showExtraBtnLayout waits out the same window without checking the indicator.
 * hideView uses the counter to drop a postponed hide when a newer loading view was shown in the
 * meantime.
 */
package tech.qualabex.gsdl.consumer.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramerix.androidwidget.utils.ButtonUtil;
import com.dramerix.androidwidget.utils.LogEx;

import tech.qualabex.gsdl.consumer.R;
import tech.qualabex.gsdl.consumer.utils.MyAnimationUtils;

public class LoadingView extends LinearLayout implements View.OnClickListener {

    /**
     * Tag for the LogEx debug lines written on every hide.
     */
    private static final String TAG = "LoadingView";

    /**
     * 内容为空时，最低展示时长
     */
    private static final long MIN_LOADING_TIME = 500L;


    private Context mContext;

    /**
     * The inflated content; the showView and showLoadingView overloads return it, not this
     * wrapper.
     */
    private View mView;

    private LinearLayout mLlayoutRoot;
    //加载中
    private RelativeLayout mRlayoutLoding;
    private TextView mTvMessage;
    private ImageView mIvIcon;
    //额外的按钮
    private LinearLayout mLlayoutBtn;
    private TextView mBtnLeft, mBtnRight;

    //点击刷新监听
    private ClickRefreshListener  mClickRefreshListener;
    /**
     * Set true by updateView and showLoadingView and false only in dismissView, so it stays
     * unchanged until a postponed update or hide actually runs.
     */
    private boolean isShowing = false;

    /**
     * Stays 0 until the first showLoadingView, so before that every 500 ms delay computes negative
     * and switches happen at once.
     */
    private long lastShowLoadingTime = 0; //最后一次显示Loading界面的时间
    /**
     * Acts as a token: hideView copies it before posting a delayed hide and compares it again when
     * the hide runs.
     */
    private int showLoadingCount = 0; //显示Loading界面的次数

    public interface ClickRefreshListener {
        void clickRefresh();
    }

    public LoadingView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * Inflates with a null parent and then adds the view with MATCH_PARENT params, so the content
     * fills this layout whatever the inflated root declared.
     */
    private void initView() {
        mView = View.inflate(mContext, R.layout.layout_loading_view, null);
        mLlayoutRoot = mView.findViewById(R.id.loading_view_ll_root);
        mRlayoutLoding = mView.findViewById(R.id.loading_view_rl_loading);
        mTvMessage = mView.findViewById(R.id.loading_view_tv_message);
        mIvIcon = mView.findViewById(R.id.loading_view_iv_icon);
        mLlayoutBtn = mView.findViewById(R.id.loading_view_ll_button);
        mBtnLeft = mView.findViewById(R.id.loading_view_btn_left);
        mBtnRight = mView.findViewById(R.id.loading_view_btn_right);
        //添加布局
        this.addView(mView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // No loading has been shown yet, so this hide runs at once, without animation, and the
        // view starts out GONE.
        hideView();
    }

    /** 网络问题 */
    public View showView(int type, String strContent) {
        return showView(type, strContent, true);
    }

    /**
     * Only the two type codes below swap in a string resource, the network-disconnect and the
     * timeout warning; any other type keeps strContent as given.
     */
    public View showView(int type, String strContent, boolean showIcon) {
        if (type == 1001001) {
            strContent = getString(R.string.warning_net_disconnect);
        } else if (type == 1001002) {
            strContent = getString(R.string.warning_net_time_out);
        }

        return showView(strContent, showIcon);
    }

    /** 显示资源文本 */
    public View showView(int resMsg) {
        return showView(getString(resMsg));
    }

    /**
     * Shows the empty-data warning string with the icon.
     */
    public View showView() {
        return showView(getString(R.string.warning_data_empty));
    }

    /** 自定义 */
    public View showView(String resMsg) {
        return showView(resMsg, true);
    }

    /** 自定义信息 */
    public View showView(final String resMsg, final boolean isShowIcon) {
        // Remaining minimum time since the last showLoadingView. Example: loading shown 200 ms ago
        // gives 500 - 200 = 300, so the message appears 300 ms later; shown 600 ms ago gives -100,
        // so it appears now. It is only postponed while the indicator is still visible.
        long delayMillis = MIN_LOADING_TIME - (System.currentTimeMillis() - lastShowLoadingTime);
        if (mRlayoutLoding.getVisibility() == View.VISIBLE && delayMillis > 0) {
            // new Handler() binds to the calling thread's looper, so this must be called on a
            // looper thread such as the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateView(resMsg, isShowIcon);
                }
            }, delayMillis);
        } else {
            updateView(resMsg, isShowIcon);
        }

        // Returns at once, even when the visible change is still pending on the Handler.
        return mView;
    }


    /**
     * Fades the indicator out and the message in, and shows the icon only when asked. It then
     * hides the buttons and makes the whole view visible.
     */
    private void updateView(final String resMsg, final boolean isShowIcon) {
        mTvMessage.setText(resMsg);
        MyAnimationUtils.alphaHideLayout(mRlayoutLoding);
        if (isShowIcon) {
            MyAnimationUtils.alphaShowLayout(mIvIcon);
        }else {
            mIvIcon.setVisibility(View.GONE);
        }
        MyAnimationUtils.alphaShowLayout(mTvMessage);

        this.hideExtraBtn();
        this.setVisibility(View.VISIBLE);
        isShowing = true;
    }


    /**
     * 正在加载中:只显示加载框和文本
     */
    public View showLoadingView(String resMsg) {
        MyAnimationUtils.alphaShowLayout(mRlayoutLoding);

        // If the buttons are on screen, the icon and an empty message fade out with animation.
        // Otherwise they are hidden instantly.
        if (mLlayoutBtn.getVisibility() == View.VISIBLE) {
        //当按钮显示时（即需要展示按钮后）调用showLoadingView(),更新loading文本的动画同時隐藏按钮布局
            MyAnimationUtils.alphaHideLayout(mIvIcon);
            // A non-empty message is made visible below, with its text replaced.
            if (TextUtils.isEmpty(resMsg))
                MyAnimationUtils.alphaHideLayout(mTvMessage);
        }else {
            mIvIcon.setVisibility(View.GONE);
            if (TextUtils.isEmpty(resMsg))
            mTvMessage.setVisibility(View.GONE);
        }
        // Empty text leaves the message hidden; non-empty text is shown in both branches.
        mTvMessage.setText(resMsg);
        if (!TextUtils.isEmpty(resMsg))
            mTvMessage.setVisibility(View.VISIBLE);


        this.hideExtraBtn();
        this.setVisibility(View.VISIBLE);
        isShowing = true;

        // Both values must be updated here: the time drives every 500 ms delay, and the count
        // cancels postponed hides.
        lastShowLoadingTime = System.currentTimeMillis();
        showLoadingCount++;

        return mView;
    }

    public View showLoadingView(int resmsg) {
        return showLoadingView(getString(resmsg));
    }

    /**
     * 展示额外一个按钮布局
     */
    public void showExtraBtn(int resText, OnExtraBtnClickListener listener) {
        showExtraBtn(getString(resText), listener);
    }

    public void showExtraBtn(String strText, OnExtraBtnClickListener listener) {
        showExtraBtn(strText, listener, null, null);
    }

    public void showExtraBtn(int resTextLeft, OnExtraBtnClickListener listenerLeft,
                             int resTextRight, OnExtraBtnClickListener listenerRight) {
        showExtraBtn(getString(resTextLeft), listenerLeft, getString(resTextRight), listenerRight);
    }

    /**
     * Both buttons are hidden first, and each is shown only when its listener is non-null. The
     * text of a button whose listener is null is ignored, so the single-button overloads, which
     * pass null on the right, show only the left button.
     */
    public void showExtraBtn(final String strTextLeft, final OnExtraBtnClickListener listenerLeft,
                             final String strTextRight, final OnExtraBtnClickListener listenerRight) {
        showExtraBtnLayout();
        mBtnLeft.setVisibility(View.GONE);
        mBtnRight.setVisibility(View.GONE);
        if (listenerLeft != null) {
            mBtnLeft.setVisibility(View.VISIBLE);
            mBtnLeft.setText(strTextLeft);
            mBtnLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that ButtonUtil judges too close to the previous one are dropped; the
                    // interval is defined in ButtonUtil.
                    if (ButtonUtil.isFastDoubleClick()) { // 快速连续点击返回
                        return;
                    }

                    listenerLeft.onClick(mBtnLeft);
                }
            });
        }
        if (listenerRight != null) {
            mBtnRight.setVisibility(View.VISIBLE);
            mBtnRight.setText(strTextRight);
            mBtnRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ButtonUtil.isFastDoubleClick()) { // 快速连续点击返回
                        return;
                    }

                    listenerRight.onClick(mBtnRight);
                }
            });
        }
    }

    /**
     * Unlike showView, this waits regardless of whether the indicator is visible. Example: buttons
     * requested 100 ms after showLoadingView appear 400 ms later.
     */
    private void showExtraBtnLayout() {
        long delayMillis = MIN_LOADING_TIME - (System.currentTimeMillis() - lastShowLoadingTime);
        if (delayMillis > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLlayoutBtn.setVisibility(View.VISIBLE);
                }
            }, delayMillis);
        } else {
            mLlayoutBtn.setVisibility(View.VISIBLE);
        }
    }

    public interface OnExtraBtnClickListener {
        /** 按钮点击 */
        void onClick(View v);
    }

    /**
     * 隐藏额外按钮
     */
    public void hideExtraBtn(){
        // Hides the button row at once, without animation.
        mLlayoutBtn.setVisibility(View.GONE);
    }

    /**
     * 隐藏LoadingView(没有动画)
     */
    public void hideView() {
        LogEx.d(TAG, "隐藏View");
        // Delegates with animation off, so a visible indicator shown less than 500 ms ago still
        // postpones it.
        hideView(false);
    }

    /**
     * 隐藏LoadingView
     */
    public void hideView(final boolean isAnim) {
        // Same 500 ms rule as showView: the hide is postponed only while the indicator is visible
        // and shown less than 500 ms ago. A showLoadingView in between cancels the postponed hide.
        long delayMillis = MIN_LOADING_TIME - (System.currentTimeMillis() - lastShowLoadingTime);
        if (mRlayoutLoding.getVisibility() == View.VISIBLE && delayMillis > 0) {
            final int shownCount = showLoadingCount;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: a hide posted at count 3, followed by a showLoadingView that raises
                    // the count to 4, finds a mismatch and leaves the new loading view up.
                    if (shownCount == showLoadingCount) {
                        dismissView(isAnim);
                    }
                }
            }, delayMillis);
        } else {
            dismissView(isAnim);
        }
    }

    /**
     * 延迟隐藏
     */
    public void hideViewDelay(final boolean isAnim, long delayMillis) {
        // After delayMillis this calls hideView, which may add its own 500 ms minimum on top of
        // it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideView(isAnim);
            }
        }, delayMillis);
    }

    /**
     * 真正的隐藏操作
     */
     private void dismissView(boolean isAnim) {
        LogEx.d(TAG, "隐藏View");

        // The indicator and icon always vanish instantly; only the outer view fades when isAnim is
        // set.
        mRlayoutLoding.setVisibility(GONE);
         mIvIcon.setVisibility(GONE);
        if (isAnim) {
             MyAnimationUtils.alphaHideLayout(this);
         } else
        this.setVisibility(GONE);
        isShowing = false;
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * 设置提示信息
     */
    public void setMessage(int resMsg) {
        setMessage(getString(resMsg));
    }

    public void setMessage(String resMsg) {
        mTvMessage.setText(resMsg);
    }

    /**
     * 点击刷新监听
     */
    public void setClickRefreshListener(ClickRefreshListener listener) {
        mClickRefreshListener = listener;
    }

    /** 外面背景透白色，拦截点击 */
    public void setBackgroundConfuseClick() {
        setBackgroundConfuseClick(Color.WHITE);
    }

    /** 外面背景透白色或其他颜色，拦截点击 */
    public void setBackgroundConfuseClick(int color) {
        // Registering a listener and making the root clickable lets it consume taps, so views
        // beneath the overlay do not receive them.
        mLlayoutRoot.setBackgroundColor(color);
        mLlayoutRoot.setOnClickListener(this);
        mLlayoutRoot.setClickable(true);
    }

    /** 外面背景白色透明度为0，可以点击 */
    public void setBackgroundAcceptClick() {
        setBackgroundAcceptClick(Color.TRANSPARENT);
    }

    /** 外面背景透明或其他颜色，可以点击 */
    public void setBackgroundAcceptClick(int color) {
        // Clearing the listener and the clickable flag lets taps pass through to views behind the
        // overlay.
        mLlayoutRoot.setBackgroundColor(color);
        mLlayoutRoot.setOnClickListener(null);
        mLlayoutRoot.setClickable(false);
    }

    private String getString(int resId) {
        // Resolves strings through the context passed to the constructor.
        return mContext.getResources().getString(resId);
    }

    /**
     * Empty on purpose: it only gives the root a listener so the root consumes taps.
     */
    @Override
    public void onClick(View v) {

    }
}
