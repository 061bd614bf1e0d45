/*
 * Serves one fixed page of three sample game items for the demo list. The first-page load builds
 * the items in memory and reports success at once, and there is never a next page.
 */
package com.renlaro.app.main;

import cn.gardero.hradapter.model.TypedItem;

import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.PagedCallback;

import java.util.ArrayList;
import java.util.List;

public class DemoDataSource implements PagedDataSource {

    @Override
    public void loadFirstPage(boolean isRefresh, PagedCallback callback) {
        List<GameItem> datas = new ArrayList<>();
        datas.add(new GameItem(1000, "火影忍者", "http://img0.imgtn.bdimg.com/it/u=212406122,1837014520&fm=26&gp=0.jpg"));
        datas.add(new GameItem(1001, "最终幻想13", "https://hb.imgix.net/7858d6735b2a1fe804dd7fe4ac338e1a9da413cd.jpg?auto=compress,format&fit=crop&h=353&w=616&s=dcaa14a77ac60e092420c823bcec87ef"));
        datas.add(new GameItem(1002, "分手厨房", "https://i0.hdslb.com/bfs/article/786cf07f909ad4873482438030207d2f83a8de45.png@1094w_560h.webp"));
        // Items are wrapped as typed entries; the extra-data argument is null.
        callback.onSuccess(TypedItem.wrapList(datas), null);
    }

    @Override
    public void loadNextPage(PagedCallback callback) {

    }

    @Override
    public boolean hasNext() {
        // Always false, so a list never asks for more pages.
        return false;
    }
}
