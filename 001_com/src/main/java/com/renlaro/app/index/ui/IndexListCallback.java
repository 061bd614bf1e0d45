/*
 * Callback contract the index presenter uses to deliver loaded feed items to its view.
 */
package com.renlaro.app.index.ui;

import cn.gardero.hradapter.model.TypedItem;

import com.renlaro.app.libraries.channel.ChannelView;

import java.util.List;

public interface IndexListCallback extends ChannelView<List<TypedItem>> {
    void onItemsLoaded(List<TypedItem> items);
}
