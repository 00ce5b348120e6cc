/*
 * Plain holder whose two public fields carry no range checks.
 */
package com.braladex.component.composition;

/**
 * 描述分页查询的页码（从0开始）与每页条数。
 */
public class Pager {
    public int Index;
    public int Size;
}
