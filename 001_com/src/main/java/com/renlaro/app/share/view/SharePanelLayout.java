/*
 * Vertical share panel listing share groups, with each group rendered by ShareRowViewHolder as a
 * titled horizontal row. The constructor inflates the layout, configures the list and divider, and
 * registers the row holder under its view type. It then sets an adapter over an empty list and
 * immediately loads the given groups into it.
 */
package com.renlaro.app.share.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.gardero.hradapter.model.TypedItem;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ShareGroupList;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.uikit.recyclerview.ColorDividerDrawable;
import com.renlaro.app.libraries.uikit.recyclerview.DividerItemDecoration;
import com.renlaro.app.share.R;
import com.renlaro.app.share.viewholder.ShareRowViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SharePanelLayout extends FrameLayout {

    RecyclerView recyclerView;
    List<TypedItem> items;
    private final ReplyAdapter<TypedItem> adapter;

    public SharePanelLayout(Context context, ShareGroupList shareGroups) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.share_layout, this, true);

        recyclerView = getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // No item animator, so data changes appear without animation.
        recyclerView.setItemAnimator(null);
        // The divider is the screen width minus 36 dp wide and 1 px tall. For example, a 1080 px
        // screen at density 3 loses 108 px, leaving 972 px.
        final ColorDividerDrawable dividerDrawable = new ColorDividerDrawable(getContext().getResources().getColor(R.color.color_divider),
            DensityUtil.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 36.0F), 1);
        dividerDrawable.setBounds(0, 0, 0, 1);
        recyclerView.addItemDecoration(new DividerItemDecoration(dividerDrawable, false, false));

        // Maps each position to the item's own type. Only ShareRowViewHolder's view type is
        // registered here, so every item must report it.
        MultiTypeHolderFactory<TypedItem> factory = new MultiTypeHolderFactory<>(new MultiTypeHolderFactory.PositionConverter<TypedItem>() {
            @Override
            public int convert(List<TypedItem> items, int position) {
                return items.get(position).getItemType();
            }
        });
        factory.register(ShareRowViewHolder.viewType, ShareRowViewHolder.layoutRes, ShareRowViewHolder.class);

        // Starts empty; loadItems replaces the data right after.
        adapter = new ReplyAdapter<>(getContext(),
            new ArrayList<TypedItem>(),
            factory);
        recyclerView.setAdapter(adapter);
        loadItems(shareGroups);
    }

    private void loadItems(ShareGroupList shareGroups) {
        // A fresh list on each load, so repeated loads replace rather than append.
        items = new ArrayList<>();
        // Groups are wrapped with TypedItem.wrapList; an empty group list gives an empty panel.
        items.addAll(TypedItem.wrapList(shareGroups.getGroups()));

        adapter.setData((Collection) items);
    }

    private RecyclerView getRecyclerView() {
        // Only valid after the layout is inflated in the constructor.
        return findViewById(R.id.recycler_view);
    }

}
