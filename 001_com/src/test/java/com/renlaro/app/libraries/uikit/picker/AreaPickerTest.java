package com.renlaro.app.libraries.uikit.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renlaro.app.libraries.channel.AreaDataUtils;
import com.renlaro.app.libraries.uikit.picker.entity.City;
import com.renlaro.app.libraries.uikit.picker.entity.Province;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AreaPickerTest {

    @Test
    public void confirmingGivesTheSelectedAreaAndItsIdsFindTheCityAgain() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ArrayList<Province> provinces = AreaDataUtils.getProvinces(activity);
        String[] picked = new String[3];
        AreaPicker picker = new AreaPicker(activity, provinces);
        picker.setSelectedArea("广东", "广州", "海珠");
        picker.setOnAreaSelectedListener((province, city, county) -> {
            picked[0] = province.getAreaName();
            picked[1] = city.getAreaName();
            picked[2] = county.getAreaName();
        });
        picker.show();

        Dialog dialog = ShadowDialog.getLatestDialog();
        findButton(dialog.getWindow().getDecorView(), "确定").performClick();

        assertEquals("广东 广州 海珠", picked[0] + " " + picked[1] + " " + picked[2]);
        City city = AreaDataUtils.findCity(provinces, 440000, 440100);
        assertNotNull(city);
        assertEquals("广州", city.getAreaName());
    }

    static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
