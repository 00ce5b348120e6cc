/*
 * Runs one job on ThreadService's shared pool and tracks its lifecycle as a State that changes
 * only by firing state-change events. The constructor registers a first handler that copies each
 * new state into _state, so every fireEvent both notifies listeners and updates state(). start()
 * submits a task that calls the start callback, then the complete callback, and finally signals
 * the synchronizer so callers blocked in sync() wake up. stop() and close() cancel the submitted
 * future. The state is null until the first start().
 */
package com.braladex.component.thread;

import com.braladex.component.communication.http.implement.HttpContext;
import com.braladex.component.communication.http.implement.HttpStatus;
import com.braladex.component.delegate.Callback;
import com.braladex.component.delegate.Event;

import java.net.HttpURLConnection;
import java.util.concurrent.Future;

/**
 * 描述封装线程的类。
 */
public class ThreadHandler<TContext> {
    private State _state;
    private TContext _context;
    private Callback.SingleParameterCallback<ThreadHandler<TContext>> _stop;
    private HttpURLConnection _connection;
    private Event<StateChangeEventArgs> _event = new Event<StateChangeEventArgs>();
    private Callback.SingleParameterCallback<ThreadHandler<TContext>> _exception;
    private ThreadSynchronizer _synchronizer = new ThreadSynchronizer();
    private Exception _error;
    private Callback.SingleParameterCallback.ThrowExceptionCallback<ThreadHandler<TContext>> _start;
    private Callback.SingleParameterCallback.ThrowExceptionCallback<ThreadHandler<TContext>> _complete;

    public ThreadHandler(TContext context, Callback.SingleParameterCallback.ThrowExceptionCallback<ThreadHandler<TContext>> start, Callback.SingleParameterCallback.ThrowExceptionCallback<ThreadHandler<TContext>> complete, Callback.SingleParameterCallback<ThreadHandler<TContext>> exception) {
        _context = context;
        _start = start;
        _complete = complete;
        _exception = exception;
        // Registered first, so _state already holds the new state by the time handlers added later
        // run.
        _event.addEventHandler(new Event.EventHandler<StateChangeEventArgs>() {
                @Override
                public void handle(Object sender, StateChangeEventArgs e) {
                _state = e.newState();
            }
        });
    }

    public ThreadSynchronizer synchronizer() {
        return _synchronizer;
    }

    public TContext context() {
        return _context;
    }

    public State state() {
        return _state;
    }

    public Exception Error() {
        return _error;
    }

    public HttpURLConnection connection() {
        return _connection;
    }

    public void setConnection(HttpURLConnection value) {
        _connection = value;
    }

    public Event<StateChangeEventArgs> getStateChangeEvent() {
        return _event;
    }

    public synchronized void start() {
        // A second start while the job is pending or running is ignored; after Stop, Complete or
        // Exception the same handler can be started again.
        if (_state == State.Prepare || _state == State.Run) {
            return;
        }
        _event.fireEvent(this, new StateChangeEventArgs(_state, State.Prepare));
        final Future future = ThreadService.getExecutorService().submit(new Runnable() {
                @Override
                public void run() {
                    _event.fireEvent(ThreadHandler.this, new StateChangeEventArgs(_state, State.Run));
                    // Clears the count left by an earlier run so that sync() waits for this one.
                    _synchronizer.reset();
                    try {
                        _start.invoke(ThreadHandler.this);
                        if (_complete != null) {
                            _complete.invoke(ThreadHandler.this);
                        }
                        // Skipped when stop() moved the state to Stop during the callbacks, so a
                        // stopped job does not also report Complete.
                        if (_state == State.Run) {
                            _event.fireEvent(ThreadHandler.this, new StateChangeEventArgs(_state, State.Complete));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        _error = e;
                        // With a connection set, the response code and message go into the
                        // context's status. This requires an HttpContext whose status is an
                        // HttpStatus; otherwise the cast fails and that exception is only printed.
                        if (_connection != null) {
                            try {
                                HttpStatus status = (HttpStatus) ((HttpContext) ThreadHandler.this.context())._status;
                                status._code = _connection.getResponseCode();
                                status._message = _connection.getResponseMessage();
                                // 未授权的响应按完成处理
                                if (status._code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                    // Handled like a normal finish: runs the complete callback,
                                    // fires Complete, signals, and returns before the exception
                                    // callback or the Exception state.
                                    if (_complete != null) {
                                        _complete.invoke(ThreadHandler.this);
                                    }
                                    if (_state == State.Run) {
                                        _event.fireEvent(ThreadHandler.this, new StateChangeEventArgs(_state, State.Complete));
                                    }
                                    if (_synchronizer != null) {
                                        _synchronizer.set();
                                    }
                                    return;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (_exception != null) {
                            _exception.invoke(ThreadHandler.this);
                        }
                        _event.fireEvent(ThreadHandler.this, new StateChangeEventArgs(_state, State.Exception));
                    }
                    // close() may already have cleared the synchronizer, for example through
                    // release() reacting to Complete, hence the null check.
                    if (_synchronizer != null) {
                        _synchronizer.set();
                    }
                }
            });
        // Assigned after submit. stop() synchronizes on the same handler, so it cannot run until
        // this assignment is done, even if the task has already fired Run. Cancelling with true
        // interrupts the worker if it is still running.
        _stop = new Callback.SingleParameterCallback<ThreadHandler<TContext>>() {
                @Override
                public void invoke(ThreadHandler<TContext> handler) {
                future.cancel(true);
            }
        };
    }

    public synchronized void stop() {
        // Only a running job can be stopped. Waiters are released first, the Stop event then makes
        // the task skip its Complete event, and the future is cancelled last.
        if (_state == State.Run) {
            _synchronizer.set();
            _event.fireEvent(this, new StateChangeEventArgs(_state, State.Stop));
            _stop.invoke(this);
        }
    }

    /**
     * 设置线程执行完成后自动调用的对象释放方法。
     */
    public void release() {
        // Each call adds another handler, so calling it twice makes close run twice.
        _event.addEventHandler(new Event.EventHandler<StateChangeEventArgs>() {
                @Override
                public void handle(Object sender, StateChangeEventArgs e) {
                if (e.newState() == State.Complete || e.newState() == State.Exception) {
                    ThreadHandler.this.close();
                }
            }
        });
    }

    /**
     * 释放预加载对象所占用的资源。
     */
    public void close() {
        // Every field is nulled after use, so a second call, including the one from finalize(),
        // does nothing more. Stop is fired only if a task was ever started, and the event is
        // cleared last so its listeners still receive it.
        if (_synchronizer != null) {
            _synchronizer.set();
            _synchronizer = null;
        }
        _start = null;
        _complete = null;
        _connection = null;
        if (_stop != null) {
            _stop.invoke(this);
            _stop = null;
            if (_event != null) {
                _event.fireEvent(this, new StateChangeEventArgs(_state, State.Stop));
            }
        }
        _exception = null;
        if (_event != null) {
            _event.clearEventHandler();
            _event = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        close();
    }

    /**
     * 提供线程状态改变事件参数的类。
     */
    public static class StateChangeEventArgs extends Event.EventArgs {
        private State _oldState;
        private State _newState;

        /**
         * oldState is null on the first start, because _state starts out null.
         */
        public StateChangeEventArgs(State oldState, State newState) {
            _oldState = oldState;
            _newState = newState;
        }

        public State oldState() {
            return _oldState;
        }

        public State newState() {
            return _newState;
        }
    }

    /**
     * 提供所有线程状态枚举的枚举。
     */
    public static enum State {
        Prepare, Run, Stop, Complete, Exception;
    }
}
