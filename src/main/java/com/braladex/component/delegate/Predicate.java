/*
 * Holds generic predicate interfaces that test one argument.
 */
package com.braladex.component.delegate;

/**
 * 判定接口的集合。
 */
public abstract class Predicate {

    /**
     * 返回true则继续执行。
     */
    public interface SingleParameterPredicate<T> {
        boolean invoke(T parameter);
    }
}
