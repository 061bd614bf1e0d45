/*
 * Paged data sources for two help feeds of one game: the help-request posts and the selected help
 * videos. Each instance keeps a PageInfo cursor. loadFirstPage rewinds it and loads, loadNextPage
 * loads from wherever it stands, and every response's page block is merged back into it, which
 * also drives hasNext. The abstract base owns the paging flow, and each nested subclass supplies
 * the endpoint, the response type and any filtering.
 */
package com.renlaro.app.socialgroup.seekhelp.model.api;

import android.os.SystemClock;
import android.support.annotation.Keep;

import cn.gardero.netadapter.protocal.model.PageInfo;

import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.model.user.User;
import com.renlaro.app.socialgroup.seekhelp.model.entity.HelpVideoInfo;
import com.renlaro.app.socialgroup.seekhelp.model.entity.SeekHelpInfo;
import com.renlaro.app.socialgroup.seekhelp.model.entity.UserInfo;
import com.renlaro.messageapi.messageinfo.GameHelpMessage;
import com.renlaro.messageapi.messageinfo.MultiContentImage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * T is the item type of the pages handed to the PagedCallback. The Integer slot is always filled
 * with 0 by both subclasses.
 */
public abstract class SeekHelpListModel<T> implements PagedDataSource<List<T>, Integer> {

    /**
     * type 2 yields the video feed, and any other value yields the post feed. For example,
     * create(2, 100) gives a HelpVideoModel for game 100, and create(1, 100) gives a
     * SeekHelpModel. It returns the raw type.
     */
    public static SeekHelpListModel create(int type, long gameId) {
        if (type == 2) {
            return new HelpVideoModel(gameId);
        } else {
            return new SeekHelpModel(gameId);
        }
    }

    /**
     * This is the paging cursor shared by every load of this instance. It is final, so it changes
     * only through update(): reset in loadFirstPage and advanced from server responses.
     * nextPageIndex and hasNext read it.
     */
    protected final PageInfo page = new PageInfo();
    protected long gameId;

    /**
     * The constructor is private, so only the nested subclasses below can extend this class.
     */
    private SeekHelpListModel(long gameId) {
        this.gameId = gameId;
    }

    @Override
    public void loadFirstPage(boolean fromInner, PagedCallback<List<T>, Integer> callback) {
        // Updating from a fresh PageInfo rewinds the cursor to a default PageInfo's state before
        // the request reads nextPageIndex.
        this.page.update(new PageInfo());
        loadData(callback);
    }

    protected abstract void loadData(PagedCallback<List<T>, Integer> callback);

    /**
     * This does not check hasNext itself. It requests from whatever cursor the last response left.
     */
    @Override
    public void loadNextPage(PagedCallback<List<T>, Integer> callback) {
        loadData(callback);
    }

    @Override
    public boolean hasNext() {
        return this.page.hasNext();
    }

    @Keep
    public static class SeekHelpList {
        public List<SeekHelpInfo> list;
        public PageInfo page;
    }

    @Keep
    public static class HelpVideoList {
        public List<HelpVideoInfo> list;
        public PageInfo page;
    }

    public static class SeekHelpModel extends SeekHelpListModel<SeekHelpInfo> {

        public SeekHelpModel(long gameId) {
            super(gameId);
        }

        /**
         * The cursor is read when the request is built and updated only inside the success
         * callback.
         */
        @Override
        protected void loadData(final PagedCallback<List<SeekHelpInfo>, Integer> callback) {
            DataResultCallback<SeekHelpList> cb = new DataResultCallback<SeekHelpList>() {
                @Override
                public void onSuccess(SeekHelpList data) {

                    // A null body is routed through this callback's own onFailure with code "0",
                    // so the caller sees it like any server error.
                    if (data == null) {
                        onFailure("0", "null data");
                        return;
                    }

                    // Without a page block the cursor stays where it was, so the next loadNextPage
                    // requests from the same position again.
                    if (data.page != null) {
                        page.update(data.page);
                    }

                    // Entries without a msg are dropped through the iterator, which avoids
                    // ConcurrentModificationException. For example, 10 entries with 2 null msg
                    // reach the caller as 8, and a page can arrive empty while hasNext still
                    // holds.
                    if (data.list != null && data.list.size() > 0) {
                        Iterator<SeekHelpInfo> iterator = data.list.iterator();
                        while (iterator.hasNext()) {
                            SeekHelpInfo info = iterator.next();
                            if (null == info.msg) {
                                iterator.remove();
                            }
                        }
                    }


                    // data.list can still be null here when the response carried no list.
                    callback.onSuccess(data.list, 0);
                }

                @Override
                public void onFailure(String code, String message) {
                    callback.onFailure(code, message);
                }
            };

            // The page index comes from the cursor, so the first call after loadFirstPage uses the
            // rewound state.
            HttpClient.create()
                .setHost(ChannelHost.NON_CORE)
                .setApiName("/client/1/help.info.newList")
                .put("gameId", gameId)
                .setPage(page.nextPageIndex())
                .execute(cb);
        }

