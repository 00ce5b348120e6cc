/*
 * Declares the contract for an HTTP communicator. Request and response events carry a Context and
 * a cancel flag that handlers can change. Three operations (send, download, upload) take any
 * request object and report through callbacks, and each returns a ThreadHandler typed on the
 * Context.
 */
package com.braladex.component.communication.http;

import com.braladex.component.delegate.Callback;
import com.braladex.component.delegate.Event;
import com.braladex.component.thread.ThreadHandler;

public interface Communicator {

    /**
     * The cancel flag starts from the constructor argument, and cancel(boolean) can both set and
     * clear it, so a later handler may undo an earlier handler's cancellation.
     */
    public static abstract class ActionEventArgs extends Event.EventArgs {

        private Context _context;
        private boolean _cancelled;

        public ActionEventArgs(Context context, boolean cancelled) {
            _context = context;
            _cancelled = cancelled;
        }

        public Context context() {
            return _context;
        }

        public boolean cancelled() {
            return _cancelled;
        }

        public void cancel(boolean cancelled) {
            _cancelled = cancelled;
        }

    }

    /**
     * Starts uncancelled; a handler sets the flag through cancel(true).
     */
    public static class RequestEventArgs extends ActionEventArgs {

        public RequestEventArgs(Context context) {
            super(context, false);
        }

    }

    /**
     * Starts uncancelled, the same as the request arguments.
     */
    public static class ResponseEventArgs extends ActionEventArgs {

        public ResponseEventArgs(Context context) {
            super(context, false);
        }

    }

    Event<RequestEventArgs> getRequestEvent();

    Event<ResponseEventArgs> getResponseEvent();

    <T> ThreadHandler<Context> send(T request, Callback.SingleParameterCallback.ThrowExceptionCallback<Context> complete, Callback.DoubleParameterCallback<Context, Exception> error);

    <T> ThreadHandler<Context> download(T request, Callback.SingleParameterCallback<Progress> progress, Callback.SingleParameterCallback<Context> complete, Callback.DoubleParameterCallback<Context, Exception> error);

    <T> ThreadHandler<Context> upload(T request, String filePath, Callback.SingleParameterCallback<Progress> progress, Callback.SingleParameterCallback<Context> complete, Callback.DoubleParameterCallback<Context, Exception> error);

}
