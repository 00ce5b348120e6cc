/*
 * Builds a themed, centered dialog from one inflated layout that callers fill through chained
 * setters before showing it. Each constructor calls init, which stores the context, points
 * mInstances at this and runs createDialog. createDialog finds every child view, hides the title
 * and button row through restoreUI, sets the content view and adjusts the window. Button setters
 * reveal their button and wrap the caller's OnBtnClickListener so the dialog closes afterward when
 * isNeedDismissAfterClick is true. setItems switches to list mode: it copies the strings, hides
 * the message, icon and buttons, and attaches a new MyCustomDialogListAdapter whose row clicks
 * report the index and then dismiss.
 */
package com.dramerix.androidwidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dramerix.androidwidget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义Dialog类
 */
public class MyCustomDialog extends Dialog {
	
	/**
	 * Context kept from the constructor and used for inflation, string lookups and colors.
	 */
	private Context mContext;
	
	private View mView;          // inflate得到的对话框视图

	/**
	 * Every method that returns MyCustomDialog returns mInstances, which init sets to this, so
	 * setters can be chained after either constructor. Button and list click handlers also
	 * dismiss through this reference, so they always close this same dialog.
	 */
	private MyCustomDialog mInstances;    //Dialog实例
	
	private LinearLayout mLlayoutTitle;   //标题的根容器
	private TextView mTvTitle;            //标题的显示
	private ScrollView mSvContent;		  //内容滚动视图
	private TextView mTvMessage;          //消息的显示
	private ImageView mIvIcon;            //提示图标的显示
	
	private LinearLayout mLlayoutBottomRoot;          //底部按钮的根容器
	private TextView mTvLeftButton;       //左边按钮显示
	private TextView mTvRightButton;      //右边按钮显示
	private TextView mTvLongButton;       //长按钮显示

	// 列表界面ui
	private LinearLayout mLlayoutListRoot;
	private ListView mListView;
	private MyCustomDialogListAdapter mAdapter;

	/**
	 * Backing list handed to the list adapter. setItems clears and refills it, so each call
	 * replaces the rows rather than appending: setItems with 3 strings and then with 2 leaves 2
	 * rows.
	 */
	private List<String> mListdata = new ArrayList<String>();     //Dialog显示的字符串数据列表

	private OnItemSelectListener mListListener;

	/**
	 * Read when any of the three buttons is clicked. Only the two-argument constructor can change
	 * it; the default true closes the dialog after the callback.
	 */
	private boolean isNeedDismissAfterClick = true;         //点击按钮是否关闭对话框
	private WindowManager.LayoutParams lp;
	/**
	 * 构造方法
	 *
	 * @param context Dialog显示的上下文
	 */
	public MyCustomDialog(Context context) {
		// Both constructors apply the same theme and then run init, so every view field is set
		// before any setter can be called.
		super(context, R.style.VersionDialogTheme);
		init(context);
	}

	/**
	 * 构造方法
	 *
	 * @param context                Dialog显示的上下文
	 * @param isNeedDismissAfterClick 点击左右按钮后是否需要dismiss Dialog。默认是true。
	 */
	public MyCustomDialog(Context context, boolean isNeedDismissAfterClick) {
		super(context, R.style.VersionDialogTheme);
		this.isNeedDismissAfterClick = isNeedDismissAfterClick;
		init(context);
	}

	/**
	 * 初始化
	 *
	 * @param context
	 */
	private void init(Context context) {
		mContext = context;
		mInstances = this;

		createDialog();
	}

	/**
	 * 创建Dialog
	 */
	private void createDialog() {
		// 获取布局容器对象
		mView = View.inflate(mContext, R.layout.dialog_custom_layout_new,null);    //创建对话框的视图 dialog_custom_layout_new.xml

		// 对话框标题部分的根容器，以及文本控件和图标控件
		mLlayoutTitle = mView.findViewById(R.id.custom_dialog_llayout_title);
		mTvTitle = mView.findViewById(R.id.custom_dialog_title); 		
		
		// 对话框内容得到部分的ScrollView容器，以及文本控件和图标控件
		mSvContent = mView.findViewById(R.id.custom_dialog_sv_content);
		mTvMessage = mView.findViewById(R.id.custom_dialog_content); 		
		mIvIcon = mView.findViewById(R.id.custom_dialog_icon);
		
		// 对话框底部按钮部分的根容器，以及左右按钮控件
		mLlayoutBottomRoot = mView.findViewById(R.id.custom_dialog_llayout_bottom_root);
		mTvLeftButton = mView.findViewById(R.id.custom_dialog_tv_left_button);
		mTvRightButton = mView.findViewById(R.id.custom_dialog_tv_right_button); 		
		mTvLongButton = mView.findViewById(R.id.custom_dialog_tv_long_button);

		// 对话框列表选择部分的根容器和ListView
		mLlayoutListRoot = mView.findViewById(R.id.custom_dialog_llayout_list_root);
		mListView = mView.findViewById(R.id.custom_dialog_listview);

		// Runs before setContentView, so a freshly built dialog shows no title row and no button
		// row until a setter reveals them. The message area and icon keep the visibility they have
		// in the layout.
		restoreUI();            //每次显示时初始化自定义UI样式

		setContentView(mView);

		// The attributes object is changed and then passed back through setAttributes, so the
		// window applies the centering and full opacity.
		lp = getWindow().getAttributes();    //设置窗口居中和透明度
		lp.gravity=Gravity.CENTER;
		lp.alpha=1f;
		getWindow().setAttributes(lp);

		//点击空白处时Dialog是否隐藏
		setCanceledOnTouchOutside(false);
	}



