/*
 * Binds a Game to a bottom bar with two buttons that act on RoomManager: one creates a room for
 * that game, and the other quick-joins from the list by the game's id. setData is the entry point
 * and casts the model to Game before binding.
 */
package com.renlaro.app.room.fragment.roomconfig.viewholder;

import com.renlaro.app.room.R;
import android.view.View;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.model.game.Game;
import com.renlaro.app.room.RoomManager;

public class RoomListBottomBarViewHolder extends BaseViewHolder {

    public static final int LAYOUT_ID = R.layout.vh_room_list_bottom_bar;

    TextView createRoomButton, joinRoomButton;

    public RoomListBottomBarViewHolder(View view) {
        super(view);

        createRoomButton = (TextView) view.findViewById(R.id.btn_create_room);
        joinRoomButton = (TextView) view.findViewById(R.id.btn_join_room);
    }

    @Override
    public void setData(Object model) {
        bindGame((Game) model);
    }

    /**
     * Listeners are set again on every bind, so a recycled holder acts on its latest game. A null
     * game leaves both buttons doing nothing.
     */
    public void bindGame(final Game game) {
        super.setData(game);

        createRoomButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                if(game != null){
                    RoomManager.getInstance().createRoomForGame(game, null);
                }
            }
        });

        joinRoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(game != null){
                    RoomManager.getInstance().quickJoinFromList((int) game.gameId);
                }
            }
        });
    }
}
