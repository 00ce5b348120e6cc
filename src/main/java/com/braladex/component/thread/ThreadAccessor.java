/*
 * Holds one mutable reference with plain get and put and no locking; it starts as null with the
 * no-argument constructor.
 */
package com.braladex.component.thread;

/**
 * 描述持有单个对象的访问器类。
 */
public class ThreadAccessor<T> {
    private T _item;

    public ThreadAccessor() {
        this(null);
    }

    public ThreadAccessor(T item) {
        _item = item;
    }

    public T get() {
        return _item;
    }

    public void put(T item) {
        _item = item;
    }
}
