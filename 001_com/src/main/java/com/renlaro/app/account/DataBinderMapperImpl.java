/*
 * Maps this module's two data binding layouts to their binding classes. getDataBinder looks a
 * layout resource id up in LAYOUT_ID_MAP to get a local code, checks the root view's tag against
 * that layout's expected tag and builds AccountFragmentOperateAccountBindingImpl or
 * ItemViewOperateAccountBindingImpl. getLayoutId maps a tag back to its resource id through
 * LayoutIdMap, and convertBrIdToString turns a binding variable id into its name.
 * collectDependencies returns the base adapters' and businessbase mappers, which the library also
 * asks about layouts this one does not know.
 */
package com.renlaro.app.account;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.renlaro.app.account.databinding.AccountFragmentOperateAccountBindingImpl;
import com.renlaro.app.account.databinding.ItemViewOperateAccountBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Local codes start at 1 because SparseIntArray.get returns 0 for an unknown key, which
     * getDataBinder reads as a layout that is not this module's.
     */
    private static final int LAYOUT_ACCOUNT_FRAGMENT = 1;

    private static final int LAYOUT_ITEM_VIEW = 2;

    private static final SparseIntArray LAYOUT_ID_MAP = new SparseIntArray(2);

    static {
        LAYOUT_ID_MAP.put(R.layout.account_fragment_operate_account, LAYOUT_ACCOUNT_FRAGMENT);
        LAYOUT_ID_MAP.put(R.layout.item_view_operate_account, LAYOUT_ITEM_VIEW);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Example: R.layout.item_view_operate_account maps to 2, so the tag must be
        // "layout/item_view_operate_account_0"; a layout from another module maps to 0 and falls
        // through to return null.
        int localizedLayoutId = LAYOUT_ID_MAP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case  LAYOUT_ACCOUNT_FRAGMENT: {
                    // A tag that differs from the expected one throws rather than building a
                    // binding on a view from another layout.
                    if ("layout/account_fragment_operate_account_0".equals(tag)) {
                        return new AccountFragmentOperateAccountBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for account_fragment_operate_account is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEM_VIEW: {
                    if ("layout/item_view_operate_account_0".equals(tag)) {
                        return new ItemViewOperateAccountBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_view_operate_account is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Null or empty input returns null before any lookup.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = LAYOUT_ID_MAP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Null and unknown tags both give 0, the value that marks no layout.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = LayoutIdMap.layoutIds.get(tag);
        return tmpVal == null ? 0 : tmpVal.intValue();
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for an id that is not in VariableNames, for example 4.
        String tmpVal = VariableNames.variableNames.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.renlaro.app.businessbase.DataBinderMapperImpl());
        return result;
    }

    private static class LayoutIdMap {
        static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(2);

        static {
            layoutIds.put("layout/account_fragment_operate_account_0", R.layout.account_fragment_operate_account);
            layoutIds.put("layout/item_view_operate_account_0", R.layout.item_view_operate_account);
        }
    }

    private static class VariableNames {
        static final SparseArray<String> variableNames = new SparseArray<String>(5);

        static {
            variableNames.put(0, "_all");
            variableNames.put(1, "presenter");
            variableNames.put(2, "vm");
            variableNames.put(3, "account");
        }
    }
}
