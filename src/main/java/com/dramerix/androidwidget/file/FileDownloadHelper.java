/*
 * Downloads one URL through the shared communicator and saves the body to dirPath/fileName. The
 * communicator's callbacks write the file and post progress, completion or error messages to
 * MyHandler, which calls the listener on the main looper. mFlagClearDownload ties these together:
 * cancelDownload sets it, the callbacks then stop posting, and messages already queued are dropped
 * when handled. downloadFile resets the flags for a new run.
 */
package com.dramerix.androidwidget.file;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pritenor.api.host.Endpoint;
import com.braladex.component.communication.http.Context;
import com.braladex.component.communication.http.Progress;
import com.braladex.component.communication.http.implement.HttpContext;
import com.braladex.component.delegate.Callback;
import com.braladex.component.thread.ThreadHandler;
import com.dramerix.androidwidget.utils.LogEx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

/**
 * 文件下载：把url下载到 dirPath/fileName，进度、成功和失败都在主线程回调给监听者。
 */
public class FileDownloadHelper {

    public static final String TAG = FileDownloadHelper.class.getSimpleName();

    public static final int MSG_DOWNLOAD_COMPLETE = 0x001;
    public static final int MSG_UPDATE_PROGRESS = 0x002;
    public static final int MSG_DOWNLOAD_ERROR = 0x003;

    /**
     * Read by the communicator callbacks and by MyHandler; once it is true, neither posts nor
     * delivers further results.
     */
    private volatile boolean mFlagClearDownload = false;
    /**
     * Set when a download starts and cleared on success, error or cancel.
     */
    private boolean mFlagDownloading = false;

    private String mDirPath;
    private String mFileName;
    private File mFile;
    private ThreadHandler<Context> _handler;

    private FileDownloadListener mListener;
    private MyHandler myHandler;

    public FileDownloadHelper(android.content.Context context, String dirPath, String fileName, FileDownloadListener listener) {
        mDirPath = dirPath;
        mFileName = fileName;
        mListener = listener;
        // Bound to the main looper, so listener calls happen on the main thread whatever thread
        // the callbacks use.
        myHandler = new MyHandler(this);
    }

    public boolean isDownloading() {
        return mFlagDownloading;
    }

    public void downloadFile(String url) {
        LogEx.d(TAG, "start download file " + url);
        mFlagDownloading = true;
        // Clearing the flag lets a helper that was cancelled or failed download again.
        mFlagClearDownload = false;

        // Passing a ready HttpContext makes the communicator skip annotation building and send the
        // context as it is.
        _handler = Endpoint.communicator().download(new HttpContext(url),
                new Callback.SingleParameterCallback<Progress>() {
                    @Override
                    public void invoke(Progress progress) {
                        if (!mFlagClearDownload) {
                            // The Progress object itself is posted, so the listener receives the
                            // same instance.
                            myHandler.sendMessage(myHandler.obtainMessage(MSG_UPDATE_PROGRESS, progress));
                        }
                    }
                },
                new Callback.SingleParameterCallback<Context>() {
                    @Override
                    public void invoke(Context context) {
                        if (mFlagClearDownload) {
                            return;
                        }
                        // 只有200且有数据才写入文件，其余状态按下载失败处理
                        int what = MSG_DOWNLOAD_ERROR;
                        if (context.status().code() == HttpURLConnection.HTTP_OK && context.data() != null) {
                            try {
                                // The file is written inside the callback, before the completion
                                // message is posted; a write failure is logged and reported as an
                                // error.
                                mFile = writeFile(context.data());
                                what = MSG_DOWNLOAD_COMPLETE;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            LogEx.d(TAG, "download status " + context.status().code());
                        }
                        // One message is sent per finished download, whether it succeeded or
                        // failed.
                        myHandler.sendEmptyMessage(what);
                    }
                },
                new Callback.DoubleParameterCallback<Context, Exception>() {
                    @Override
                    public void invoke(Context context, Exception e) {
                        LogEx.d(TAG, "download Exception " + e);
                        if (!mFlagClearDownload) {
                            myHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
                        }
                    }
                });
        _handler.release();
    }

    private File writeFile(byte[] data) throws IOException {
        File dir = new File(mDirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, mFileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * 在主线程处理下载结果；取消下载后不再回调
     */
    static class MyHandler extends Handler {

        WeakReference<FileDownloadHelper> mWeakReference;

        public MyHandler(FileDownloadHelper fileDownloadHelper) {
            super(Looper.getMainLooper());
            mWeakReference = new WeakReference<FileDownloadHelper>(fileDownloadHelper);
        }

        @Override
        public void handleMessage(Message msg) {
            FileDownloadHelper fileDownloadHelper = mWeakReference.get();
            // Messages are dropped once the helper is collected or cancelled, so results still
            // queued at cancelDownload never reach the listener.
            if (fileDownloadHelper == null || fileDownloadHelper.mFlagClearDownload) {
                return;
            }
            switch (msg.what) {
                case MSG_DOWNLOAD_COMPLETE:
                    fileDownloadHelper.complete();
                    break;
                case MSG_UPDATE_PROGRESS:
                    fileDownloadHelper.mListener.progress((Progress) msg.obj);
                    break;
                case MSG_DOWNLOAD_ERROR:
                    fileDownloadHelper.downloadError();
                    break;
            }
        }
    }

    private void complete() {
        LogEx.d(TAG, "download complete " + mFile);
        mFlagDownloading = false;
        mListener.success(mFile);
    }

    private void downloadError() {
        LogEx.d(TAG, "download occur error");
        // An error cancels first, so mFlagDownloading is cleared and any later message for this
        // run is dropped before the listener hears of the error.
        cancelDownload();
        mListener.error();
    }

    /**
     * 取消下载
     */
    public void cancelDownload() {
        LogEx.d(TAG, "download cancel");
        // The flag is set before the handler is closed, so any callback that runs after this point
        // posts nothing.
        mFlagClearDownload = true;
        if (_handler != null) {
            _handler.close();
        }
        mFlagDownloading = false;
    }

    public interface FileDownloadListener {
        void success(File file);

        void progress(Progress progress);

        void error();
    }
}