	/**
	 * 设置点击后退按钮时窗口是否取消显示
	 * 
	 * @param isCancel
	 */
	public MyCustomDialog setCancelableWithBack(boolean isCancel) {    
		// Covers only the back key. Touching outside is governed separately by
		// setCanceledOnTouchOutside, which createDialog sets to false and list mode sets to true.
		setCancelable(isCancel);      //点击后退按钮时是否关闭对话框
		return mInstances;
	}
	
	/**
	 * 初始化自定义UI样式
	 */
	private void restoreUI()
	{
		mLlayoutTitle.setVisibility(View.GONE);     //隐藏标题
		mTvTitle.setText("");
		
		mLlayoutBottomRoot.setVisibility(View.GONE);      //隐藏底部按钮
		mTvLeftButton.setVisibility(View.GONE);
		mTvRightButton.setVisibility(View.GONE);
		mTvLongButton.setVisibility(View.GONE);

	}
	
	/**
	 * The drawable becomes the view's background, not its image source, so it fills the view's
	 * bounds.
	 */
	public MyCustomDialog setIcon(int drawableResId) 
	{
		mIvIcon.setVisibility(View.VISIBLE);
		mIvIcon.setBackgroundResource(drawableResId);
		return mInstances;
	}
	/**
	 * Resolves the resource to text through getString and delegates, so the int and String
	 * overloads behave the same.
	 */
	public MyCustomDialog setTitleMsg(int resId)
	{
		return setTitleMsg(getString(resId));
	}
	
	/**
	 * 设置标题内容
	 * @param title
	 * @return
	 */
	public MyCustomDialog setTitleMsg(String title) 
	{
		// The title container starts GONE from restoreUI; setting a title is what makes it
		// visible.
		mLlayoutTitle.setVisibility(View.VISIBLE);
		mTvTitle.setText(title);
		return mInstances;
	}
	
	
	public MyCustomDialog setMessage(int resId)
	{
		return setMessage(getString(resId));
	}

	/**
	 * 设置内容消息
	 * @param message
	 * @return
	 */
	public MyCustomDialog setMessage(String message)
	{
		// Sets the text only; unlike the title setter, it changes no visibility.
		mTvMessage.setText(message);
		return mInstances;
	}

	/**
	 * 设置左按钮文本和事件
	 * @param strText
	 * @param clickListener
	 * @return
	 */
	public MyCustomDialog setLeftButton(int strText,OnBtnClickListener clickListener)  
	{
		return setLeftButton(getString(strText), clickListener);
	}
	/**
	 * 设置左按钮文本和事件
	 * @param strText
	 * @param clickListener
	 * @return
	 */
	public MyCustomDialog setLeftButton(String strText, final OnBtnClickListener clickListener)
	{
		// Revealing the shared bottom row here means a single side button shows the row with only
		// that button, since the other one stays GONE from restoreUI.
		mLlayoutBottomRoot.setVisibility(View.VISIBLE);
		mTvLeftButton.setVisibility(View.VISIBLE);
		mTvLeftButton.setText(strText);
		mTvLeftButton.setOnClickListener(new View.OnClickListener() {             //点击后关闭对话框
			public void onClick(View v) {
				// A null listener is allowed, and the click then only dismisses when that is
				// enabled. The listener receives the button view, not the dialog.
				if (clickListener != null) {
					clickListener.onClick(mTvLeftButton);         //点击左按钮
				}
				if(isNeedDismissAfterClick){
					// Runs after the callback, so the callback still sees the dialog open.
					mInstances.dismiss();
				}
			}
		});
		
		return mInstances;
	}
	
	public MyCustomDialog setRightButton(int strText, OnBtnClickListener clickListener)
	{
		return setRightButton(getString(strText), clickListener);
	}
	
