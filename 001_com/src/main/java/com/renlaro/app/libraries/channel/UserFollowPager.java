/*
 * Pages through a user's follow list or fans list, chosen by the type given at construction,
 * twenty entries per request. A single PageInfo tracks the next page number. loadFirstPage resets
 * it to page 1, and loadNextPage requests whatever page it holds. Only a successful non-empty
 * response advances it, using the server's page data. Results reach a PagedCallback through
 * loadByType, which wraps a DataResultCallback around the chosen request.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;

import cn.gardero.netadapter.protocal.model.PageInfo;

import com.renlaro.app.mine.model.entity.UserFollowInfo;

public class UserFollowPager implements PagedDataSource {

    public static final int TYPE_FOLLOW = 0;
    public static final int TYPE_FANS = 1;
    private final int PAGE_SIZE = 20;
    private int type;
    private long targetUserId;
    /**
     * This counter is shared by both list requests and by hasNext, so calling loadFollowList and
     * loadFansList on one pager advances a single page counter.
     */
    private PageInfo pageInfo = new PageInfo();

    public UserFollowPager(int type, long targetUserId) {
        this.type = type;
        this.targetUserId = targetUserId;
    }

    /**
     * A targetUserId of 0 leaves the targetUserId parameter off the request.
     */
    public UserFollowPager(int type) {
        this(type, 0);
    }

    @Override
    public boolean hasNext() {
        return pageInfo.hasNext();
    }

    /**
     * Both request types are adapted to PagedCallback, with null passed as the extra value.
     */
    private void loadByType(int type, PagedCallback callback) {
        DataResultCallback<UserFollowInfo> responseCallback = new DataResultCallback<UserFollowInfo>() {
            @Override
            public void onSuccess(UserFollowInfo userFollowInfo) {
                callback.onSuccess(userFollowInfo, null);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        };

        // Any type other than TYPE_FANS, including unknown values, loads the follow list.
        if (type == TYPE_FANS) {
            loadFansList(responseCallback);
        } else {
            loadFollowList(responseCallback);
        }
    }

    /**
     * 关注列表
     */
    public void loadFollowList(@NonNull final DataResultCallback<UserFollowInfo> callback) {
        HttpClient r = HttpClient.newRequest()
            .setHost(ChannelHost.NON_CORE);
        r.setPath("/client/1/relation.follow.followList");
        r.setPage(pageInfo.nextPage, PAGE_SIZE);
        // Only positive ids are sent; zero or a negative id omits the parameter.
        if (targetUserId > 0) r.addParam("targetUserId", targetUserId);
        r.enqueue(new DataResultCallback<UserFollowInfo>() {
            @Override
            public void onSuccess(UserFollowInfo result) {
                // An empty list counts as a failure with code "0", so the page is not advanced and
                // callers see a failure rather than an empty success.
                if (result == null || result.list == null || result.list.isEmpty()) {
                    onFailure("0", "null result");
                    return;
                }
                // Page info is updated only when the server includes it; otherwise the next call
                // requests the same page again.
                if (result.page != null) pageInfo.update(result.page);
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * 粉丝列表
     */
    public void loadFansList(@NonNull final DataResultCallback<UserFollowInfo> callback) {
        HttpClient r = HttpClient.newRequest()
            .setHost(ChannelHost.NON_CORE);
        r.setPath("/client/1/relation.follow.fansList");
        if (targetUserId > 0) r.addParam("targetUserId", targetUserId);
        r.setPage(pageInfo.nextPage, PAGE_SIZE);
        r.enqueue(new DataResultCallback<UserFollowInfo>() {
            @Override
            public void onSuccess(UserFollowInfo result) {
                // Same rules as the follow list: null or empty results fail and leave the page
                // unchanged.
                if (result == null || result.list == null || result.list.isEmpty()) {
                    onFailure("0", "null result");
                    return;
                }
                if (result.page != null) pageInfo.update(result.page);
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }


    @Override
    @Deprecated
    public void loadFirstPage(boolean onlyLocal, PagedCallback callback) {
        // The onlyLocal flag is ignored, and the page state is reset with nextPage forced to 1
        // before each first-page load.
        pageInfo.resetPage();
        pageInfo.nextPage = 1;
        loadByType(type, callback);
    }

    @Override
    public void loadNextPage(PagedCallback callback) {
        loadByType(type, callback);
    }
}
