package com.renlaro.app.libraries.emoticon.emotion;

import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;

/**
 * 表情
 *
 */
@Keep
public class Emotion {
    /**
     * 资源id
     */
    @DrawableRes
    public int resId;
    /**
     * 名称
     */
    public String name;

    /**
     * 构造器
     *
     * @param name 名称
     * @param resId 资源id
     */
    public Emotion(String name, @DrawableRes int resId) {
        // The name is the lookup key in EmotionManager. For bracket matching it includes the
        // brackets, e.g. "[ok]"; resId is the drawable shown for it.
        this.name = name;
        this.resId = resId;
    }
}
