/*
 * Binds a HelpVideoInfo into a small list item with a cover, text and author, and opens the video
 * detail page on tap. The holder is its own click listener, registered once in the constructor,
 * and it reads the current item through getData when tapped, so a rebind needs no new listener.
 * Taps and the item becoming visible both log events tagged "chosen". Their condition is "me" when
 * the author is the signed-in account and "video" otherwise.
 */
package com.renlaro.app.socialgroup.seekhelp.ui.fragment.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaro.app.businessbase.appstat.BizLogItemViewHolder;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.socialgroup.R;
import com.renlaro.app.socialgroup.seekhelp.model.entity.HelpVideoInfo;
import com.renlaro.app.stat.BizLogBuilder;

public class SmallHelpVideoItemHolder extends BizLogItemViewHolder implements View.OnClickListener  {
    private final ImageView coverImage;
    private final TextView contentText;
    private final ImageView authorAvatar;
    private final TextView authorName;

    public SmallHelpVideoItemHolder(View itemView) {
        super(itemView);

        coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);
        contentText = (TextView) itemView.findViewById(R.id.tv_content);
        authorAvatar = (ImageView) itemView.findViewById(R.id.iv_author);
        authorName = (TextView) itemView.findViewById(R.id.tv_author);

        itemView.setOnClickListener(this);
    }

    @Override
    public void setData(Object obj) {
        HelpVideoInfo info = (HelpVideoInfo) obj;
        bindHelpVideoInfo(info);
    }

    /**
     * super.setData runs before the null check, so a null item is still recorded, and later clicks
     * and visibility logs see null and skip their work.
     */
    public void bindHelpVideoInfo(final HelpVideoInfo info) {
        super.setData(info);

        if (info == null) {
            return;
        }

        ImageLoadHelper.loadImage(coverImage, info.videoPostUrl);

        if (info.helpUser != null) {
            ImageLoadHelper.loadImage(authorAvatar, info.helpUser.avatarUrl);
            authorName.setText(info.helpUser.nickname);
        }

        contentText.setText(info.content);
    }

    @Override
    public void onClick(View v) {
        // Navigation needs only info, but the log also needs helpUser to compute the condition, so
        // an item without an author opens the page but logs nothing.
        HelpVideoInfo info = (HelpVideoInfo) getData();
        if (info != null) {
            PageType.helpVideoDetailPage.jumpWithParams(new BundleBuilder().putLong("select_id", info.id).getBundle());
        }

        if (info != null && info.helpUser != null) {
            // Uses the same condition rule as the exposure log below, so a click and a show for
            // one item carry matching tags.
            String condition = info.helpUser.userId == ServiceLocator.getAccountService().getUid() ? "me" : "video";

            BizLogBuilder
                .map("ingame_help_click")
                .putValue("game_id", info.gameId)
                .putValue("k1", info.id)
                .putValue("condition", condition)
                .putValue("type", "chosen")
                .commitAsync();
        }
    }

    @Override
    protected void onBecomeVisible() {
        super.onBecomeVisible();

        HelpVideoInfo info = (HelpVideoInfo) getData();
        if (info != null && info.helpUser != null) {
            String condition = info.helpUser.userId == ServiceLocator.getAccountService().getUid() ? "me" : "video";

            BizLogBuilder
                .map("ingame_help_show")
                .putValue("game_id", info.gameId)
                .putValue("k1", info.id)
                .putValue("condition", condition)
                .putValue("type", "chosen")
                .commitAsync();
        }
    }
}
