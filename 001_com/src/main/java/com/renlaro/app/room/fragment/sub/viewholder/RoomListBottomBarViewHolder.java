/*
 * Shows a room list's bottom bar with create-room and join-room buttons for one Game.
 * onItemSelected casts its item to Game and hands it to bind. bind forwards the item to the base
 * class and installs click listeners that call the RoomManager singleton with that game.
 */
package com.renlaro.app.room.fragment.sub.viewholder;

import android.view.View;
import android.widget.TextView;

import com.renlaro.app.model.game.Game;
import com.renlaro.app.room.R;
import com.renlaro.app.room.RoomManager;

public class RoomListBottomBarViewHolder extends cn.gardero.hradapter.viewholder.BaseViewHolder {

    public static final int LAYOUT_ID = R.layout.vh_room_list_bottom_bar;

    TextView btnCreateRoom;
    TextView btnJoinRoom;

    @Override
    public void onItemSelected(Object o) {
        // Any item that is not a Game throws ClassCastException here, while null passes through to
        // bind.
        bind((Game) o);
    }

    public RoomListBottomBarViewHolder(View itemView) {
        super(itemView);

        btnCreateRoom = itemView.findViewById(R.id.btn_create_room);
        btnJoinRoom = itemView.findViewById(R.id.btn_join_room);
    }

    public void bind(Game game) {
        // This calls super rather than this.onItemSelected, which would loop straight back into
        // bind.
        super.onItemSelected(game);

        btnCreateRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener keeps the game given to bind, and rebinding replaces both
                // listeners. With a null game, the buttons do nothing.
                if (game != null) {
                    RoomManager.getInstance().createRoom(game, null);
                }
            }
        });

        btnJoinRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (game != null) {
                    // A gameId outside int range does not survive this cast unchanged.
                    RoomManager.getInstance().joinRoom((int) game.gameId);
                }
            }
        });

    }
}
