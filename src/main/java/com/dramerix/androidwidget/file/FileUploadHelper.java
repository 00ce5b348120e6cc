/*
 * Starts one file upload through the shared endpoint communicator and turns its progress,
 * completion and exception callbacks into calls on a FileUploadListener. uploadFile sets the
 * uploading flag and clears the cancel flag. Each callback then either posts a message to a
 * MyHandler, so that the listener runs on the thread that called uploadFile, or calls the listener
 * directly when needCallbackUI is false. A 200 response with a body becomes success(url); any
 * other outcome goes through uploadError, which cancels before calling error().
 */
package com.dramerix.androidwidget.file;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pritenor.api.host.Endpoint;
import com.pritenor.api.host.UploadFileEndpoint;
import com.pritenor.api.parser.JsonEncoder;
import com.braladex.component.communication.http.Context;
import com.braladex.component.communication.http.Progress;
import com.braladex.component.communication.http.annotation.HttpPortal;
import com.braladex.component.communication.http.implement.HttpContext;
import com.braladex.component.cryptography.Base64;
import com.braladex.component.delegate.Callback;
import com.braladex.component.thread.ThreadHandler;
import com.dramerix.androidwidget.utils.LogEx;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

public class FileUploadHelper {

    public static final String TAG = FileUploadHelper.class.getSimpleName();

    /**
     * These are the message codes that MyHandler switches on; each callback in uploadFile picks
     * one of them.
     */
    public static final int MSG_UPLOAD_COMPLETE = 0x001;
    public static final int MSG_UPDATE_PROGRESS = 0x002;
    public static final int MSG_UPLOAD_ERROR = 0x003;

    /**
     * Holds the decoded response body of the last successful upload, which complete() passes to
     * success(); it starts as an empty string.
     */
    private String fileUrl = "";

    /**
     * Set by cancelUpload and cleared by uploadFile; while it is true, the progress and completion
     * callbacks do nothing.
     */
    private boolean mFlagClearUpload = false;
    public boolean mFlagUploading = false;

    private android.content.Context mContext;
    /**
     * Returned by the communicator's upload call and closed by cancelUpload; it is null until the
     * first upload starts.
     */
    private ThreadHandler<Context> _handler;

    private FileUploadListener mListener;
    /**
     * Only created when needCallbackUI is true, so every use of it sits behind a check of that
     * flag.
     */
    private MyHandler myHandler;
    private boolean needCallbackUI = true;

    public FileUploadHelper(android.content.Context context, FileUploadListener listener) {
        this(context, true, listener);
    }

    public FileUploadHelper(android.content.Context context, boolean needCallbackUI, FileUploadListener listener) {
        mContext = context;
        mListener = listener;
        this.needCallbackUI = needCallbackUI;
    }

    public boolean isUploadloading() {
        return mFlagUploading;
    }

