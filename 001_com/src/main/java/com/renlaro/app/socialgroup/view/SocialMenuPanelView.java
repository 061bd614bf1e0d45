package com.renlaro.app.socialgroup.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.socialgroup.model.pojo.SocialDetail;
import com.renlaro.app.socialgroup.model.pojo.SocialMenuItem;
import com.renlaro.app.socialgroup.viewholder.SimpleMenuViewHolder;

/**
 * The expanded menu of a social group's main channel: every menu item of the group in a grid. A
 * tapped item opens its url and collapses the panel through the bound listener.
 */
public class SocialMenuPanelView extends FrameLayout {

    private static final int SPAN_COUNT = 4;

    private final RecyclerView menuGrid;

    public SocialMenuPanelView(Context context) {
        this(context, null);
    }

    public SocialMenuPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        menuGrid = new RecyclerView(context);
        menuGrid.setLayoutManager(new GridLayoutManager(context, SPAN_COUNT));
        addView(menuGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void bind(SocialDetail detail, final View.OnClickListener collapseListener) {
        MultiTypeHolderFactory<SocialMenuItem> factory = new MultiTypeHolderFactory<>();
        factory.register(0, SimpleMenuViewHolder.LAYOUT_ID, SimpleMenuViewHolder.class,
            new ServiceResultCallback<SocialMenuItem>() {
                @Override
                public void onSuccess(SocialMenuItem item) {
                    Navigation.navigate(item.jumpUrl, (Bundle) null);
                    if (collapseListener != null) {
                        collapseListener.onClick(SocialMenuPanelView.this);
                    }
                }

                @Override
                public void onError(int code, String message) {
                }
            });
        menuGrid.setAdapter(new ReplyAdapter<>(getContext(), SocialMenuItem.createMenuItems(detail), factory));
    }
}
