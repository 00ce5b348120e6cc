/*
 * Callback for a request to load the next page, given the clicked view.
 */
package com.dramerix.androidwidget.endlessrecyclerview;

import android.view.View;

public interface OnLoadNextPageListener {
    /**
     * 点击请求更多
     * @param view 点击请求更多的view
     */
    void onLoadNextPage(View view);
}
