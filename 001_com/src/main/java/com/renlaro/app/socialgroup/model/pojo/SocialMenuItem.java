/*
 * Builds the ordered menu for a social group detail: an optional channel entry, fixed room and
 * details entries backed by local drawables, then one entry per extension panel backed by a remote
 * icon URL.
 */
package com.renlaro.app.socialgroup.model.pojo;

import com.renlaro.app.socialgroup.R;

import java.util.ArrayList;
import java.util.List;

public class SocialMenuItem {

    public String iconUrl;

    public int iconRes;

    public String title;

    public String jumpUrl;

    public SocialMenuItem(String iconUrl, int iconRes, String title, String jumpUrl) {
        this.iconUrl = iconUrl;
        this.iconRes = iconRes;
        this.title = title;
        this.jumpUrl = jumpUrl;
    }

    /**
     * Both detail lists are read without null checks, so detail, socialChannelInfo and
     * extPanelInfo must be non-null. An empty channel list drops the channel entry.
     */
    public static List<SocialMenuItem> createMenuItems(SocialDetail detail) {

        List<SocialMenuItem> items = new ArrayList<>();

        if (detail.socialChannelInfo.size() > 0) {
            items.add(new SocialMenuItem("",
                R.drawable.cg_community_icon_channel,
                "频道", detail.buildChannelListUrl()));
        }

        items.add(new SocialMenuItem("", R.drawable.cg_community_icon_room, "房间", detail.buildRoomListUrl()));
        items.add(new SocialMenuItem("", R.drawable.cg_community_icon_details, "详情", detail.buildGameDetailsUrl()));

        if (detail.extPanelInfo.size() > 0) {
            for (ExtPanel p : detail.extPanelInfo) {
                // Panel entries carry 0 in iconRes and rely on iconUrl for their icon.
                items.add(new SocialMenuItem(p.iconUrl, 0, p.title, p.jumpUrl));
            }
        }

        return items;
    }
}
