/*
 * Binds one GameDetail to a card view: the cover loads from videoCoverUrl, name and summary fill
 * two text views, and the first card gets side padding. A click opens the social group page when
 * socialGroupId is positive, otherwise the game detail page, and logs block_click with the gameId
 * either way.
 */
package com.renlaro.gamelibrary.main.viewholder;

import com.renlaro.app.libraries.channel.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.ItemViewHolder;

import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.PageRouterMapping;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.stat.StatBuilder;
import com.renlaro.gamelibrary.main.pojo.GameDetail;

public class GameDetailViewHolder extends ItemViewHolder {

    public static final int LAYOUT = R.layout.game_library_vh_game_detail;

    public static final int LAYOUT_BIG = R.layout.game_library_vh_game_detail_big;

    private ImageLoadView coverView;

    private TextView nameView;

    private TextView descView;

    private int paddingPx;

    public GameDetailViewHolder(View itemView) {
        super(itemView);

        coverView = (ImageLoadView) itemView.findViewById(R.id.iv_game_cover);
        nameView = (TextView) itemView.findViewById(R.id.tv_game_name);
        descView = (TextView) itemView.findViewById(R.id.tv_game_desc);
        paddingPx = DensityUtil.dpToPx(4.0F);
    }

    @Override
    public void setData(Object data) {
        // Unchecked cast, so the adapter must hand this holder only GameDetail items.
        bind((GameDetail) data);
    }

    public void bind(final GameDetail detail) {
        super.setData(detail);
        ImageLoadHelper.loadImage(coverView, detail.videoCoverUrl);

        if (getItemPosition() == 0) {
            // With inLeft true the card gets 0 left and paddingPx (4dp) right; otherwise paddingPx
            // left and 0 right.
            itemView.setPadding(detail.inLeft ? 0 : paddingPx, 0, detail.inLeft ? paddingPx : 0, 0);
        }

        nameView.setText(detail.gameName);

        descView.setText(detail.summary);
        // INVISIBLE rather than GONE keeps the space the description takes in the layout when
        // there is no summary.
        descView.setVisibility(TextUtils.isEmpty(detail.summary) ? View.INVISIBLE : View.VISIBLE);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A socialGroupId of 0 or below falls through to the game detail page keyed by
                // gameId.
                if (detail.socialGroupId > 0) {
                    Navigation.jumpTo(PageRouterMapping.SOCIAL_GROUP, new BundleBuilder()
                        .put("socialGroupId", detail.socialGroupId)
                        .create());
                } else {
                    Navigation.jumpTo(PageRouterMapping.GAME_DETAIL, new BundleBuilder()
                        .put("gameId", detail.gameId)
                        .create());
                }
                StatBuilder.make("block_click")
                    .put("element", "card")
                    .put("game_id", detail.gameId)
                    .commit();
            }
        });
    }

}