	/**
	 * 设置右按钮文本和事件
	 * @param strText
	 * @param clickListener
	 * @return
	 */
	public MyCustomDialog setRightButton(String strText, final OnBtnClickListener clickListener)
	{
		mLlayoutBottomRoot.setVisibility(View.VISIBLE);
		mTvRightButton.setVisibility(View.VISIBLE);
		mTvRightButton.setText(strText);
		// Same flow as the left button: callback first, then dismiss if isNeedDismissAfterClick is
		// set.
		mTvRightButton.setOnClickListener(new View.OnClickListener() {            //点击后关闭对话框
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(mTvRightButton);        //点击右按钮
				}
				if(isNeedDismissAfterClick){
					mInstances.dismiss();
				}
			}
		});
		
		return mInstances;
	}

	public MyCustomDialog setRightButtonGreen(int strText, OnBtnClickListener clickListener)
	{
		return setRightButtonGreen(getString(strText), clickListener);
	}

	/**
	 * 设置右按钮文本和事件(绿色)
	 * @param strText
	 * @param clickListener
	 * @return
	 */
	public MyCustomDialog setRightButtonGreen(String strText, OnBtnClickListener clickListener)
	{
		// Color and background are applied before delegating and are never reset, so a later plain
		// setRightButton on this dialog keeps the green styling.
		mTvRightButton.setTextColor(ContextCompat.getColor(mContext,
				R.color.text_custom_dialog_new_btn_white));
		mTvRightButton.setBackgroundResource(
				R.drawable.custom_dialog_new_btn_right_selector_green);
		return setRightButton(strText, clickListener);
	}

	public MyCustomDialog setLongButton(int strText, OnBtnClickListener clickListener)
	{
		return setLongButton(getString(strText), clickListener);
	}

	/**
	 * 设置长按钮文本和事件
	 * @param strText
	 * @param clickListener
	 * @return
	 */
	public MyCustomDialog setLongButton(String strText, final OnBtnClickListener clickListener)
	{
		// Unlike the side buttons, this does not change mLlayoutBottomRoot's visibility.
		mTvLongButton.setVisibility(View.VISIBLE);
		mTvLongButton.setText(strText);
		mTvLongButton.setOnClickListener(new View.OnClickListener() {            //点击后关闭对话框
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(mTvLongButton);        //点击长按钮
				}
				if(isNeedDismissAfterClick){
					mInstances.dismiss();
				}
			}
		});

		return mInstances;
	}

	/**
	 * 设置ListView的数据——字符串数组
	 * @param data
	 * @param mListListener
	 * @return
	 */
	public MyCustomDialog setItems(String[] data, OnItemSelectListener mListListener) 
	{
		// Clearing first makes this call replace any earlier items; each array element is then
		// copied into the shared list.
		mListdata.clear();
		for (String str : data) 
		{
			mListdata.add(str);
		}
		
		this.mListListener = mListListener;
		
		showListView();  //显示列表样式
		
		return mInstances;
	}

	/**
	 * 设置ListView的数据——List列表
	 * @param data
	 * @param mListListener
	 * @return
	 */
	public MyCustomDialog setItems(List<String> data, OnItemSelectListener mListListener)
	{
		mListdata.clear();
		// addAll copies the elements into the dialog's own list, so later changes to the caller's
		// list do not reach the dialog.
		mListdata.addAll(data);
			
		this.mListListener = mListListener;
		
		showListView();  //显示列表样式
		
		return mInstances;
	}


	/**
	 * 显示列表界面，隐藏不需要的UI
	 */
	private void showListView()
	{
		// Overrides the false set in createDialog, so a list dialog can be closed by tapping
		// outside it.
		setCanceledOnTouchOutside(true);
		
		// 隐藏底部按钮
		mLlayoutBottomRoot.setVisibility(View.GONE);
		
		// 隐藏内容控件
		mSvContent.setVisibility(View.GONE);

		mIvIcon.setVisibility(View.GONE);    //如果需要显示图标，注释该项

		// 更改标题控件
		mTvTitle.setGravity(Gravity.CENTER);
		mTvTitle.setTextColor(mContext.getResources().getColor(R.color.custom_dialog_title_text_blue));
		
		// 显示列表界面
		mLlayoutListRoot.setVisibility(View.VISIBLE);

		// 列表初始化
		mAdapter = new MyCustomDialogListAdapter(mContext, mListdata);
		// A new adapter is built on each call, over the same mListdata.
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// position is the zero-based index of the tapped string in the items given to
				// setItems. Dismissal follows whatever isNeedDismissAfterClick is, so every row
				// tap closes the dialog.
				if(mListListener != null)
				{
					mListListener.select(position);
				}

				// 选中后关闭对话框
				mInstances.dismiss();
			}
		});
	}



	/**
	 * Resolves a string resource through the stored context; every int overload goes through here.
	 */
	private String getString(int resId)
	{
		return mContext.getResources().getString(resId);
	}

	/**
	 * 重写show方法
	 */
	@Override
	public void show() {
		// Calling show while the dialog is already visible does nothing.
		if(!isShowing()){	         //对话框已经显示则不进行处理
			super.show();
		}
	}
	
	/**
	 * 定义了一个接口来处理所有按钮的点击
	 */
	public interface OnBtnClickListener
	{
		/**
		 * Receives the TextView button that was clicked.
		 */
		void onClick(View view);
	}
	
	/**
	 * 列表项选择监听回调接口
	 */
	public interface OnItemSelectListener
	{
		/**
		 * index is the zero-based position of the chosen string.
		 */
		void select(int index);
	}


}
