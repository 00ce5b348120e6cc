package com.braladex.component.composition;

/**
 * 描述增删改操作结果的类。
 */
public class Indictor {
    /**
     * 受影响的条目数。
     */
    public int Count;
}
