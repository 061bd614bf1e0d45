/*
 * Builds a horizontal row of overlapping circular avatar images followed by a "more" icon, and
 * fills it from a list of user avatars. The constructor creates the more icon first and then
 * appends five avatar views and the icon, so child indexes 0 to 4 are avatars and index 5 is the
 * icon. setAvatars loads up to five URLs into those children by index, hides unused slots, and
 * shows the icon once the fifth avatar is filled; an empty or null list hides the whole row.
 */
package com.renlaro.app.index.ui.view;

import com.renlaro.app.libraries.channel.R;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renlaro.app.index.model.entity.CardItemNewInfo;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.imageload.ImageLoadView;

import java.util.List;

public class PlayUserAvatarListLayout extends LinearLayout {

    /**
     * Number of avatar slots; it fixes both how many avatar children are created and the highest
     * index setAvatar accepts.
     */
    private final int avatarCount = 5;
    private ImageLoadView moreView;

    public PlayUserAvatarListLayout(Context context) {
        this(context, null);
    }

    public PlayUserAvatarListLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // moreView has to exist before addAvatarViews runs, because it is appended there as the
        // last child.
        initMoreButton();
        addAvatarViews();
    }

    private void addAvatarViews() {
        // Only the first avatar keeps a zero margin; the following four and the icon get a -8dp
        // left margin, so each overlaps the one before it.
        addView(createAvatarView(false));
        for (int i = 0; i < avatarCount - 1; i++) {
            addView(createAvatarView(true));
        }
        addView(moreView);
    }

    private ImageLoadView createAvatarView(boolean overlap) {
        final ImageLoadView view = new ImageLoadView(getContext());
        view.setCircle(true);
        view.setBorder(DensityUtil.dpToPxInt(getContext(), 1), getResources().getColor(R.color.color_accent));
        view.setBackgroundResource(R.drawable.cg_default_avatar);

        final ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(DensityUtil.dpToPxInt(getContext(), 24), DensityUtil
            .dpToPxInt(getContext(), 24));
        if (overlap) {
            params.leftMargin = DensityUtil.dpToPxInt(getContext(), -8);
        }
        view.setLayoutParams(params);
        return view;
    }

    private void initMoreButton() {
        moreView = new ImageLoadView(getContext());
        final ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(DensityUtil.dpToPxInt(getContext(), 24), DensityUtil.dpToPxInt(getContext(), 24));
        params.leftMargin = DensityUtil.dpToPxInt(getContext(), -8);
        moreView.setLayoutParams(params);
        moreView.setImageResource(R.drawable.cg_home_more_icon);
    }

    /**
     * Indexes of 5 or more are ignored, so the icon at child 5 can never receive an avatar image
     * here.
     */
    public void setAvatar(String url, int index) {
        if (index >= avatarCount) {
            return;
        }
        final ImageLoadView view = (ImageLoadView) getChildAt(index);
        ImageLoadHelper.loadImage(view, url, ImageLoadHelper.getDefaultOptions());
        view.setVisibility(VISIBLE);
    }

    public void setAvatars(List<CardItemNewInfo.UserAvatar> avatars) {
        if (avatars == null || avatars.size() == 0) {
            hideAllAvatars();
            return;
        }

        int index = 0;
        for (CardItemNewInfo.UserAvatar info : avatars) {
            // index is incremented after the call, so after the fifth avatar it equals 5 and the
            // icon is shown. With 7 avatars, slots 0 to 4 load and the loop stops; with 3, slots 0
            // to 2 load and the next loop hides slots 3 and 4.
            setAvatar(info.avatarUrl, index++);
            if (index >= avatarCount) {
                moreView.setVisibility(VISIBLE);
                break;
            }
        }
        // INVISIBLE rather than GONE keeps the hidden slots' space, so the row width does not
        // change.
        for (; index < avatarCount; index++) {
            getChildAt(index).setVisibility(INVISIBLE);
        }
        setVisibility(VISIBLE);
    }

    private void hideAllAvatars() {
        // This also hides the icon, because it counts as a child.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(INVISIBLE);
        }
        setVisibility(INVISIBLE);
    }

    public void setOnMoreBtnClickListener(View.OnClickListener listener) {
        moreView.setOnClickListener(listener);
    }
}
