package com.renlaro.app.libraries.channel;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.renlaro.app.libraries.uikit.picker.entity.City;
import com.renlaro.app.libraries.uikit.picker.entity.Province;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The provinces, cities and counties of the area picker, read from the asset city.json
 * ([{areaId, areaName, cities: [{areaId, areaName, counties: [...]}]}]).
 */
public class AreaDataUtils {

    public interface ProvincesCallback {
        void onLoaded(ArrayList<Province> provinces);
    }

    /**
     * Reads the list on the calling thread; an unreadable asset gives an empty list.
     */
    public static ArrayList<Province> getProvinces(Context context) {
        try (InputStream in = context.getAssets().open("city.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new ArrayList<>(JSON.parseArray(out.toString("UTF-8"), Province.class));
        } catch (Exception e) {
            LogFacade.errorObject(e);
            return new ArrayList<>();
        }
    }

    /**
     * Reads the list in the background and hands it over on the main thread.
     */
    public static void loadProvinces(final Context context, final ProvincesCallback callback) {
        AppTaskExecutor.execute(() -> {
            final ArrayList<Province> provinces = getProvinces(context);
            AppTaskExecutor.runOnMainThread(() -> callback.onLoaded(provinces));
        });
    }

    public static City findCity(ArrayList<Province> provinces, int provinceId, int cityId) {
        for (Province province : provinces) {
            if (province.getAreaIdInt() != provinceId) {
                continue;
            }
            for (City city : province.getCities()) {
                if (city.getAreaIdInt() == cityId) {
                    return city;
                }
            }
        }
        return null;
    }
}
