/*
 * Owns one process-wide executor, created on first request, and a static event that reports thread
 * activity. Every pool thread comes from the shared factory, which fires Prepare when it creates a
 * thread and fires Execute and Complete around the thread's runnable on that thread. Listeners
 * attach through trace(). shutdown() stops the pool and replaces the event, so the next request
 * creates a fresh pool and the old listeners are gone.
 */
package com.braladex.component.thread;

import com.braladex.component.delegate.Event;
import com.braladex.component.delegate.Predicate;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 描述线程服务管理的类。
 */
public abstract class ThreadService {
    private static ExecutorService _service;
    private static Event<ExecuteEventArgs> _event = new Event<ExecuteEventArgs>();
    private static ThreadFactory _factory = new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable task) {
            // With the JDK pools, the runnable handed to the factory is the pool's worker loop, so
            // Execute and Complete bracket a thread's whole life rather than each submitted task.
            // Complete is not fired if that runnable throws, and the sender is the wrapping
            // runnable or the factory, not the thread.
            Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                    _event.fireEvent(this, new ExecuteEventArgs(ExecuteEventArgs.Stage.Execute, Thread.currentThread(), task));
                    task.run();
                    _event.fireEvent(this, new ExecuteEventArgs(ExecuteEventArgs.Stage.Complete, Thread.currentThread(), task));
                }
            });
            _event.fireEvent(this, new ExecuteEventArgs(ExecuteEventArgs.Stage.Prepare, thread, task));
            return thread;
        }
    };

    /**
     * 获取线程池。
     */
    public static synchronized ExecutorService getExecutorService() {
        // Whichever overload runs first fixes the pool; a later getExecutorService(threadCount)
        // returns the cached pool and ignores its count.
        if (_service == null) {
            _service = Executors.newCachedThreadPool(_factory);
        }
        return _service;
    }

    /**
     * 获取指定线程数量的线程池。
     *
     * @param threadCount 线程数量。
     */
    public static synchronized ExecutorService getExecutorService(int threadCount) {
        // An existing pool is returned as it is, whatever threadCount says.
        if (_service == null) {
            _service = Executors.newFixedThreadPool(threadCount, _factory);
        }
        return _service;
    }

    /**
     * 获取跟踪线程运行过程的事件。
     */
    public static Event<ExecuteEventArgs> getExecuteEvent() {
        return _event;
    }

    /**
     * 添加跟踪运行线程的运行方法。
     */
    public static void trace(Event.EventHandler<ExecuteEventArgs> handler) {
        _event.addEventHandler(handler);
    }

    /**
     * 添加跟踪运行线程的运行方法。
     */
    public static void trace(Event.EventHandler<ExecuteEventArgs> handler, Predicate.SingleParameterPredicate<ExecuteEventArgs> predicate) {
        _event.addEventHandler(handler, predicate);
    }

    /**
     * 关闭线程池中的所有线程。
     */
    public static synchronized void shutdown() {
        // The pool's shutdown() still lets queued and running tasks finish. Threads of the old
        // pool fire their later stage events on the new event, because the factory reads the
        // static field each time it fires.
        _service.shutdown();
        _service = null;
        _event.clearEventHandler();
        _event = new Event<ExecuteEventArgs>();
    }

    public static class ExecuteEventArgs extends Event.EventArgs {
        private Stage _stage;
        private Thread _thread;
        private Runnable _runnable;

        /**
         * Constructed only inside this class, by the factory.
         */
        private ExecuteEventArgs(Stage stage, Thread thread, Runnable runnable) {
            _stage = stage;
            _thread = thread;
            _runnable = runnable;
        }

        public Stage stage() {
            return _stage;
        }

        public Thread thread() {
            return _thread;
        }

        public Runnable runnable() {
            return _runnable;
        }

        public static enum Stage {
            Prepare, Execute, Complete
        }
    }
}
