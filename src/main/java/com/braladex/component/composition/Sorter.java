package com.braladex.component.composition;

/**
 * 描述查询排序的类（调用方未设置任何排序字段）。
 */
public class Sorter {
}
