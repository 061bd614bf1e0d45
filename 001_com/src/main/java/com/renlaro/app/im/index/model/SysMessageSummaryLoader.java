/*
 * Supplies the unread summary for system messages as a data source with a single page. The mode
 * fixed at construction decides the behavior: TYPE_REMOTE fetches from the NON_CORE host, and any
 * other value answers at once with a null summary. There is never a second page.
 */
package com.renlaro.app.im.index.model;

import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.model.message.SysMessageSummary;

public class SysMessageSummaryLoader implements PagedDataSource<SysMessageSummary, Void> {

    public static final int TYPE_REMOTE = 0;
    /**
     * 用空数据表示
     */
    public static final int TYPE_EMPTY = 2;
    public static final int TYPE_LOCAL = 1;

    /**
     * Compared only against TYPE_REMOTE, so TYPE_LOCAL, TYPE_EMPTY and any unlisted value all
     * behave the same way.
     */
    private final int mode;

    public SysMessageSummaryLoader(int type) {
        this.mode = type;
    }

    @Override
    public void loadFirstPage(boolean isRefresh, final PagedCallback<SysMessageSummary, Void> callback) {
        if (mode == TYPE_REMOTE) {
            HttpClient.create().setHost(ChannelHost.NON_CORE)
                .setApiName("/client/1/message.box.getSysUnReadInfo")
                .execute(new DataResultCallback<SysMessageSummary>() {

                    @Override
                    public void onSuccess(SysMessageSummary data) {
                        if (data == null) {
                            // A null body becomes a failure with code "0" rather than a null
                            // success.
                            onFailure("0", "Null result");
                        } else {
                            callback.onSuccess(data, null);
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        callback.onFailure(code, msg);
                    }
                });
        } else {
            // Answers on the calling thread, before loadFirstPage returns, with a null summary.
            callback.onSuccess(null, null);
        }
    }

    /**
     * Never calls the callback. Callers that check hasNext first never reach it.
     */
    @Override
    public void loadNextPage(PagedCallback<SysMessageSummary, Void> callback) {
        // Do nothing
    }

    @Override
    public boolean hasNext() {
        return false;
    }
}
