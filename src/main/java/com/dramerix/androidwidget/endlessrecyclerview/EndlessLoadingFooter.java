/*
 * A footer view for an endless list that shows one of four states: idle text, end-of-list text, a
 * progress bar with loading text, or an error icon with error text. All three constructors inflate
 * the same layout into this RelativeLayout and look up the progress bar, text and error icon.
 * setState is the only method that changes those views; it sets each child's visibility and the
 * text resource for the requested state. Every state except NetWorkError clears the click
 * listener, so a retry listener set by a caller lasts only while the footer shows an error.
 */
package com.dramerix.androidwidget.endlessrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramerix.androidwidget.R;

public class EndlessLoadingFooter extends RelativeLayout {
    public static enum State {
        Normal, TheEnd, Loading, NetWorkError
    }

    private ProgressBar mProgressBar;
    private TextView mTvText;
    private ImageView mIvError;
    private AlphaAnimation mAlphaAnimation;
    protected State mState = State.Normal;

    public EndlessLoadingFooter(Context context) {
        super(context);
        init(context);
    }

    public EndlessLoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EndlessLoadingFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        inflate(context, R.layout.endless_loading_footer, this);
        mProgressBar = findViewById(R.id.endless_loading_foot_progressbar);
        mTvText = findViewById(R.id.endless_loading_foot_tv_text);
        mIvError = findViewById(R.id.endless_loading_foot_iv_error);
        // Fades the text in from alpha 0 to 1 over 300 ms; it is started only when entering Normal.
        mAlphaAnimation = new AlphaAnimation(0f, 1f);
        mAlphaAnimation.setDuration(300);
        setOnClickListener(null);
        //set to normal state
        setState(State.Normal);
    }

    public State getState() {
        return mState;
    }

    /**
     * 设置底部提示文字以及显示/隐藏的状态
     * @param status 底部当前的状态
     */
    public void setState(State status) {
        // A request for the current state returns before touching any view, so repeated Normal
        // requests do not replay the fade animation.
        if (mState == status) {
            return;
        }
        mState = status;
        switch (status) {
            case Normal:
                setOnClickListener(null);
                setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mTvText.setVisibility(View.VISIBLE);
                mIvError.setVisibility(View.GONE);
                mTvText.setText(R.string.endless_recycler_view_footer_normal);
                // Only Normal fades the text in; the other states swap the text at once.
                mTvText.startAnimation(mAlphaAnimation);
                break;
            case TheEnd:
                setOnClickListener(null);
                setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mTvText.setVisibility(View.VISIBLE);
                mIvError.setVisibility(View.GONE);
                mTvText.setText(R.string.endless_recycler_view_footer_end);
                break;
            case NetWorkError:
                // Leaves the current click listener in place, so a listener attached right after
                // this call, as EndlessRecyclerViewStateUtils does, becomes the retry action.
                setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mTvText.setVisibility(View.VISIBLE);
                mIvError.setVisibility(View.VISIBLE);
                mTvText.setText(R.string.endless_recycler_view_footer_network_error);
                break;
            case Loading:
                setOnClickListener(null);
                setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                mTvText.setVisibility(View.VISIBLE);
                mIvError.setVisibility(View.GONE);
                mTvText.setText(R.string.endless_recycler_view_footer_loading);
                break;
            default:
                break;
        }
    }
}