        private SeekHelpList createMockSeekHelpList() {

            List<SeekHelpInfo> list = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                SeekHelpInfo info = new SeekHelpInfo();
                info.user = new User();
                info.user.avatar = "https://forum.example/attachments/forum/202006/04/171535avfj8o8zbywjd8j8.jpg";
                info.user.name = "哈哈";
                info.status = new Random().nextInt(2);
                info.msg = new GameHelpMessage();
                info.msg.hasVideo = new Random().nextInt(2) == 0;

                info.msg.status = new Random().nextInt(3);
                info.msg.content = "疗法介绍短款礼服阿斯利康法律框架安静受到法律框架阿斯利康飞机萨里打开肌肤拉屎的空间fl";
                info.msg.urls = new ArrayList<>();

                MultiContentImage image = new MultiContentImage();
                image.path = "https://images.example/2020/8/10/170038892.jpg";
                info.msg.urls.add(image);

                list.add(info);
            }

            SeekHelpList ret = new SeekHelpList();
            ret.list = list;
            ret.page = new PageInfo();
            ret.page.currPage = page.currPage + 1;

            if (page.currPage < 3) {
                ret.page.nextPage = page.nextPage + 1;
            } else {
                ret.page.nextPage = 0;
            }

            return ret;
        }
    }


    public static class HelpVideoModel extends SeekHelpListModel<HelpVideoInfo> {

        public HelpVideoModel(long gameId) {
            super(gameId);
        }

        /**
         * This follows the same flow as SeekHelpModel.loadData but filters nothing: video entries
         * reach the caller exactly as received, including a null list.
         */
        @Override
        protected void loadData(final PagedCallback<List<HelpVideoInfo>, Integer> callback) {

            DataResultCallback<HelpVideoList> cb = new DataResultCallback<HelpVideoList>() {
                @Override
                public void onSuccess(HelpVideoList data) {

                    // A null body becomes failure code "0", as in the post feed.
                    if (data == null) {
                        onFailure("0", "null data");
                        return;
                    }

                    // A missing page block leaves the cursor unchanged for the next request.
                    if (data.page != null) {
                        page.update(data.page);
                    }

                    callback.onSuccess(data.list, 0);
                }

                @Override
                public void onFailure(String code, String message) {
                    callback.onFailure(code, message);
                }
            };

            HttpClient.create()
                .setHost(ChannelHost.NON_CORE)
                .setApiName("/client/1/help.play.selectedList")
                .put("gameId", gameId)
                .setPage(page.nextPageIndex())
                .execute(cb);
        }

        private HelpVideoList createMockVideoList() {

            List<HelpVideoInfo> list = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                int ret = new Random().nextInt(3);


                HelpVideoInfo info = new HelpVideoInfo();
                info.id = SystemClock.uptimeMillis() + i;
                info.helpUser = new UserInfo();
                info.helpUser.avatarUrl = "https://forum.example/attachments/forum/202006/04/171535avfj8o8zbywjd8j8.jpg";
                info.helpUser.nickname = "哈哈";


                if (ret == 0) {
                    info.content = "1";
                    info.videoPostUrl = "https://images.example/2020/8/10/170038892.jpg";
                    info.videoUrl = "https://bitdash-a.akamaihd.net/content/sintel/hls/playlist.m3u8";
                } else if (ret == 1) {
                    info.content = "2222222222222222222222222222222222222222222222222222222222222222";
                    info.videoPostUrl = "https://images.example/2020/8/10/170038896.jpg";
                    info.videoUrl = "https://files.example/test_tmp/h265_1.ts";
                } else {
                    info.content = "333333333333333333333333333333333333333333333333333333333333333333333333";
                    info.videoPostUrl = "https://images.example/2020/8/10/170038897.jpg";
                    info.videoUrl = "http://qthttp.apple.com.edgesuite.net/1010qwoeiuryfg/sl.m3u8";
                }

                list.add(info);
            }

            HelpVideoList ret = new HelpVideoList();
            ret.list = list;
            ret.page = new PageInfo();
            ret.page.currPage = page.currPage + 1;

            if (page.currPage < 3) {
                ret.page.nextPage = page.nextPage + 1;
            } else {
                ret.page.nextPage = 0;
            }

            return ret;
        }

    }
}
