/*
 * Opens the room game-select page with the given tab list and hands the Game it returns to the
 * callback. The tabs travel in a Bundle under "data", and the chosen game is read back from the
 * result Bundle under "game".
 */
package com.renlaro.app.room.fragment.roomconfig.viewholder.editor;

import android.os.Bundle;

import cn.belrador.genericframework.basic.IResultListener;

import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.model.game.Game;
import com.renlaro.app.room.fragment.gameselect.pojo.Tab;

import java.util.ArrayList;

public class GameSelectEditor implements ValueEditor<ArrayList<Tab>, Game> {

    @Override
    public void edit(ArrayList<Tab> tabList, final ResultCallback<Game> callback) {
        Bundle bundle = new BundleBuilder().putParcelableArrayList("data", tabList).getBundle();
        Navigation.dispatch(PageType.roomGameSelectPage.createAction().setResultListener(new IResultListener() {
            @Override
            public void onResult(Bundle bundle) {
                // The callback receives whatever BundleUtils yields for "game", with no null check
                // here.
                Game game = (Game) BundleUtils.getParcelable(bundle, "game");
                callback.accept(game);
            }
        }).setParams(bundle));
    }
}