    /**
     * A null or empty path throws NullPointerException and no upload starts.
     */
    public void uploadFile(String filePath) {

        if (TextUtils.isEmpty(filePath))
            throw new NullPointerException("url or filepath can't be null");

        LogEx.d(TAG, "start upload file");
        mFlagUploading = true;
        mFlagClearUpload = false;

        // A Handler built with no arguments binds to the calling thread's Looper, so with
        // needCallbackUI true this method must run on a thread that has one, such as the main
        // thread.
        if (needCallbackUI) {
            myHandler = new MyHandler(this);
        }

        UploadFileRequest request = new UploadFileRequest();
        request.FilePath = filePath;

        _handler = Endpoint.communicator().upload(request,
                request.FilePath,
                new Callback.SingleParameterCallback<Progress>() {
                    @Override
                    public void invoke(Progress progress) {
                        if (!mFlagClearUpload) {
                            if (needCallbackUI) {
                                Message message = myHandler.obtainMessage(MSG_UPDATE_PROGRESS,
                                        progress);
                                myHandler.sendMessage(message);
                            } else {
                                updateProgress(progress);
                            }
                        }
                    }
                },
                new Callback.SingleParameterCallback<Context>() {
                    @Override
                    public void invoke(Context context) {

                        // Status 200 with non-null data gives MSG_UPLOAD_COMPLETE. A 200 with null
                        // data, any other status such as 404, or an exception while decoding gives
                        // MSG_UPLOAD_ERROR.
                        int what = 0;
                        if (!mFlagClearUpload) {
                            if (context.status().code() == HttpURLConnection.HTTP_OK) {
                                if (context.data() != null) {
                                    try {
                                        LogEx.d(TAG, "upload url " + context.uri());
                                        // This only logs the decoded Message header; it does not
                                        // change the outcome.
                                        LogEx.d(TAG, "upload data " + getErrorMessage((HttpContext) context));
                                        // The response body, decoded with the response's own
                                        // encoding, is the URL handed to success(); if decoding
                                        // throws, an error is reported.
                                        fileUrl = new String(context.data(), context.encoding());
                                        what = MSG_UPLOAD_COMPLETE; // 上传完成
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        what = MSG_UPLOAD_ERROR;
                                    }
                                } else {
                                    what = MSG_UPLOAD_ERROR;
                                }
                            } else {
                                what = MSG_UPLOAD_ERROR;
                            }

                            // With needCallbackUI false, complete() or uploadError() runs on
                            // whichever thread the communicator uses for this callback.
                            if (needCallbackUI) {
                                Message message = myHandler.obtainMessage(what);
                                myHandler.sendMessage(message);
                            } else {
                                if (what == MSG_UPLOAD_COMPLETE) {
                                    complete();
                                } else {
                                    uploadError();
                                }
                            }
                        }
                    }
                },
                new Callback.DoubleParameterCallback<Context, Exception>() {
                    // This callback does not read mFlagClearUpload, so an exception still reaches
                    // error() after a cancel.
                    @Override
                    public void invoke(Context context, Exception e) {
                        LogEx.d(TAG, "newUploadFile Exception");
                        if (needCallbackUI) {
                            Message message = myHandler.obtainMessage(MSG_UPLOAD_ERROR);
                            myHandler.sendMessage(message);
                        } else {
                            uploadError();
                        }
                    }
                });
        _handler.release();
    }

    /**
     * Returns the Base64-decoded value of the Message response header, or an empty string when
     * that header is absent.
     */
    public static String getErrorMessage(HttpContext context) {
        String message = "";
        if (context.headers().get("Message") != null) {
            message = Base64.decodeString(context.headers().get("Message"));
        }
        return message;

    }


    /**
     * Holds the helper through a WeakReference so queued messages do not keep it alive; messages
     * that arrive after it has been collected are dropped.
     */
    static class MyHandler extends Handler {

        WeakReference<FileUploadHelper> mWeakReference;

        public MyHandler(FileUploadHelper fileUploadHelper) {
            mWeakReference = new WeakReference<FileUploadHelper>(fileUploadHelper);
        }

        @Override
        public void handleMessage(Message msg) {
            FileUploadHelper fileUploadHelper = mWeakReference.get();
            if (fileUploadHelper == null) {
                return;
            }
            switch (msg.what) {
                case MSG_UPLOAD_COMPLETE:
                    fileUploadHelper.complete();
                    break;
                case MSG_UPDATE_PROGRESS:
                    // For progress messages, obj carries the Progress object that the progress
                    // callback passed to obtainMessage.
                    fileUploadHelper.updateProgress((Progress) msg.obj);
                    break;

                case MSG_UPLOAD_ERROR:
                    fileUploadHelper.uploadError();
                    break;
            }
        }
    }

    public void updateProgress(Progress progress) {
        mListener.progress(progress);
    }

    /**
     * Cancelling first sets the cancel flag and closes the upload, so no later progress or
     * completion reaches the listener after error().
     */
    public void uploadError() {
        LogEx.d(TAG, "upload occur error");
        cancelUpload();
        mListener.error();
    }

    /**
     * Only the uploading flag is cleared here; the cancel flag stays false until cancelUpload
     * runs.
     */
    public void complete() {
        LogEx.d(TAG, "upload complete");
        mFlagUploading = false;

        mListener.success(fileUrl);
    }

    /**
     * 取消上传
     */
    public void cancelUpload() {
        LogEx.d(TAG, "upload cancel");
        // The flag is set before close so that progress and completion callbacks arriving during
        // or after the close are ignored.
        mFlagClearUpload = true;
        if (_handler != null) {
            _handler.close();
        }
        mFlagUploading = false;
    }

    public static interface FileUploadListener {
        public void success(String url);

        public void progress(Progress progress);

        public void error();
    }

    /**
     * The annotation supplies the path, the POST method and the JSON encoder; FilePath is also
     * passed separately to upload as the file to send.
     */
    @HttpPortal(path = "https://api.shop.example/Mall/Upload.ashx", method = Context.Method.Post, encoder = JsonEncoder.class)
    public static class UploadFileRequest extends UploadFileEndpoint {
        public String FilePath;
    }
}
