/*
 * Maps this module's four data-binding layouts to their generated binding classes. getDataBinder
 * turns a layout resource id into a local index 1 to 4 through layoutIds, checks the root view's
 * tag against the expected "layout/..._0" string, and only then constructs the binding.
 * getLayoutId works the other way, from tag to resource id, through InnerLayoutIdLookup.
 * collectDependencies adds the base-adapters and businessbase mappers so layouts from those
 * modules resolve through their own mappers.
 */
package com.renlaro.app.cloudgame;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.renlaro.app.cloudgame.databinding.CgHelpPlayDialogCallingBindingImpl;
import com.renlaro.app.cloudgame.databinding.CgHelpPlayDialogChattingStateBindingImpl;
import com.renlaro.app.cloudgame.databinding.CgHelpPlayWindowRingNotificationBindingImpl;
import com.renlaro.app.cloudgame.databinding.CgLayoutViewThirdPartyEntranceBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Local indexes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
     * the layout is not one of this module's.
     */
    private static final int layoutCalling = 1;

    private static final int layoutChattingState = 2;

    private static final int layoutRingNotification = 3;

    private static final int layoutThirdPartyEntrance = 4;

    private static final android.util.SparseIntArray layoutIds = new android.util.SparseIntArray(4);

    static {
        layoutIds.put(com.renlaro.app.cloudgame.R.layout.cg_help_play_dialog_calling, layoutCalling);
        layoutIds.put(com.renlaro.app.cloudgame.R.layout.cg_help_play_dialog_chatting_state, layoutChattingState);
        layoutIds.put(com.renlaro.app.cloudgame.R.layout.cg_help_play_window_ring_notification, layoutRingNotification);
        layoutIds.put(com.renlaro.app.cloudgame.R.layout.cg_layout_view_third_party_entrance, layoutThirdPartyEntrance);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Example: a layout id from another module gives 0 here, skips the switch and the method
        // returns null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if (tag == null) {
                // A view inflated without a binding tag fails loudly here instead of falling
                // through to null.
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case layoutCalling: {
                    // Only this exact tag is accepted; any other tag on a known layout throws
                    // IllegalArgumentException naming the tag received, and the other three cases
                    // follow the same rule.
                    if ("layout/cg_help_play_dialog_calling_0".equals(tag)) {
                        return new CgHelpPlayDialogCallingBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for cg_help_play_dialog_calling is invalid. Received: " + tag);
                }
                case layoutChattingState: {
                    if ("layout/cg_help_play_dialog_chatting_state_0".equals(tag)) {
                        return new CgHelpPlayDialogChattingStateBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for cg_help_play_dialog_chatting_state is invalid. Received: " + tag);
                }
                case layoutRingNotification: {
                    if ("layout/cg_help_play_window_ring_notification_0".equals(tag)) {
                        return new CgHelpPlayWindowRingNotificationBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for cg_help_play_window_ring_notification is invalid. Received: " + tag);
                }
                case layoutThirdPartyEntrance: {
                    if ("layout/cg_layout_view_third_party_entrance_0".equals(tag)) {
                        return new CgLayoutViewThirdPartyEntranceBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for cg_layout_view_third_party_entrance is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
                                             int layoutId) {
        // A null or empty array returns null before any lookup.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the first view's tag is read; with no case in the switch below, a known layout
            // still ends at return null.
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag gives 0, the same result as a tag missing from the lookup.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localizedLayoutId) {
        // Ids 0, 1 and 2 give "_all", "presenter" and "vm"; any other id gives null from
        // SparseArray.get.
        return IdNameMap.idNames.get(localizedLayoutId);
    }
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result =
                new ArrayList<>(2);
        result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.renlaro.app.businessbase.DataBinderMapperImpl());
        return result;
    }

    /**
     * Held in a nested class so the JVM builds the map only when convertBrIdToString first touches
     * it.
     */
    private static class IdNameMap {
        static final android.util.SparseArray<String> idNames =
                new android.util.SparseArray<>(4);

        static {
            idNames.put(0, "_all");
            idNames.put(1, "presenter");
            idNames.put(2, "vm");
        }
    }

    /**
     * Also a nested holder, built on the first getLayoutId call with a non-null tag; its keys are
     * the same tag strings getDataBinder checks.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys =
                new HashMap<>(4);

        static {
            sKeys.put("layout/cg_help_play_dialog_calling_0", com.renlaro.app.cloudgame.R.layout.cg_help_play_dialog_calling);
            sKeys.put("layout/cg_help_play_dialog_chatting_state_0", com.renlaro.app.cloudgame.R.layout.cg_help_play_dialog_chatting_state);
            sKeys.put("layout/cg_help_play_window_ring_notification_0", com.renlaro.app.cloudgame.R.layout.cg_help_play_window_ring_notification);
            sKeys.put("layout/cg_layout_view_third_party_entrance_0", com.renlaro.app.cloudgame.R.layout.cg_layout_view_third_party_entrance);
        }
    }
}
