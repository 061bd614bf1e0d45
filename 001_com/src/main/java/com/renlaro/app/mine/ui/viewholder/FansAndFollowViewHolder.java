/*
 * Binds one row of the fans or follow list. setData fills the avatar, online marker, name, summary
 * and follow button from a FollowInfo, while onBindData only adds the row click that opens the
 * user's page with their userId. The follow button's callback writes the new follow status back
 * into the same FollowInfo, so a later rebind of that row shows the changed state.
 */
package com.renlaro.app.mine.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardero.accountsdk.base.util.BundleBuilder;
import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.businessbase.ui.FollowBtn;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.R;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.mine.model.entity.UserFollowInfo;

public class FansAndFollowViewHolder extends BaseViewHolder {

    public static final int LAYOUT_ID = R.layout.cg_mine_fans_follow_item;

    private ImageLoadView avatarView;
    private ImageView onlineView;
    private TextView usernameView;
    private TextView descView;
    private FollowBtn followBtn;

    public FansAndFollowViewHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.avatar_iv);
        onlineView = itemView.findViewById(R.id.online_iv);
        usernameView = itemView.findViewById(R.id.username_tv);
        descView = itemView.findViewById(R.id.desc_tv);
        followBtn = itemView.findViewById(R.id.follow_btn);
    }

    @Override
    public void onBindData(Object data, Object payload) {
        // The payload bind only adds the row click; the fields themselves are filled by setData.
        bindWithClick((UserFollowInfo.FollowInfo) data, payload);
    }

    @Override
    public void setData(Object data) {
        bindFollowInfo((UserFollowInfo.FollowInfo) data);
    }

    public void bindFollowInfo(UserFollowInfo.FollowInfo info) {
        // The base holder is given the item first, so it holds the current row's data before the
        // views are filled.
        super.setData(info);
        ImageLoadHelper.loadImage(avatarView, info.avatarUrl);
        // Offline users get GONE rather than INVISIBLE, so the marker takes no space in the row.
        onlineView.setVisibility(info.isOnline() ? View.VISIBLE : View.GONE);
        usernameView.setText(info.nickname);
        descView.setText(info.summary);
        followBtn.setEnableForState(true, true, true, true);
        followBtn.setFollowUserId(info.userId);
        followBtn.setFollowState(info.followStatus);
        // A successful follow or unfollow stores the returned status on the item itself; a failure
        // leaves the status as it was.
        followBtn.setCallback(new DataResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                info.followStatus = data;
            }
            @Override
            public void onFailure(String code, String message) {

            }
        });
    }

    public void bindWithClick(final UserFollowInfo.FollowInfo info, Object attachData) {
        super.onBindData(info, attachData);
        // The listener is set again on each bind, so a recycled row always opens the page of the
        // user it currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageType.userPage.jumpWithParams(new BundleBuilder()
                    .putLong("userId", info.userId)
                    .getBundle());
            }
        });
    }
}
