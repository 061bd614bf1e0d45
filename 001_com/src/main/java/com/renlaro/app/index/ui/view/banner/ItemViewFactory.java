/*
 * Builds the view shown for one banner page from its position and data item.
 */
package com.renlaro.app.index.ui.view.banner;

import android.content.Context;
import android.view.View;

/**
 * 创建 Banner 每一页的视图
 *
 */
public interface ItemViewFactory<T> {

    View createView(Context context, int position, T data);
}
