/*
 * Shows a non-cancelable dialog that uploads the file at a given path and reports its progress.
 * show(url) stores the path, opens the dialog and starts a FileUploadHelper whose callbacks lead
 * to uploadComplete, updateProgress and uploadError. The caller's FileUploadListener hears success
 * or error only from this class's own outcome handlers. The back key asks whether to stop, and a
 * failure offers a retry that calls show(url) again. cancelUpload is the shared exit: it cancels
 * the helper, clears the progress display and dismisses the dialog.
 */
package com.dramerix.androidwidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braladex.component.communication.http.Progress;
import com.dramerix.androidwidget.R;
import com.dramerix.androidwidget.file.FileUploadHelper;
import com.dramerix.androidwidget.file.FileUploadHelper.FileUploadListener;
import com.dramerix.androidwidget.utils.ButtonUtil;
import com.dramerix.androidwidget.utils.FileUtil;
import com.dramerix.androidwidget.utils.Global;
import com.dramerix.androidwidget.utils.LogEx;

import java.math.BigDecimal;

/**
 * 文件上传的对话框
 */
public class FileUploadDialog extends Dialog {

    public static final String TAG = "FileUploadDialog";
    private Context mContext;

    private TextView mTvTitle;

    //显示进度
    private ProgressBar mProgressBar;
    private TextView mTvProgress;
    private TextView mTvSize;

    private MyCustomDialog mMyDialogStopUpload;//终止上传对话框
    private MyCustomDialog mMyDialogNetError;//网络异常的对话框
    private MyCustomDialog mMyDialogSuccess;//上传成功对话框

    private FileUploadHelper mFileUploadHelper;
    private FileUploadListener mFileUploadListener;
    /**
     * Holds the formatted total size, such as "1.5KB"; null means the total is still unknown, so
     * the next progress callback fills it in.
     */
    private String lastTotalSize = "";//上一次的文件大小
    private int lastProgress = 0;//上一次的进度

    private String url;
    /**
     * When true, a success dialog must be confirmed before the caller is told; when false, a toast
     * is shown and the caller is told at once.
     */
    private boolean needShowSuccessDialog = false; //标记，是否需要显示成功提示对话框

    public FileUploadDialog(Context context, FileUploadListener fileUploadListener) {
        super(context, R.style.VersionDialogTheme);
        mContext = context;
        mFileUploadListener = fileUploadListener;
        init();
    }

    private void init() {
        initUI();
    }

    private void initUI() {

        setCanceledOnTouchOutside(false);

        View view = View.inflate(mContext, R.layout.dialog_force_update, null);
        setContentView(view);

        mTvTitle = view.findViewById(R.id.dialog_force_update_tv_title);
        mProgressBar = view.findViewById(R.id.dialog_force_update_pb_download);
        mTvProgress = view.findViewById(R.id.dialog_force_update_tv_progress);
        mTvSize = view.findViewById(R.id.dialog_force_update_tv_size);

        mTvTitle.setText("正在上传,请稍候...");
   }

    public void show(String url) {
        // Ignoring a call while the dialog is visible stops a second upload from starting;
        // uploadError dismisses this dialog first, so a retry can get past this check.
        if (isShowing()) return;
        this.url = url;
        super.show();
        startUploadFile();
    }

    //开始文件上传
    private void startUploadFile() {
        LogEx.d(TAG, "startFileUpload()");
        //文件上传
        lastTotalSize = null;
        lastProgress = 0;

        // A size of 0 leaves the total label null, and the first progress callback then formats
        // totalBytes instead.
        long fileSizes = FileUtil.getFileSizes(url);

        if (fileSizes != 0L){
            lastTotalSize = byte2Kb(fileSizes);
        }
        //设置0进度
        setProgress(lastProgress,0L,fileSizes,lastTotalSize);

        mFileUploadHelper = new FileUploadHelper(mContext, new FileUploadListener() {
            @Override
            public void success(String url) {
                uploadComplete(url);
            }

            @Override
            public void progress(Progress progress) {
                updateProgress(progress);
            }

            @Override
            public void error() {
                uploadError();
            }
        });
        mFileUploadHelper.uploadFile(url);
    }

    //上传完成
    public void uploadComplete(String url) {
        LogEx.d(TAG, "上传完成");
        if (needShowSuccessDialog){
            showUploadSuccessDialog(url);
        }else {
            LogEx.showToast(mContext, "文件上传成功");
            disposeUploadSuccess(url);
        }
    }

    public void updateProgress(Progress progress) {
        int percentage = progress.percentage();//进度百分比
        long currentSize = progress.bytes(); //当前大小

        long totalSize = progress.totalBytes(); //文件总大小
        //设置文件的总大小
        if (lastTotalSize == null) {
            lastTotalSize = byte2Kb(totalSize);
        }
        // Repeated percentages are skipped to avoid redundant redraws, and 100 is never drawn here
        // because uploadComplete ends the dialog.
        if (percentage == lastProgress || percentage == 100) return;
        lastProgress = percentage;
        setProgress(percentage,currentSize,totalSize,lastTotalSize);
    }

