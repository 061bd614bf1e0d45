/*
 * Resolves layouts to binding objects for this module, which knows one layout. getDataBinder turns
 * the layout id into a local index through sLayoutIndexById, checks the root view's tag against
 * the expected layout tag string and only then builds FragmentBaseSkMvvmBindingImpl. getLayoutId
 * does the reverse lookup from a tag through LayoutNameMap, and convertBrIdToString turns
 * BindingIds values into names through IdNameMap. collectDependencies adds the base adapters
 * mapper alongside this one.
 */
package com.renlaro.app.businessbase;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.renlaro.app.businessbase.databinding.FragmentBaseSkMvvmBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    private static final int LAYOUT_COUNT = 1;

    private static final SparseIntArray sLayoutIndexById = new SparseIntArray(LAYOUT_COUNT);
    static {
        sLayoutIndexById.put(R.layout.fragment_base_sk_mvvm, 1);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get returns 0 for an unknown id, so layouts from other modules fall
        // through to return null.
        int localizedLayoutId = sLayoutIndexById.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1:
                // A known layout with a different tag throws IllegalArgumentException instead of
                // returning null.
                if ("layout/fragment_base_sk_mvvm_0".equals(tag)) {
                    return new FragmentBaseSkMvvmBindingImpl(bindingComponent, view);
                }
                    throw new IllegalArgumentException("The tag for fragment_base_sk_mvvm is invalid. Received: " + tag);
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = sLayoutIndexById.get(layoutId);
        // For a known layout this only checks that the first view has a tag; it still returns
        // null, so no binding is ever built from a view array.
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = LayoutNameMap.sLayoutNameToId.get(tag);
        // Unknown tags map to 0, the same "not found" value getDataBinder treats as foreign.
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Returns null for ids missing from the map, such as BINDING_ID_3 to BINDING_ID_5.
        String tmpVal = IdNameMap.sIdToName.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    private static class LayoutNameMap {
        final static HashMap<String, Integer> sLayoutNameToId = new HashMap<String, Integer>(LAYOUT_COUNT);
        static {
            sLayoutNameToId.put("layout/fragment_base_sk_mvvm_0", R.layout.fragment_base_sk_mvvm);
        }
    }

    private static class IdNameMap {
        /**
         * Capacity 4 is only a sizing hint; three entries are stored.
         */
        static final SparseArray<String> sIdToName = new SparseArray<String>(4);
        static {
            sIdToName.put(BindingIds.ALL, "_all");
            sIdToName.put(BindingIds.PRESENTER, "presenter");
            sIdToName.put(BindingIds.VM, "vm");
        }
    }


}
