/*
 * Shows a small game card with an icon and title, styled as selected or unselected. Selection
 * lives outside the holder in an enum singleton map, so it survives view recycling. Each bind
 * reads that map and applies the matching border, text color and alpha.
 */
package com.renlaro.app.index.ui.viewholder;

import com.renlaro.app.libraries.channel.R;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.renlaro.app.businessbase.appstat.BizLogItemViewHolder;
import com.renlaro.app.index.model.entity.IndexItem;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.imageload.ImageLoader;

import java.util.HashMap;

public class MiniCardViewHolder extends BizLogItemViewHolder<IndexItem> {

    public static final int LAYOUT_RES = R.layout.cg_index_minicard_item;

    /**
     * Enum singleton holding one selection map for the whole process.
     */
    public static enum SelectState {

        INSTANCE;

        /**
         * Keyed by the item's hashCode, so items with the same hash share one state; unknown items
         * read as unselected.
         */
        private HashMap<Integer, Boolean> mStateMap = new HashMap<>();

        public boolean getState(IndexItem item) {
            if (mStateMap.containsKey(item.hashCode())) {
                return mStateMap.get(item.hashCode());
            } else {
                return false;
            }
        }

        public void setState(IndexItem item, boolean isSelected) {
            // Changes only the map; the views update on the next bind or through an explicit
            // showSelected or showUnselected call.
            mStateMap.put(item.hashCode(), isSelected);
        }
    }

    private ImageLoadView gameIcon;
    private TextView gameTitle;

    @Override
    public void setData(IndexItem obj) {
        bindItem(obj);
    }

    public MiniCardViewHolder(View itemView) {
        super(itemView);
        gameIcon = itemView.findViewById(R.id.gameicon);
        gameTitle = itemView.findViewById(R.id.gametitle);
        updateIconSize();
    }

    private void updateIconSize() {
        // Example: a 1080 px screen gives an icon height of 162 and a width of (int) 121.5 = 121;
        // the title gets the same width as the icon.
        gameIcon.getLayoutParams().height = (int) (DensityUtil.getScreenWidth() * 0.15f);
        gameIcon.getLayoutParams().width = (int) (gameIcon.getLayoutParams().height * 0.75f);

        gameTitle.getLayoutParams().width = (int) (gameIcon.getLayoutParams().height * 0.75f);
    }

    public void bindItem(IndexItem item) {
        super.setData(item);

        ImageLoadHelper.loadImage(gameIcon, item.thumbUrl, new ImageLoader.ImageOptions().circle(true)
            .placeholder(new ColorDrawable(getContext().getResources().getColor(R.color.color_fg_1)))
            .error(R.color.image_load_placeholder_color));
        gameTitle.setText(item.gameTitle);

        if (SelectState.INSTANCE.getState(item)) {
            showSelected();
        } else {
            showUnselected();
        }
    }

    public void showUnselected() {
        // A transparent border of the same 2 dp width keeps the icon's size unchanged between the
        // two states.
        gameIcon.setBorder(DensityUtil.dpToPx(getContext(), 2), getContext().getColor(R.color.transparent));
        gameIcon.postInvalidate();

        gameTitle.setTextColor(getContext().getColor(R.color.color_accent_alpha_3));
        // Dims to 0.6 over 240 ms; showSelected animates back to 1.
        gameIcon.animate().alpha(0.6f).setDuration(240).start();
    }

    public void showSelected() {

        gameIcon.setBorder(DensityUtil.dpToPx(getContext(), 2), getContext().getColor(R.color.color_main_blue));
        gameIcon.postInvalidate();

        gameTitle.setTextColor(getContext().getColor(R.color.color_main_blue));
        gameIcon.animate().alpha(1).setDuration(240).start();
    }
}
