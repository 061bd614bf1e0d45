/*
 * Lets the user pick a position count from 1 to 12 in a cyclic single-choice picker shown over the
 * current activity, and passes the picked value to the callback.
 */
package com.renlaro.app.room.fragment.roomconfig.viewholder.editor;

import android.app.Activity;
import android.view.Gravity;

import cn.belrador.genericframework.basic.Framework;

import com.renlaro.app.libraries.uikit.picker.SinglePicker;

import java.util.ArrayList;
import java.util.List;

public class PositionCountEditor implements ValueEditor<Integer, Integer> {


    @Override
    public void edit(Integer value, final ResultCallback<Integer> callback) {
        List<Integer> options = new ArrayList<>();

        for (int i = 1; i <= 12; i++) {
            options.add(i);
        }

        // The picker needs an Activity, which is taken from the framework navigator at the moment
        // edit is called.
        Activity activity = Framework.getInstance().getNavigator().getCurrentActivity();
        SinglePicker<Integer> picker = new SinglePicker<>(activity, options);
        picker.setCyclic(true);
        // indexOf returns -1 when the value is null or outside 1..12; for example, 5 maps to index
        // 4.
        picker.setSelectedIndex(options.indexOf(value));

        picker.setCloseOnOutside(true);
        picker.setTitle(getTitle());

        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<Integer>() {
            @Override
            public void onItemPicked(int index, Integer item) {
                callback.accept(item);
            }
        });
        picker.setGravity(Gravity.CENTER);
        picker.show();
    }

    public String getTitle() {
        return "房间游戏位置数";
    }
}
