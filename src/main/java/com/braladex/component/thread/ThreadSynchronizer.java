/*
 * Counting gate: set() adds one, and sync() blocks until the count reaches the semaphore value
 * given at construction, which defaults to 1.
 */
package com.braladex.component.thread;

/**
 * 描述控制线程间通信的类。
 */
public class ThreadSynchronizer {
    private int _semaphore;
    private int _count;

    public ThreadSynchronizer() {
        this(1);
    }

    public ThreadSynchronizer(int semaphore) {
        _semaphore = semaphore;
    }

    /**
     * 重置对象的状态。
     */
    public synchronized void reset() {
        // Closes the gate again without waking anyone.
        _count = 0;
    }

    /**
     * 设置线程同步信号。
     */
    public synchronized void set() {
        // Notifies only when the count hits the semaphore exactly. With a semaphore of 2, the
        // second set() wakes the waiters, and later calls push the count above 2 without
        // notifying, though sync() still returns at once because the count is not below 2.
        _count ++;
        if (_count == _semaphore) {
            notifyAll();
        }
    }

    /**
     * 等待线程同步信号。
     */
    public synchronized boolean sync() {
        try {
            // The loop rechecks the count after every wakeup; an interrupt ends the wait and
            // returns false even if the count has not been reached.
            while (_count < _semaphore) {
                wait();
            }
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }
}
