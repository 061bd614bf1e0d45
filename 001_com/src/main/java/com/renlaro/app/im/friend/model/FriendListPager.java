/*
 * Fetches friend lists page by page from the NON_CORE host, choosing one of three endpoints from
 * the list type fixed at construction. Both load methods request pages of PAGE_SIZE items and pass
 * each successful response's page info into one shared PageInfo, which hasNext then reads, so
 * loadNextPage relies on an earlier successful load having advanced it. Failures pass the error
 * code and message through unchanged and leave the paging state as it was. The second success
 * argument is always null.
 */
package com.renlaro.app.im.friend.model;

import cn.gardero.netadapter.protocal.model.PageInfo;

import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;

import java.util.List;

public class FriendListPager implements PagedDataSource<List<IMFriend>, Void> {

    public static final int TYPE_FRIEND_LIST = 0;

    public static final int TYPE_PLAY_TOGETHER = 1;

    public static final int TYPE_FOLLOW_MOMENTS = 2;

    /**
     * Paging cursor shared by both loads and hasNext. Only successful responses that carry a page
     * update it.
     */
    private final PageInfo pageInfo = new PageInfo();

    private final int listType;

    private static final int PAGE_SIZE = 30;

    public FriendListPager(int listType) {

        this.listType = listType;
    }

    @Override
    public void loadFirstPage(boolean refresh, final PagedCallback<List<IMFriend>, Void> callback) {
        HttpClient.builder()
            .host(ChannelHost.NON_CORE)
            .path(getApiPath())
            .page(pageInfo.firstPageIndex(), PAGE_SIZE)
            .execute(new DataResultCallback<IMFriendList>() {
                @Override
                public void onSuccess(IMFriendList result) {
                    if (result.page != null) {
                        // When a response has no page, the cursor keeps its previous values, so
                        // hasNext answers as before.
                        pageInfo.update(result.page);
                    }
                    callback.onSuccess(result.list, null);
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    callback.onFailure(errorCode, errorMessage);
                }
            });
    }

    @Override
    public void loadNextPage(final PagedCallback<List<IMFriend>, Void> callback) {

        HttpClient.builder().host(ChannelHost.NON_CORE).path(getApiPath()).page(pageInfo.nextPageIndex(), PAGE_SIZE)
            .execute(new DataResultCallback<IMFriendList>() {
                @Override
                public void onSuccess(IMFriendList result) {
                    if (result.page != null) {
                        pageInfo.update(result.page);
                    }
                    callback.onSuccess(result.list, null);
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    callback.onFailure(errorCode, errorMessage);
                }
            });

    }

    @Override
    public boolean hasNext() {
        return pageInfo.hasNext();
    }

    private String getApiPath() {
        // Type 0 maps to the friend list and type 2 to follow moments. Any other value,
        // TYPE_PLAY_TOGETHER included, maps to the play-together list.
        return listType == TYPE_FRIEND_LIST ? "/client/1/relation.follow.friendList"
            : (TYPE_FOLLOW_MOMENTS == listType ? "/client/1/relation.follow.followMoments" : "/client/1/game.playTogetherList");
    }
}
