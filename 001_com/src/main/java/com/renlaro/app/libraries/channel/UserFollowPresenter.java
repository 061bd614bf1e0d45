/*
 * Drives a FollowListView from a PagedDataSource. A refresh reloads the first page and passes the
 * items to updateResult, while a load-more fetches the next page and passes them to showResult.
 * Failures go to the matching refresh or load-more error callback, and all view calls run through
 * runOnView.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.hradapter.model.TypedItem;

import com.renlaro.app.mine.model.entity.UserFollowInfo;
import com.renlaro.app.mine.ui.sub.FollowListView;

public class UserFollowPresenter extends BasePresenter<FollowListView> {
    private int type;
    private final PagedDataSource dataSource;

    public UserFollowPresenter(int type, PagedDataSource dataSource) {
        this.type = type;
        this.dataSource = dataSource;
    }

    public void loadData(boolean isRefresh) {
        if (isRefresh) {
            // Passes true for onlyLocal, but UserFollowPager ignores that flag and always enqueues
            // a request.
            dataSource.loadFirstPage(true, new PagedCallback<UserFollowInfo, Object>() {
                @Override
                public void onSuccess(UserFollowInfo result, Object extra) {
                    runOnView(view -> applySuccess(result, view));
                }

                private void applySuccess(UserFollowInfo result, FollowListView view) {
                    // Items are wrapped as TypedItem entries; with UserFollowPager as the source
                    // the list is non-empty, since empty responses arrive as failures.
                    view.updateResult(TypedItem.wrapList(result.list));
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    // A refresh failure is shown as a message, but a load-more failure uses the
                    // lighter load-more error state (onLoadMoreFailed).
                    runOnView(view -> applyFailure(errorCode, errorMsg, view));
                }
            });
        } else {
            // When no further page exists, no request is made and the view is told to show its
            // empty state instead.
            if (dataSource.hasNext()) {
                dataSource.loadNextPage(new PagedCallback<UserFollowInfo, Object>() {
                    @Override
                    public void onSuccess(UserFollowInfo result, Object o) {
                        runOnView(view -> applySuccess(result, view));
                    }

                    private void applySuccess(UserFollowInfo result, FollowListView view) {
                        // Next-page items go to showResult, unlike a refresh, which uses
                        // updateResult.
                        view.showResult(TypedItem.wrapList(result.list));
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        runOnView(view -> applyLoadMoreFailure(errorCode, errorMsg, view));
                    }
                });
            } else {
                runOnView(view -> applyEmpty(view));
            }
        }
    }

    private static void applyFailure(String errorCode, String errorMsg, FollowListView view) {
        view.onRefreshFailed(errorCode, errorMsg);
    }

    private static void applyLoadMoreFailure(String errorCode, String errorMsg, FollowListView view) {
        view.onLoadMoreFailed(errorCode, errorMsg);
    }

    private static void applyEmpty(FollowListView view) {
        view.showEmpty();
    }

}
