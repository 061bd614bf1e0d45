/*
 * Base screen for chat settings. It inflates a layout with a toolbar and a RecyclerView, then sets
 * up a multi-type adapter that subclasses fill with MessageSelectOptions rows. Subclasses must
 * call super.onContentViewCreated before they touch adapter, because the adapter is created there.
 */
package com.renlaro.app.im.message;

import com.renlaro.app.im.R;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.gardero.hradapter.model.TypedEntry;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.ui.toolbar.Toolbar;
import com.renlaro.app.businessbase.ui.toolbar.ToolbarItem;
import com.renlaro.app.im.message.model.MessageSelectOptions;
import com.renlaro.app.im.message.viewholder.setting.IMSettingsInnerDividerViewHolder;
import com.renlaro.app.im.message.viewholder.setting.IMSettingsOuterDividerViewHolder;
import com.renlaro.app.im.message.viewholder.setting.IMSettingsTitleMoreViewHolder;
import com.renlaro.app.im.message.viewholder.setting.IMSettingsTitleSwitchViewHolder;
import com.renlaro.app.im.message.viewholder.setting.IMSettingsUserViewHolder;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ReplyAdapter;

import java.util.List;

public class IMSettingsBaseFragment extends BaseBizRootViewFragment {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * Null until onContentViewCreated runs initRecyclerView. Subclasses add their rows to it.
     */
    protected ReplyAdapter<TypedEntry> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im_fragment_message_settings, container, false);
    }

    @Override
    public void onContentViewCreated() {
        // The view lookups need the content view returned by createContentView, so this runs after
        // it.
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        initToolbar();

        initRecyclerView();
    }

    /**
     * Sets the back title and adds a blank item of 40 by 40 dp, converted to pixels for the screen
     * density. The item ignores transparency changes.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findView(R.id.toolbar);
        toolbar.setBackTitle("聊天设置");

        ToolbarItem item = new ToolbarItem() {
            @Override
            public View getView() {
                return new View(IMSettingsBaseFragment.this.getContext());
            }

            @Override
            public LinearLayout.LayoutParams getBarLayoutParam() {
                return new LinearLayout.LayoutParams(
                    DensityUtil.dpToPx(IMSettingsBaseFragment.this.getContext(), 40.0F),
                    DensityUtil.dpToPx(IMSettingsBaseFragment.this.getContext(), 40.0F)
                );
            }

            @Override
            public void setTransparent(float v) {
            }
        };

        toolbar.addItem(item);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A null item animator turns off item animations, so the notifyDataSetChanged after a
        // rollback redraws without animation.
        recyclerView.setItemAnimator(null);

        MultiTypeHolderFactory<TypedEntry> factory =
            new MultiTypeHolderFactory<>(new MultiTypeHolderFactory.PositionConverter<TypedEntry>() {
                @Override
                public int convert(List<TypedEntry> data, int position) {
                    return ((MessageSelectOptions) data.get(position).getEntry()).type;
                }
            });
        // Every row type a subclass uses must be registered here with its layout and holder class.
        factory.register(IMSettingsUserViewHolder.getViewType(), IMSettingsUserViewHolder.LAYOUT_RES, IMSettingsUserViewHolder.class);
        factory.register(IMSettingsTitleSwitchViewHolder.getViewType(), IMSettingsTitleSwitchViewHolder.LAYOUT_RES, IMSettingsTitleSwitchViewHolder.class);
        factory.register(IMSettingsTitleMoreViewHolder.getViewType(), IMSettingsTitleMoreViewHolder.LAYOUT_RES, IMSettingsTitleMoreViewHolder.class);
        factory.register(IMSettingsInnerDividerViewHolder.getViewType(), IMSettingsInnerDividerViewHolder.LAYOUT_RES, IMSettingsInnerDividerViewHolder.class);
        factory.register(IMSettingsOuterDividerViewHolder.getViewType(), IMSettingsOuterDividerViewHolder.LAYOUT_RES, IMSettingsOuterDividerViewHolder.class);

        // Created last, after all holders are registered, and attached to the list straight away.
        adapter = new ReplyAdapter<>(getContext(), factory);
        recyclerView.setAdapter(adapter);
    }

}
