/*
 * Binds a HelpVideoInfo into a compact card with the video cover, its text and, when a helpUser is
 * present, the author's avatar and nickname. Tapping the card opens the help video detail page
 * with the video id as select_id. Both the tap and the card becoming visible log events whose
 * names depend on fromWorldChat, with gameId attached.
 */
package com.renlaro.app.socialgroup.seekhelp.ui.fragment.viewholder;

import android.view.View;
import android.widget.TextView;

import com.renlaro.app.businessbase.appstat.BizLogItemViewHolder;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.socialgroup.R;
import com.renlaro.app.socialgroup.seekhelp.model.entity.HelpVideoInfo;
import com.renlaro.app.stat.BizLogBuilder;

public class SeekHelpMiniCardViewHolder extends BizLogItemViewHolder {
    public static final int LAYOUT_ID = R.layout.vh_seekhelp_mini_card;

    private ImageLoadView gameScreenImage;
    private TextView titleText;
    private ImageLoadView authorAvatar;
    private TextView authorName;

    public SeekHelpMiniCardViewHolder(View itemView) {
        super(itemView);

        gameScreenImage = (ImageLoadView) itemView.findViewById(R.id.iv_game_screen);
        titleText = (TextView) itemView.findViewById(R.id.tv_title);
        authorAvatar = (ImageLoadView) itemView.findViewById(R.id.iv_user_avatar);
        authorName = (TextView) itemView.findViewById(R.id.tv_user_name);
    }

    /**
     * Set through the setters and read only in the click handler and onBecomeVisible; they default
     * to 0 and false.
     */
    private long gameId;
    private boolean fromWorldChat;

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public void setFromWorldChat(boolean fromWorldChat) {
        this.fromWorldChat = fromWorldChat;
    }

    @Override
    public void setData(Object obj) {
        HelpVideoInfo info = (HelpVideoInfo) obj;
        bindHelpVideoInfo(info);
    }

    /**
     * super.setData runs first so that getData returns this item; info is dereferenced directly
     * and must not be null.
     */
    public void bindHelpVideoInfo(final HelpVideoInfo info) {
        super.setData(info);

        ImageLoadHelper.loadImage(gameScreenImage, info.videoPostUrl);
        titleText.setText(info.content);
        if (info.helpUser != null) {
            ImageLoadHelper.loadImage(authorAvatar, info.helpUser.avatarUrl);
            authorName.setText(info.helpUser.nickname);
        }

        // A new listener is set on every bind so that it captures the current item's id.
        getItemView().setOnClickListener(
            (view) -> {
                PageType.helpVideoDetailPage.jumpWithParams(new BundleBuilder().putLong("select_id", info.id).getBundle());

                if (this.fromWorldChat) {
                    BizLogBuilder.map("worldchat_helplist_chosen_click").putValue("game_id", this.gameId).commitAsync();
                } else {
                    BizLogBuilder.map("association_helplist_chosen_click")
                        .putValue("game_id", this.gameId)
                        .putValue("status", "sq")
                        .commitAsync();
                }
            }
        );
    }

    /**
     * Logs exposure; the association variant adds status "sq", while the world-chat variant
     * carries only game_id.
     */
    @Override
    protected void onBecomeVisible() {
        super.onBecomeVisible();

        if (this.fromWorldChat) {
            BizLogBuilder.map("worldchat_helplist_chosen").putValue("game_id", this.gameId).commitAsync();
        } else {
            BizLogBuilder.map("association_helplist_chosen")
                .putValue("game_id", this.gameId)
                .putValue("status", "sq")
                .commitAsync();
        }
    }
}
