/*
 * Pages through the open rooms of one social group by calling socialGroup.listOpenRoom on the core
 * host, ten rooms per request. A single PageInfo is shared by both load methods and by hasNext.
 * Each successful response overwrites it through update, and the next request's page index and the
 * hasNext answer are then read from it. The first page reports pageInfo.total to the caller as the
 * Integer extra, while later pages report null.
 */
package com.renlaro.app.socialgroup.model;

import cn.gardero.netadapter.protocal.model.PageInfo;
import cn.gardero.netadapter.protocal.model.PageResult;

import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.socialgroup.model.pojo.SocialRoom;

import java.util.List;

public class RoomListModel implements PagedDataSource<List<SocialRoom>, Integer> {

    /**
     * Created once and never replaced, so a refresh through loadFirstPage reuses the same object
     * and keeps whatever state update does not overwrite.
     */
    private final PageInfo pageInfo = new PageInfo();
    private final long socialGroupId;

    public RoomListModel(long socialGroupId) {
        this.socialGroupId = socialGroupId;
    }

    @Override
    public void loadFirstPage(boolean isRefresh, final PagedCallback<List<SocialRoom>, Integer> callback) {


        // The page size of 10 is fixed here and again in loadNextPage, so the two must be changed
        // together.
        HttpClient.newRequest().setHost(ChannelHost.CORE)
            .setApiName("/client/1/socialGroup.listOpenRoom")
            .setPaging(pageInfo.firstPageIndex(), 10)
            .put("socialGroupId", socialGroupId)

            .execute(new DataResultCallback<PageResult<SocialRoom>>() {
                @Override
                public void onSuccess(PageResult<SocialRoom> data) {
                    if (data.getPage() != null) {
                        pageInfo.update(data.getPage());
                        // total is read after update, so the caller gets the count from this
                        // response rather than from the previous one.
                        callback.onSuccess(data.getList(), pageInfo.total);
                    }

                }

                @Override
                public void onFailure(String code, String message) {
                    callback.onFailure(code, message);
                }
            });
    }

    @Override
    public void loadNextPage(final PagedCallback<List<SocialRoom>, Integer> callback) {
        HttpClient.newRequest().setHost(ChannelHost.CORE)
            .setApiName("/client/1/socialGroup.listOpenRoom")
            .setPaging(pageInfo.nextPageIndex(), 10)
            .put("socialGroupId", socialGroupId)
            .execute(new DataResultCallback<PageResult<SocialRoom>>() {
                @Override
                public void onSuccess(PageResult<SocialRoom> data) {
                    if (data.getPage() != null) {
                        pageInfo.update(data.getPage());
                        // The extra is null here because only the first page carries the total.
                        callback.onSuccess(data.getList(), null);
                    }

                }

                @Override
                public void onFailure(String code, String message) {
                    callback.onFailure(code, message);
                }
            });
    }

    @Override
    public boolean hasNext() {
        return pageInfo.hasNext();
    }

}
