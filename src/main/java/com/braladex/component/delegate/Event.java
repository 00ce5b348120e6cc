/*
 * Keeps an ordered list of handlers plus an optional predicate per handler. fireEvent calls the
 * handlers in the order they were added, skipping any whose predicate returns false for the
 * argument. Every public method synchronizes on the event, so handlers run while its lock is held,
 * and other threads cannot add, remove or fire until they return.
 */
package com.braladex.component.delegate;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 描述事件的操作类。
 *
 * @param <TEventArgs> 事件参数的类型。
 */
public class Event<TEventArgs> {
    private List<EventHandler<TEventArgs>> _list;
    /**
     * Only handlers added with a predicate have an entry. It is keyed by the handler itself, so a
     * handler added twice shares one predicate, and the later one wins.
     */
    private Map<EventHandler<TEventArgs>, Predicate.SingleParameterPredicate<TEventArgs>> _map;

    public Event() {
        _list = new LinkedList<EventHandler<TEventArgs>>();
        _map = new HashMap<EventHandler<TEventArgs>, Predicate.SingleParameterPredicate<TEventArgs>>();
    }

    public synchronized int getEventHandlerCount() {
        return _list.size();
    }

    /**
     * 向事件添加事件处理器。
     *
     * @param handler 指定的事件处理器。
     */
    public synchronized void addEventHandler(EventHandler<TEventArgs> handler) {
        _list.add(handler);
    }

    /**
     * 向事件添加事件处理器。
     *
     * @param handler   指定的事件处理器。
     * @param predicate 在指定事件处理器被调用之前调用，如果返回true，则继续执行，否则放弃执行后续代码。
     */
    public synchronized void addEventHandler(EventHandler<TEventArgs> handler, Predicate.SingleParameterPredicate<TEventArgs> predicate) {
        _list.add(handler);
        _map.put(handler, predicate);
    }

    /**
     * 从事件中删除事件处理器。
     *
     * @param handler 指定的事件处理器。
     */
    public synchronized void removeEventHandler(EventHandler<TEventArgs> handler) {
        // The list loses only the first occurrence of a handler that was added twice, but its
        // predicate entry is removed entirely.
        _list.remove(handler);
        _map.remove(handler);
    }

    /**
     * 清空事件中的所有事件处理器。
     */
    public synchronized void clearEventHandler() {
        _list.clear();
        _map.clear();
    }

    /**
     * 激发当前事件。
     *
     * @param sender 事件的发起者。
     * @param e      事件的参数。
     */
    public synchronized void fireEvent(Object sender, TEventArgs e) {
        for (EventHandler<TEventArgs> handler : _list) {
            Predicate.SingleParameterPredicate<TEventArgs> predicate = _map.get(handler);
            // A handler without a predicate is always called.
            if (predicate != null && !predicate.invoke(e)) {
                continue;
            }
            handler.handle(sender, e);
        }
    }

    /**
     * 描述事件处理器的接口。
     *
     * @param <TEventArgs> 事件参数的类型。
     */
    public interface EventHandler<TEventArgs> {
        void handle(Object sender, TEventArgs e);
    }

    /**
     * 提供所有类型事件参数的基类。
     */
    public static class EventArgs {
        public static final EventArgs Empty = new EventArgs();
    }
}
