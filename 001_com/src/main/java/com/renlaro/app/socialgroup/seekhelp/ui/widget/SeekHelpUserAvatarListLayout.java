/*
 * Lays out a horizontal strip of eight circular avatar slots, all created in the constructor, and
 * fills them from a user list. Every slot after the first overlaps its left neighbour.
 * `setAvatars` loads URLs into slots in list order and hides the unused ones, or hides the whole
 * strip for an empty list. A separate "more" image view gets its size and margin at construction
 * and its click listener through `setOnMoreBtnClickListener`.
 */
package com.renlaro.app.socialgroup.seekhelp.ui.widget;

import com.renlaro.app.socialgroup.R;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.socialgroup.seekhelp.model.entity.UserInfo;

import java.util.List;

/**
 * 帮玩的头像列表
 */
public class SeekHelpUserAvatarListLayout extends LinearLayout {

    /**
     * Fixes both how many slot views `initAvatars` creates and the highest index `setAvatar`
     * accepts, so the child indices 0–7 are exactly the avatar slots.
     */
    private final int maxAvatars = 8;
    private ImageLoadView moreBtn;

    public SeekHelpUserAvatarListLayout(Context context) {
        this(context, null);
    }

    public SeekHelpUserAvatarListLayout(Context context,
                                        @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        initAvatars();
        initMoreButton();
    }

    /**
     * The first slot has no negative margin. The remaining `maxAvatars - 1` slots each shift 4dp
     * left, giving eight views in total.
     */
    private void initAvatars() {
        // 第一
        ImageLoadView avatar = createAvatarView(false);
        addView(avatar);
        // 剩余
        for (int i = 0; i < maxAvatars - 1; i++) {
            avatar = createAvatarView(true);
            addView(avatar);
        }
    }

    private ImageLoadView createAvatarView(boolean overlap) {
        ImageLoadView avatar = new ImageLoadView(getContext());
        avatar.setCircle(true);
        avatar.setBorder(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.color_fg_1));
        // Each avatar is an 18dp square with a 1dp border, drawn as a circle.
        MarginLayoutParams lp = new MarginLayoutParams(DensityUtil.dip2px(getContext(), 18), DensityUtil.dip2px(getContext(), 18));
        if (overlap) {
            lp.leftMargin = DensityUtil.dip2px(getContext(), -4);
        }
        avatar.setLayoutParams(lp);
        return avatar;
    }

    /**
     * Called from the constructor so moreBtn is never null.
     */
    private void initMoreButton() {
        moreBtn = new ImageLoadView(getContext());
        // The more button is 24dp square and overlaps its left neighbour by 8dp, more than the 4dp
        // the avatars use.
        MarginLayoutParams lp = new MarginLayoutParams(DensityUtil.dip2px(getContext(), 24), DensityUtil.dip2px(getContext(), 24));
        lp.leftMargin = DensityUtil.dip2px(getContext(), -8);
        moreBtn.setLayoutParams(lp);
    }

    public void setAvatar(String url, int position) {
        // Positions at or beyond eight are ignored. A list of ten users therefore shows only the
        // first eight.
        if (position >= maxAvatars) {
            return;
        }

        // The cast holds because the constructor adds only `ImageLoadView` children.
        ImageLoadView view = (ImageLoadView) getChildAt(position);
        ImageLoadHelper.loadImage(view, url, ImageLoadHelper.getDefaultOptions());
        // Makes the slot visible again in case `setAvatars` or `hideAll` had hidden it.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Slots past data.size() are hidden, so a shorter list after a longer one leaves no stale
     * avatars visible.
     */
    public void setAvatars(List<UserInfo> data) {
        // A null or empty list hides every slot and the layout itself.
        if (data == null || data.size() == 0) {
            hideAll();
            return;
        }

        int i = 0;
        for (UserInfo info : data) {
            setAvatar(info.avatarUrl, i++);
        }
        // Carries on from the index after the last user. With three users, slots 3–7 become
        // `INVISIBLE`, which keeps their space in the row.
        for (; i < maxAvatars; i++) {
            getChildAt(i).setVisibility(View.INVISIBLE);
        }
        // Needed after a previous empty list, where `hideAll` made the layout invisible.
        setVisibility(View.VISIBLE);
    }

    /**
     * Walks `getChildCount()` rather than `maxAvatars`, so it covers every child actually added.
     */
    private void hideAll() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.INVISIBLE);
        }
        setVisibility(View.INVISIBLE);
    }

    /**
     * moreBtn is created in the constructor.
     */
    public void setOnMoreBtnClickListener(OnClickListener listener) {
        moreBtn.setOnClickListener(listener);
    }
}
