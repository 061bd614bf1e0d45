/*
 * Banner section payload: a list of banner entries and its content type number.
 */
package com.renlaro.app.index.model.entity;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class BannerData {
    public static final int TYPE = 3;
    public ArrayList<BannerItem> bannerList;
    public int contentType;
}
