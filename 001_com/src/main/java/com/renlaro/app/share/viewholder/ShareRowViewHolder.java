/*
 * Renders one share group as a title above a horizontally scrolling list of its channels. The
 * constructor adds the spacing decoration once. bindRow, reached through onItemSelected, sets the
 * title and builds a fresh layout manager, holder factory and adapter for the group. It then wraps
 * each channel with ShareItemViewHolder's view type so the factory resolves every cell to that
 * holder.
 */
package com.renlaro.app.share.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.gardero.hradapter.model.TypedItem;
import cn.gardero.hradapter.viewholder.BaseViewHolder;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ShareChannel;
import com.renlaro.app.libraries.channel.ShareGroup;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.uikit.recyclerview.HorizontalRecyclerView;
import com.renlaro.app.libraries.uikit.recyclerview.SpacingItemDecoration;
import com.renlaro.app.share.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ShareRowViewHolder extends BaseViewHolder {

    /**
     * Matches the type SharePanelLayout registers this holder under.
     */
    public static final int viewType = 0;
    public static final int layoutRes = R.layout.share_vh_row;

    private TextView titleView;
    private HorizontalRecyclerView itemList;

    @Override
    public void onItemSelected(Object data) {
        bindRow((ShareGroup) data);
    }

    public ShareRowViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.text);
        itemList = itemView.findViewById(R.id.recycler_view);
        // Added in the constructor rather than in bindRow, so rebinding a recycled row does not
        // stack spacing. 3 dp is 9 px at density 3.
        itemList.addItemDecoration(new SpacingItemDecoration(DensityUtil.dp2px(getContext(), 3.0F), LinearLayoutManager.HORIZONTAL));
    }

    public void bindRow(final ShareGroup group) {
        // The base class receives the group before the null check.
        super.onItemSelected(group);
        if (group == null) {
            return;
        }
        if (TextUtils.isEmpty(group.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(group.title);
        }

        // A new manager and adapter on each bind, so a recycled row drops the previous group's
        // adapter.
        itemList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        itemList.setItemAnimator(null);

        MultiTypeHolderFactory<TypedItem> factory = new MultiTypeHolderFactory<>(new MultiTypeHolderFactory.PositionConverter<TypedItem>() {
            @Override
            public int convert(List<TypedItem> items, int position) {
                return items.get(position).getItemType();
            }
        });
        factory.register(ShareItemViewHolder.viewType, ShareItemViewHolder.layoutRes, ShareItemViewHolder.class);

        ReplyAdapter<TypedItem> adapter = new ReplyAdapter<>(getContext(),
            new ArrayList<TypedItem>(),
            factory);
        itemList.setAdapter(adapter);

        // A null or empty item list leaves the new adapter empty, so the row shows only its title.
        if (group.getItems() != null && group.getItems().size() > 0) {
            List<TypedItem> datas = new ArrayList<>();
            for (ShareChannel item : group.getItems()) {
                // Type 0 matches ShareItemViewHolder's registration above, so the converter picks
                // that holder for every channel.
                datas.add(TypedItem.wrapWithType(item, ShareItemViewHolder.viewType));
            }
            adapter.setData((Collection) datas);
        }
    }
}
