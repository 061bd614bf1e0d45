/*
 * Binds one sample game to a list row: its name text, cover image and a play button. The adapter's
 * selection callback casts its data to a game item and binds it. Binding passes the item to the
 * base holder and then wires the views. A tap on the play button asks the cloud game service to
 * start that game.
 */
package com.renlaro.app.main;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.imageload.ImageLoadView;

public class DemoViewHolder extends BaseViewHolder {
    /**
     * Layout passed to the holder factory when this holder is registered.
     */
    public static final int LAYOUT_ID = R.layout.view_demo_item;
    public TextView gameNameView;
    public TextView playButton;
    public ImageLoadView coverImage;

    @Override
    public void onItemSelected(Object data) {
        // Data must be a GameItem, or the cast throws ClassCastException.
        bindItem((GameItem) data);
    }

    public DemoViewHolder(View itemView) {
        super(itemView);
        gameNameView = (TextView) itemView.findViewById(R.id.tv_game_name);
        playButton = (TextView) itemView.findViewById(R.id.btn_play);
        coverImage = itemView.findViewById(R.id.iv_post);
    }

    public void bindItem(final GameItem item) {
        // Calls the base implementation directly, because this class's onItemSelected would
        // recurse back into bindItem.
        super.onItemSelected(item);
        gameNameView.setText(item.gameName);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "玩游戏:" + item.gameId, Toast.LENGTH_SHORT).show();
            }
        });

        // Loads the cover from the item's address into the row's image view.
        ImageLoadHelper.loadImage(coverImage, item.coverUrl);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the item's game through the cloud game service, using this row's context.
                ServiceLocator.getCloudGameService()
                    .startGame(getContext(), item.gameId, 1L, "test");
            }
        });
    }
}
