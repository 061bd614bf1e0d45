/*
 * Binds one Game to a grid cell, showing its name and its cover image with rounded corners. A tap
 * on the cell reports that Game to the ValueListener the adapter supplies.
 */
package com.renlaro.app.room.fragment.gameselect.viewholder;

import com.renlaro.app.room.R;
import android.view.View;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ValueListener;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.app.model.game.Game;

public class RoomGameSelectViewHolder extends BaseViewHolder {

    public static final int layoutRes = R.layout.vh_room_game_select;

    ImageLoadView iconView;
    TextView nameView;

    @Override
    public void setData(Object data) {
        // Any data that is not a Game makes this cast throw ClassCastException.
        bindGame((Game) data);
    }

    public RoomGameSelectViewHolder(View itemView) {
        super(itemView);

        iconView = (ImageLoadView) itemView.findViewById(R.id.game_icon);
        nameView = (TextView) itemView.findViewById(R.id.game_name);
    }

    public void bindGame(final Game game) {
        super.setData(game);
        // A null game returns before the views are touched, so they keep what the previous bind
        // set, including its click listener.
        if (game == null) {
            return;
        }
        nameView.setText(game.gameName);
        // The 8dp corner radius is converted to pixels for the current screen density.
        ImageLoadHelper.loadImage(iconView, game.coverUrl, new ImageLoader.ImageOptions().cornerRadius(DensityUtil.dip2px(getContext(), 8.0F)));

        if (getListener() instanceof ValueListener) {
            final ValueListener<Game> listener = (ValueListener) getListener();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onResult(game);
                }
            });
        }
    }

}