    private void setProgress(int percentage, long currentSize, long totalSize,String totalSizeStr) {
        mProgressBar.setProgress(percentage);
        mTvProgress.setText(percentage+"%");
        // A null totalSizeStr makes the raw total be formatted instead; resetProgress relies on
        // this and shows "0.0KB/0.0KB".
        mTvSize.setText(byte2Kb(currentSize)+"/"+(totalSizeStr == null ? byte2Kb(totalSize) : totalSizeStr));
    }

    //字节byte 转换为 KB
    private String byte2Kb(long size) {
        double result = 0;

        double filesize = size;

        // Divides by 1024 and then rounds half up to two decimals, so 1000 bytes becomes 0.9765625
        // and then 0.98, giving "0.98KB", while 1536 bytes gives "1.5KB" because the double drops
        // the trailing zero.
        filesize = filesize / 1024;

        try {
            BigDecimal b = new BigDecimal(filesize);
            result = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result + "KB";
    }

    public void uploadError() {
        LogEx.d(TAG, "上传发生异常");
        // Dismissing before the error dialog appears leaves only that dialog on screen, and it
        // also lets the retry's call to show(url) pass the isShowing check.
        dismiss();
        showUploadErrorDialog();
        //文件 上传的进度重置
        resetProgress();
    }

    //文件上传取消或者异常的时候重置 进度
    private void resetProgress() {
        // A null total string with zero sizes makes setProgress draw 0% and zero sizes.
        setProgress(0,0L,0L,null);
    }

    //屏蔽返回键
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up of back is consumed, because that is the event on which a Dialog would
        // cancel itself; consuming it keeps the upload dialog open and asks the user instead.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
            showStopUploadDialog();//显示取消上传的对话框
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void showStopUploadDialog() {
        // The confirm dialog is built once and reused for later back presses.
        if (mMyDialogStopUpload == null) {
            mMyDialogStopUpload = new MyCustomDialog(mContext);
            mMyDialogStopUpload.setCancelable(false);
            mMyDialogStopUpload.setTitleMsg("取消上传")
                    .setMessage("确定要取消正在上传的文件吗？")
                    .setLeftButton(R.string.confirm, new MyCustomDialog.OnBtnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ButtonUtil.isFastDoubleClick()) return;
                            // The caller is told of an error before cancelUpload stops the helper
                            // and closes this dialog.
                            mFileUploadListener.error();
                            cancelUpload();//取消上传
                        }
                    })
                    .setRightButton("继续上传", null);
        }
        if (!mMyDialogStopUpload.isShowing()) {
            mMyDialogStopUpload.show();
        }
    }

    /**
     * 显示上传文件失败的对话框
     */
    private void showUploadErrorDialog() {
        if (mMyDialogNetError == null) {
            mMyDialogNetError = new MyCustomDialog(mContext,false);
            mMyDialogNetError.setCancelable(false);
            mMyDialogNetError.setTitleMsg("上传失败")
                    .setMessage("由于网络异常，导致文件上传失败了，是否重试？")
                    .setLeftButton("放弃上传", new MyCustomDialog.OnBtnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //放弃上传
                            if (ButtonUtil.isFastDoubleClick()) return;
                            mMyDialogNetError.dismiss();
                            mFileUploadListener.error();
                            cancelUpload();
                        }
                    })
                    .setRightButton("重新上传", new MyCustomDialog.OnBtnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ButtonUtil.isFastDoubleClick()) return;
                            // With no network, the toast is shown and the error dialog stays open,
                            // so the user can try again.
                            if (!Global.checkNetWorkStatus(mContext)) {
                                LogEx.showToast(mContext, R.string.warning_network_error);
                                return;
                            }
                            mMyDialogNetError.dismiss();
                            // Restarts the whole flow with the stored path: it redraws zero
                            // progress and creates a new FileUploadHelper.
                            FileUploadDialog.this.show(url);
                        }
                    });
        }
        if (!mMyDialogNetError.isShowing()) {
            mMyDialogNetError.show();
        }
    }

    /**
     * 文件上传成功的对话框显示
     */
    private void showUploadSuccessDialog(String url){
        if(mMyDialogSuccess == null){
            mMyDialogSuccess = new MyCustomDialog(mContext);
            mMyDialogSuccess.setCancelable(false);
            mMyDialogSuccess.setTitleMsg("提示")
                    .setMessage("文件上传成功");
        }
        // The button listener is set on every call rather than once, so it captures the url passed
        // to this call.
        mMyDialogSuccess.setLeftButton(R.string.confirm, new MyCustomDialog.OnBtnClickListener() {
            @Override
            public void onClick(View v) {
                disposeUploadSuccess(url);
            }
        });
        if (!mMyDialogSuccess.isShowing()){
            mMyDialogSuccess.show();
        }
    }

    /**
     * 文件上传成功后的调用
     */
    private void disposeUploadSuccess(String url){
        // The caller is told of success before the upload is cleaned up, and the same path serves
        // the toast branch and the dialog branch.
        mFileUploadListener.success(url);
        cancelUpload();//取消上传
    }

    //取消上传
    private void cancelUpload(){
        LogEx.d(TAG,"mFileUploadHelper:"+mFileUploadHelper);
        // mFileUploadHelper exists only after the first call to show(url), so the null check
        // covers a cancel that comes earlier.
        if (mFileUploadHelper != null){
            mFileUploadHelper.cancelUpload();
        }
        resetProgress();//重置进度
        dismiss();
    }
}
