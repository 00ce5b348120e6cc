/*
 * Shows a loading dialog sized to the full display, with no background dimming and a single
 * message line. The show overloads set the cancelable flag and/or the message before showing.
 * dismissDelay posts a message to a Handler created in the constructor, and that Handler later
 * dismisses the dialog and then calls the stored listener.
 */
package tech.qualabex.gsdl.consumer.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import tech.qualabex.gsdl.consumer.R;

/**
 * 加载提示框
 * <p>
 * Full-screen, undimmed loading dialog that can dismiss itself after a delay and then call back.
 */
public class LoadingDialog extends Dialog {
	private Activity mContext;
	private LayoutInflater inflater;

	private TextView mTextViewMessage;

	public static final int MSG_HIDE_DIALOG_DELAY = 0;
	/**
	 * Created with new Handler() in the constructor, so the dialog must be built on a looper
	 * thread; the delayed dismiss runs on that thread.
	 */
	private Handler mHandler;

	public interface OnDismissDelayListener{
		public void onDismissDelay();	// 延时隐藏事件
	}

	/**
	 * One field shared by every dismissDelay call. Example: dismissDelay(1000, A) then
	 * dismissDelay(500, B) dismisses and calls B at 500 ms, then again at 1000 ms; A is never
	 * called.
	 */
	private OnDismissDelayListener listener;


	public LoadingDialog(final Activity context) {
		super(context, R.style.Theme_Dialog);
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_loading_layout, null);
		mTextViewMessage = view.findViewById(R.id.dialog_loading_tv_message);
		this.setContentView(view);
		setWindowAttr();
		initHandler();
	}

	private void setWindowAttr() {
		// Dialog宽度
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);

		Window window = getWindow();
		window.setWindowAnimations(R.style.Style_Anim_Loading_Dialog);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0f;		// 设置对话框背景为透明
		lp.alpha = 1f;
		// Width and height come from the display metrics, so the window covers the screen while
		// the zero dim keeps what lies behind it visible.
		lp.height = dm.heightPixels;
		lp.width = dm.widthPixels;
		window.setAttributes(lp);
		// Outside taps never cancel; the back key depends on the flag the show overloads pass to
		// setCancelable.
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * 初始化Handler
	 */
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_HIDE_DIALOG_DELAY) {
					dismiss();
					if (listener != null)
							listener.onDismissDelay();
				}
			}
		};
	}

	/**
	 * 更新提示文案
	 */
	public boolean setMessage(String text) {
		// Returns false only when the message view was not found in the inflated layout.
		if (mTextViewMessage != null) {
			mTextViewMessage.setText(text);
			return true;
		}
		return false;
	}

	/**
	 * 延时关闭对话框
	 * @param delayMillis 时间间隙(ms)
	 * @param listener  提示框延时隐藏后的回调事件
	 */
	public void dismissDelay(long delayMillis, OnDismissDelayListener listener) {
		this.listener = listener;
		Message msg = new Message();
		msg.what = MSG_HIDE_DIALOG_DELAY;
		// A pending message is not removed by dismiss(), so the dismiss and the callback still run
		// after the delay even if the dialog was closed earlier.
		mHandler.sendMessageDelayed(msg, delayMillis); // 延时关闭
	}

	/** 显示对话框 */
	public void show(boolean isCancelable){
		this.setCancelable(isCancelable);
		super.show();
	}

	/** 显示对话框 */
	public void show(String msg){
		setMessage(msg);
		super.show();
	}

	/** 显示对话框 */
	public void show(String msg, boolean isCancelable){
		// The cancelable flag is set first, then show(msg) sets the text and shows the dialog.
		this.setCancelable(isCancelable);
		show(msg);
	}

	/** 显示对话框 */
	public void show(int msgResId){
		// Resolves the resource through the activity passed to the constructor.
		show(mContext.getResources().getString(msgResId));
	}

	/** 显示对话框 */
	public void show(int msgResId, boolean isCancelable){
		this.setCancelable(isCancelable);
		show(msgResId);
	}
}
