/*
 * Config row for the room's game. It shows the bound game's name, and a tap opens a
 * GameSelectEditor over a list of tabs and reports the chosen game to the listener. Each holder
 * fetches the tabs once in its constructor and fills them in as responses arrive, so the list the
 * editor gets depends on how far those requests have got. Each type 0 tab triggers a second
 * request and is removed again if that request returns an empty list.
 */
package com.renlaro.app.room.fragment.roomconfig.viewholder;

import com.renlaro.app.room.R;
import android.view.View;

import cn.gardero.hradapter.viewholder.BaseViewHolder;
import cn.gardero.netadapter.protocal.model.PageResult;

import com.renlaro.app.businessbase.ui.view.OptionNaviView;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.ValueListener;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.model.game.Game;
import com.renlaro.app.room.fragment.gameselect.pojo.Tab;
import com.renlaro.app.room.fragment.roomconfig.viewholder.editor.ResultCallback;
import com.renlaro.app.room.fragment.roomconfig.viewholder.editor.GameSelectEditor;
import com.renlaro.app.room.fragment.roomconfig.viewholder.editor.ValueEditor;

import java.util.ArrayList;
import java.util.List;

public class RoomConfigGameViewHolder extends BaseViewHolder {

    public static final int layoutRes = R.layout.vh_room_config_base;

    private OptionNaviView optionView;
    private ValueEditor<ArrayList<Tab>, Game> editor;
    /**
     * The same list object goes to every edit, so tabs that loadTabs adds or removes later show up
     * in the next edit. Before the first response the list is empty.
     */
    private ArrayList<Tab> tabs = new ArrayList<>();

    @Override
    public void setData(Object data) {
        bindGame((Game) data);
    }

    public RoomConfigGameViewHolder(View itemView) {
        super(itemView);
        optionView = (OptionNaviView) itemView.findViewById(R.id.op_view);
        optionView.setLabelText("房间游戏");
        editor = new GameSelectEditor();
        loadTabs();
    }

    public void bindGame(final Game game) {
        super.setData(game);
        // A null game returns before any click listener is set, so a freshly created holder bound
        // with null does nothing on tap.
        if (game == null) {
            return;
        }
        optionView.setContentText(game.gameName);
        if (getListener() instanceof ValueListener) {
            final ValueListener<Game> listener = (ValueListener) getListener();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor.edit(tabs, new ResultCallback<Game>() {
                        @Override
                        public void accept(Game s) {
                            // The listener is called even when the editor returns null. In that
                            // case only the displayed name stays as it was.
                            listener.onResult(s);
                            if (s != null) {
                                optionView.setContentText(s.gameName);
                            }
                        }
                    });
                }
            });
        }
    }

    // Loads the tabs; a type 0 tab is dropped when the user has no recent games.
    private void loadTabs() {
        HttpClient.create().setHost(ChannelHost.CORE).setApiPath("/client/1/game.room.tabList")
            .execute(new DataResultCallback<PageResult<Tab>>() {
                @Override
                public void onSuccess(PageResult<Tab> result) {
                    // A null or empty list adds nothing. Tabs are appended, so each successful
                    // response makes the list longer.
                    if (result != null && result.getList() != null && !result.getList().isEmpty()) {
                        List<Tab> data = result.getList();
                        tabs.addAll(data);
                        for (final Tab tab : data) {
                            if (tab.type == 0) {
                                // One recent-games request goes out for each type 0 tab. Because
                                // tab is final, each callback removes its own tab.
                                loadRecentGames(new ServiceResultCallback<PageResult<Game>>() {
                                    @Override
                                    public void onSuccess(PageResult<Game> result) {
                                        // Only a non-null result with an empty list removes the
                                        // tab. A null result, a null list or an error keeps it.
                                        if (result != null && result.getList() != null && result.getList().size() <= 0) {
                                            tabs.remove(tab);
                                        }
                                    }

                                    @Override
                                    public void onError(int code, String message) {

                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    // A failed tab request leaves tabs unchanged and only logs the code and
                    // message joined by a space.
                    LogFacade.warnObject((Object) (code + " " + message));
                }
            });
    }

    private void loadRecentGames(final ServiceResultCallback<PageResult<Game>> callback) {
        // Requests the first page with a page size of 10; the caller checks only whether the
        // result is empty.
        HttpClient.create().setHost(ChannelHost.CORE).setApiPath("/client/1/game.user.recentGameList")
            .setPaging(1, 10)
            .executePage(new DataResultCallback<PageResult<Game>>() {
                @Override
                public void onSuccess(PageResult<Game> result) {
                    callback.onSuccess(result);
                }

                @Override
                public void onFailure(String code, String message) {
                    // The server's code and message are not passed on; the callback gets a fixed
                    // code of 0 instead.
                    callback.onError(0, "");
                }
            });
    }
}
