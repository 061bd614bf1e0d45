package com.renlaro.app.libraries.uikit.picker;

import android.app.Activity;
import android.widget.NumberPicker;

import com.renlaro.app.libraries.uikit.picker.entity.Area;
import com.renlaro.app.libraries.uikit.picker.entity.City;
import com.renlaro.app.libraries.uikit.picker.entity.County;
import com.renlaro.app.libraries.uikit.picker.entity.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a province, one of its cities and one of that city's counties.
 */
public class AreaPicker extends WheelPicker {

    public interface OnAreaSelectedListener {
        void onAreaSelected(Province province, City city, County county);
    }

    private final ArrayList<Province> provinces;
    private int[] selected = {0, 0, 0};
    private OnAreaSelectedListener listener;
    private NumberPicker provinceWheel;
    private NumberPicker cityWheel;
    private NumberPicker countyWheel;

    public AreaPicker(Activity activity, ArrayList<Province> provinces) {
        super(activity);
        this.provinces = provinces;
    }

    /**
     * Selects the places whose names start with the given names (e.g. "广东", "广州", "海珠").
     */
    public void setSelectedArea(String province, String city, String county) {
        selected[0] = find(provinces, province);
        List<City> cities = provinces.isEmpty() ? new ArrayList<>() : provinces.get(selected[0]).getCities();
        selected[1] = find(cities, city);
        selected[2] = cities.isEmpty() ? 0 : find(cities.get(selected[1]).getCounties(), county);
    }

    private static int find(List<? extends Area> areas, String name) {
        for (int i = 0; i < areas.size(); i++) {
            if (name != null && areas.get(i).getAreaName() != null && areas.get(i).getAreaName().startsWith(name)) {
                return i;
            }
        }
        return 0;
    }

    public void setOnAreaSelectedListener(OnAreaSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        if (provinceWheel == null) {
            provinceWheel = addWheel();
            cityWheel = addWheel();
            countyWheel = addWheel();
            provinceWheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
                selected = new int[]{newVal, 0, 0};
                refill();
            });
            cityWheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
                selected = new int[]{selected[0], newVal, 0};
                refill();
            });
        }
        refill();
        super.show();
    }

    private void refill() {
        fill(provinceWheel, names(provinces), selected[0]);
        List<City> cities = province() == null ? new ArrayList<>() : province().getCities();
        fill(cityWheel, names(cities), selected[1]);
        City city = city();
        fill(countyWheel, names(city == null ? new ArrayList<County>() : city.getCounties()), selected[2]);
    }

    private static String[] names(List<? extends Area> areas) {
        String[] names = new String[areas.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = areas.get(i).getAreaName();
        }
        return names;
    }

    private Province province() {
        return selected[0] < provinces.size() ? provinces.get(selected[0]) : null;
    }

    private City city() {
        Province province = province();
        return province != null && selected[1] < province.getCities().size() ? province.getCities().get(selected[1]) : null;
    }

    @Override
    protected void onSubmit() {
        selected = new int[]{provinceWheel.getValue(), cityWheel.getValue(), countyWheel.getValue()};
        City city = city();
        County county = city != null && selected[2] < city.getCounties().size() ? city.getCounties().get(selected[2]) : null;
        if (listener != null) {
            listener.onAreaSelected(province(), city, county);
        }
    }
}
