package com.renlaro.app.room.fragment.gameselect;

import cn.gardero.hradapter.model.TypedItem;
import cn.gardero.netadapter.protocal.model.PageInfo;
import cn.gardero.netadapter.protocal.model.PageResult;

import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.model.game.Game;
import com.renlaro.app.room.RoomConstants;

import java.util.List;

/**
 * The games of one tab of the room game picker, page by page: the user's recent games for the
 * type 0 tab, otherwise the games of the tab's type id.
 */
public class GamePageLoader implements PagedDataSource<List<TypedItem>, PageInfo> {

    private final int typeId;

    private final int type;

    private PageInfo page;

    public GamePageLoader(int typeId, int type) {
        this.typeId = typeId;
        this.type = type;
    }

    @Override
    public void loadFirstPage(boolean isRefresh, PagedCallback<List<TypedItem>, PageInfo> callback) {
        load(PageInfo.FIRST_PAGE, callback);
    }

    @Override
    public void loadNextPage(PagedCallback<List<TypedItem>, PageInfo> callback) {
        load(page != null ? page.nextPage : PageInfo.FIRST_PAGE, callback);
    }

    @Override
    public boolean hasNext() {
        return page != null && page.hasNext();
    }

    private void load(int pageNum, final PagedCallback<List<TypedItem>, PageInfo> callback) {
        HttpClient request = HttpClient.create().setHost(ChannelHost.CORE)
            .setApiPath(type == 0 ? RoomConstants.ApiUrls.GAME_RECENT_GAME_LIST : RoomConstants.ApiUrls.GAME_ROOM_TYPE_LIST)
            .setPaging(pageNum, PageInfo.SIZE);
        if (type != 0) {
            request.put("typeId", typeId);
        }
        request.executePage(new DataResultCallback<PageResult<Game>>() {
            @Override
            public void onSuccess(PageResult<Game> result) {
                page = result.getPage();
                callback.onSuccess((List) TypedItem.wrapList(result.getList()), page);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onFailure(code, message);
            }
        });
    }
}
