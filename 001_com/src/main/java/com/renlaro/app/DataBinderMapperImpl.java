/*
 * Data-binding mapper for the app module that owns no binding layouts itself: its tag and layout
 * tables are empty, so its own lookups give null or 0, while collectDependencies lists the six
 * mappers of the library modules and BR ids 0 to 5 map to variable names.
 */
package com.renlaro.app;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    private static final SparseIntArray sTaggedIds = new SparseIntArray(0);

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int internalId) {
        // sTaggedIds is empty, so get returns 0 for any id, this check never throws, and null is
        // returned.
        if (sTaggedIds.get(internalId) > 0 && view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int internalId) {
        // A null or empty array gives null before view[0] is read.
        if(view == null || view.length == 0) {
            return null;
        }
        if (sTaggedIds.get(internalId) > 0 && view[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }
    
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // An unknown tag gives 0, which here is every tag since sIdMap is empty.
        Integer tmpVal = ViewIdMap.sIdMap.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Ids outside 0 to 5 give null from the SparseArray.
        return IdNameMap.sNameMap.get(id);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Capacity 6 matches the six mappers added below, with the base adapters first and the
        // feature modules after.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(6);
        result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.renlaro.app.account.DataBinderMapperImpl());
        result.add(new com.renlaro.app.business.lineme.DataBinderMapperImpl());
        result.add(new com.renlaro.app.businessbase.DataBinderMapperImpl());
        result.add(new com.renlaro.app.cloudgame.DataBinderMapperImpl());
        result.add(new com.renlaro.app.im.DataBinderMapperImpl());
        return result;
    }

    private static class ViewIdMap {
        static final HashMap<String, Integer> sIdMap = new HashMap<String, Integer>(0);
    }

    private static class IdNameMap {
        static final SparseArray<String> sNameMap = new SparseArray<String>(7);
        static {
            sNameMap.put(0, "_all");
            sNameMap.put(1, "presenter");
            sNameMap.put(2, "vm");
            sNameMap.put(3, "account");
            sNameMap.put(4, "lightStyle");
            sNameMap.put(5, "msgCount");
        }
    }

}
