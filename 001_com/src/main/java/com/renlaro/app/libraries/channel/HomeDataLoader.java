/*
 * One shared instance loads the home feed from the core host in pages of 15. loadFirstPage resets
 * page to 1 and requests area 1, then area 2 once area 1 succeeds, so a full success calls the
 * callback twice. loadNextPage increments page and requests area 2 only. Each successful reply
 * replaces pageInfo, which hasNext reads, and the area is passed back to the callback as its extra
 * value.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.netadapter.protocal.model.PageInfo;

import com.renlaro.app.index.model.entity.HomeData;

public class HomeDataLoader implements PagedDataSource<HomeData, Object> {

    private static final int PAGE_SIZE = 15;

    private static volatile HomeDataLoader instance;

    /**
     * Page info from the latest successful reply of either area; null until one arrives, so
     * hasNext is false before the first load.
     */
    private PageInfo pageInfo;

    private int area = 1;
    /**
     * page is shared by every request and read when requestPage builds the request, so its value
     * at call time is the one sent.
     */
    private int page = 1;

    private HomeDataLoader() {}

    public static HomeDataLoader getInstance() {
        if (instance == null) {
            synchronized (HomeDataLoader.class) {
                if (instance == null) {
                    instance = new HomeDataLoader();
                }
            }
        }

        return instance;
    }

    @Override
    public void loadFirstPage(boolean clearCache, final PagedCallback<HomeData, Object> callback) {
        page = 1;
        area = 1;
        requestPage(1, new PagedCallback<HomeData, Object>() {
            @Override
            public void onSuccess(HomeData data, Object extra) {
                callback.onSuccess(data, extra);
                // Requested with the same page 1 and only after area 1 succeeds; if area 1 fails,
                // area 2 is not requested.
                requestPage(2, new PagedCallback<HomeData, Object>() {
                    @Override
                    public void onSuccess(HomeData data, Object extra) {
                        callback.onSuccess(data, extra);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        callback.onFailure(code, msg);
                    }
                });
            }

            @Override
            public void onFailure(String code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    @Override
    public void loadNextPage(final PagedCallback<HomeData, Object> callback) {
        // Page is bumped before the request and stepped back if that load fails.
        page++;
        requestPage(2, new PagedCallback<HomeData, Object>() {
            @Override
            public void onSuccess(HomeData data, Object extra) {
                callback.onSuccess(data, extra);
            }

            @Override
            public void onFailure(String code, String msg) {
                // Stepping back means a retried loadNextPage asks for the same page again.
                page--;
                callback.onFailure(code, msg);
            }
        });
    }

    @Override
    public boolean hasNext() {
        // A nextPage of -1 marks the last page.
        return pageInfo != null && pageInfo.nextPage != -1;
    }


    private void requestPage(final int area, @android.support.annotation.NonNull final PagedCallback<HomeData, Object> callback) {
        HttpClient builder = HttpClient.create();
        builder.setHost(ChannelHost.CORE);
        builder.setPath("/client/2/main.queryMainPage");
        builder.addParam("area", area);
        builder.addParam("page", page);
        builder.addParam("size", PAGE_SIZE);
        builder.execute(new DataResultCallback<HomeData>() {
            @Override
            public void onSuccess(HomeData data) {
                if (data == null) {
                    // A null body is reported as a failure with code "0", and pageInfo keeps its
                    // previous value.
                    callback.onFailure("0", "null result");
                } else {
                    pageInfo = data.page;
                    callback.onSuccess(data, area);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }
}
