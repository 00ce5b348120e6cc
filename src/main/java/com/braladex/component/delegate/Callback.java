/*
 * Groups generic one- and two-argument callback interfaces; the nested throwing variant lets
 * checked exceptions escape to whoever invokes it.
 */
package com.braladex.component.delegate;

/**
 * 回调接口的集合。
 */
public abstract class Callback {

    public interface SingleParameterCallback<T> {
        void invoke(T parameter);

        /**
         * 可抛出异常的单参数回调（不继承 SingleParameterCallback）。
         */
        interface ThrowExceptionCallback<T> {
            void invoke(T parameter) throws Exception;
        }
    }

    public interface DoubleParameterCallback<T1, T2> {
        void invoke(T1 parameter1, T2 parameter2);
    }
}
