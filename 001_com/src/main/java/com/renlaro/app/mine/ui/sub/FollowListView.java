/*
 * Fixes the channel view's result type to a list of typed follow-info items for the follow list
 * screen.
 */
package com.renlaro.app.mine.ui.sub;

import cn.gardero.hradapter.model.TypedItem;

import com.renlaro.app.libraries.channel.ChannelView;
import com.renlaro.app.mine.model.entity.UserFollowInfo;

import java.util.List;

public interface FollowListView extends ChannelView<List<TypedItem<UserFollowInfo.FollowInfo>>> {
}
