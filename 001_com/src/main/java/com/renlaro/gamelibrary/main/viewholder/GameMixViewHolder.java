/*
 * Shows a mix's title row: the mix name, and a more link that opens the category list for this mix
 * and logs a btn_click event.
 */
package com.renlaro.gamelibrary.main.viewholder;

import com.renlaro.app.libraries.channel.R;
import android.view.View;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.ItemViewHolder;

import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.PageRouterMapping;
import com.renlaro.app.stat.StatBuilder;
import com.renlaro.gamelibrary.main.pojo.GameTypeDetail;

public class GameMixViewHolder extends ItemViewHolder {

    public static final int LAYOUT = R.layout.game_library_vh_mix_title;

    private TextView nameView;

    private TextView moreView;

    public GameMixViewHolder(View itemView) {
        super(itemView);

        nameView = (TextView) itemView.findViewById(R.id.tv_mix_name);
        moreView = (TextView) itemView.findViewById(R.id.tv_mix_more);
    }

    @Override
    public void setData(Object data) {
        // Unchecked cast, so the adapter must hand this holder only GameTypeDetail items.
        bind((GameTypeDetail) data);
    }

    public void bind(final GameTypeDetail detail) {
        super.setData(detail);

        nameView.setText(detail.mixName);

        // Each bind replaces the listener, so a recycled view always opens the mix it was last
        // bound to.
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target page gets type "mix" and this mix's mixId.
                Navigation.jumpTo(PageRouterMapping.GAME_CATEGORY_LIST, new BundleBuilder()
                    .put("type", "mix")
                    .put("mixId", detail.mixId)
                    .create());
                StatBuilder.make("btn_click")
                    .put("element", "more")
                    .commit();
            }
        });
    }
}
