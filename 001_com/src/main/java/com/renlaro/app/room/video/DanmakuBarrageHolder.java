/*
 * Holds one danmaku item view and, each time it is bound, writes the bound Barrage's content into
 * its stroked text view.
 */
package com.renlaro.app.room.video;

import com.renlaro.app.room.R;
import android.view.View;

import com.jalvevia.videoplayer.api.base.DanmakuScreen;
import com.renlaro.app.libraries.uikit.StrokeTextView;
import com.renlaro.app.model.live.Barrage;

public class DanmakuBarrageHolder extends DanmakuScreen.ItemHolder<Barrage> {

    /**
     * DanmakuBarrageAdapter falls back to this layout whenever it was built without a layout id of
     * its own.
     */
    public static final int layoutId = R.layout.layout_live_danmaku_item_hori;

    private final StrokeTextView contentView;

    public DanmakuBarrageHolder(int type, View itemView) {
        super(type, itemView);

        contentView = (StrokeTextView)itemView.findViewById(R.id.danmaku_tv);
    }

    @Override
    protected void onBind() {
        super.onBind();

        Barrage barrage = getData();
        // The data is read from getData() at bind time, so the text always follows the Barrage
        // currently bound to this holder.
        contentView.setText(barrage.getContent(false));
    }
}
