/*
 * Renders one help-request row as a card and turns clicks and on-screen appearances into
 * navigation and log events. `bindSeekHelpInfo` stores the item, then fills the cover, author,
 * content, background and status label from `info.msg.status`, `hasVideo` and `isMe()`. `onClick`
 * and `onBecomeVisible` both read the item back through `getData()`, so binding has to happen
 * first. Both also derive the same "condition" value for the log.
 */
package com.renlaro.app.socialgroup.seekhelp.ui.fragment.viewholder;

import com.renlaro.app.socialgroup.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaro.app.businessbase.appstat.BizLogItemViewHolder;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.socialgroup.seekhelp.model.entity.SeekHelpInfo;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.messageinfo.GameHelpMessage;
import com.renlaro.messageapi.messageinfo.MultiContentImage;

/**
 * `setData` from the adapter is routed through `bindSeekHelpInfo`, so the item stored in the base
 * class and the drawn views always come from the same object.
 */
public class SmallSeekHelpItemHolder extends BizLogItemViewHolder implements View.OnClickListener {

    private final ImageView coverImage;
    private final TextView contentText;
    private final ImageView authorAvatar;
    private final TextView authorName;
    private final TextView statusText;

    @Override
    public void setData(Object data) {
        bindSeekHelpInfo((SeekHelpInfo) data);
    }

    public SmallSeekHelpItemHolder(View view) {
        super(view);

        coverImage = view.findViewById(R.id.iv_cover);
        contentText = view.findViewById(R.id.tv_content);
        authorAvatar = view.findViewById(R.id.iv_author);
        authorName = view.findViewById(R.id.tv_author);
        statusText = view.findViewById(R.id.tv_status);
        view.setOnClickListener(this);
    }

    public void bindSeekHelpInfo(SeekHelpInfo info) {
        // Stored before the null checks so getData() in onClick and onBecomeVisible sees the current
        // item, even when nothing below is drawn.
        super.setData(info);
        // With no item or no message, the method returns without touching any view, so the widgets
        // keep whatever an earlier binding drew.
        if (info == null || info.msg == null) {
            return;
        }
        // 处理封面图
        if (info.msg.urls != null && !info.msg.urls.isEmpty()) {
            MultiContentImage img = info.msg.urls.get(0);
            if (img == null) {
                ImageLoadHelper.loadImage(coverImage, null);
                coverImage.setVisibility(View.GONE);
            } else {
                ImageLoadHelper.loadImage(coverImage, img.path);
                coverImage.setVisibility(View.VISIBLE);
            }
        } else {
            ImageLoadHelper.loadImage(coverImage, null);
            coverImage.setVisibility(View.GONE);
        }

        // When `info.user` is null, the avatar and name are not rewritten.
        if (info.user != null) {
            ImageLoadHelper.loadImage(authorAvatar, info.user.avatar);
            authorName.setText(info.user.name);
        }

        contentText.setText(info.msg.content);

        // Rows whose `isMe()` is true get their own background drawable.
        itemView.setBackgroundResource(info.isMe() ? R.drawable.sg_small_seek_help_me_bg : R.drawable.sg_small_seek_help_bg);
        // Re-enabled on every bind because the status-2, no-video branch disables `itemView`.
        // Without this reset, a recycled row would stay disabled after being bound to a different
        // item.
        itemView.setEnabled(true);
        // Statuses 0 and 1 share one look, and status 2 splits on `hasVideo`. Any other value
        // leaves the label as it was.
        switch (info.msg.status) {
            case 0:
            case 1:
                statusText.setText(info.isMe() ? "查看" : "去帮助TA >");
                statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                statusText.setTextColor(getContext().getColor(R.color.color_main_blue));
                break;
            case 2:
                if (info.msg.hasVideo) {
                    statusText.setText("查看帮玩视频");
                    statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cg_help_icon_arrow_video, 0);
                    statusText.setTextColor(getContext().getResources().getColor(R.color.color_main_blue));
                } else {
                    statusText.setText("已解决");
                    statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    statusText.setTextColor(getContext().getColor(R.color.color_accent_alpha_3));
                    // Only this case disables the row.
                    itemView.setEnabled(false);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        SeekHelpInfo info = (SeekHelpInfo) getData();
        if (info == null || info.msg == null) {
            return;
        }

        // Click routing uses the same cases as the label. For status 0/1, the user's own item
        // opens the game by `msg.gameId`; anyone else's opens the message list with `help_id` and
        // the poster's id as `targetId`. Status 2 navigates only when there is a video; without
        // one the click does nothing here.
        switch (info.msg.status) {
            case 0:
            case 1:
                if (info.isMe()) {
                    ServiceLocator.getMediaService().openGame(info.msg.gameId);
                } else {
                    PageType.imMessageListPage.jumpWithParams(new BundleBuilder()
                            .putLong("help_id", info.msg.id)
                            .putString("targetId", String.valueOf(info.getUserId()))
                            .getBundle());
                }
                break;
            case 2:
                if (info.msg.hasVideo) {
                    PageType.helpVideoDetailPage.jumpWithParams(new BundleBuilder()
                            .putLong("help_id", info.msg.id)
                            .getBundle());
                }
                break;
        }

        // `isMe()` wins over status, so your own item logs "me" even at status 2. For example,
        // someone else's status-2 item without video logs "novideo", and a status outside 0–2 logs
        // a null condition.
        String condition = null;
        if (info.isMe()) {
            condition = "me";
        } else if (info.msg.status == 0 ||
                info.msg.status == 1) {
            condition = "ing";
        } else if (info.msg.status == 2) {
            condition = info.msg.hasVideo ? "video" : "novideo";
        }

        // Logged after the navigation call, and for every status, including the no-op cases.
        BizLogBuilder.map("ingame_help_click")
                .putValue("game_id", info.msg.gameId)
                .putValue("k1", info.msg.id)
                .putValue("condition", condition)
                .putValue("type", "new")
                .commitAsync();
    }

    @Override
    protected void onBecomeVisible() {
        super.onBecomeVisible();

        SeekHelpInfo info = (SeekHelpInfo) getData();
        if (info == null || info.msg == null) {
            return;
        }

        // Same condition rules as in `onClick`, so click and show events for one item carry the
        // same condition value.
        String condition = null;
        if (info.isMe()) {
            condition = "me";
        } else if (info.msg.status == 0 ||
                info.msg.status == 1) {
            condition = "ing";
        } else if (info.msg.status == 2) {
            condition = info.msg.hasVideo ? "video" : "novideo";
        }

        BizLogBuilder.map("ingame_help_show")
                .putValue("game_id", info.msg.gameId)
                .putValue("k1", info.msg.id)
                .putValue("condition", condition)
                .putValue("type", "new")
                .commitAsync();
    }
}
