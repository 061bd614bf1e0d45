/*
 * Holds the settings of one on-screen virtual button as a fastjson-bound bean: a code string,
 * position fields, icon and background paths, a script and vibration settings in a nested Vibrate
 * object. The code string drives the derived type checks. Fixed codes mark the direction pad, the
 * two joysticks and the mouse buttons and wheel, while a code containing "x", or a name with a
 * full-width plus, marks a combined button. Derived checks and Android resource ids are annotated
 * so fastjson leaves them out of the JSON it writes.
 */
package com.renlaro.engine.model;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BtnParams implements Cloneable {


    /**
     * Reserved code strings that the is* checks compare with getCode; for example setIntCode(301)
     * stores "301", so isJoyStickLeft returns true.
     */
    public static final String CODE_TEN = "300";
    public static final String CODE_L = "301";
    public static final String CODE_R = "302";
    public static final String CODE_MOUSE_WHEEL = "303";
    public static final String CODE_MOUSE_LEFT = "304";
    public static final String CODE_MOUSE_RIGHT = "305";
    public static final String CODE_MOUSE_WHEEL_UP = "306";
    public static final String CODE_MOUSE_WHEEL_DOWN = "307";

    /**
     * Starts as an empty string rather than null; isMixBtn treats an empty code as "no code" and
     * falls back to the name.
     */
    private String code = "";
    private String name;
    private String description;

    /**
     * 是否使用相对坐标
     */
    private boolean useRelative = true;

    private int left = 0;
    private int top = 0;

    private int raw_x = -1;
    private int raw_y = -1;

    private int r = -1;

    private int m = 0;

    /**
     * 虚拟按键脚本
     */
    private String script = "";

    /**
     * Two-slot arrays that start with null entries. The setters replace the whole array and the
     * getters return the stored array itself, so writing into it changes this object and any clone
     * of it.
     */
    private String[] iconPath = new String[2];
    private String[] bgPath = new String[2];

    private boolean useNameSplicing = true;

    private int iconRotation = 0;

    private int alpha = 60;

    /**
     * Runtime-only resource ids; their getters carry serialize=false, so fastjson does not write
     * them.
     */
    private int resIconId;

    private int resBGId;

    /**
     * 是否震动
     */
    private boolean vibrateEnable = true;

    /**
     * 震动参数配置
     */
    private Vibrate vibrate = new Vibrate();

    @Keep
    public static class Vibrate {

        /**
         * 单次震动时长。默认50ms
         */
        private long v_t = 50L;

        /**
         * 持续震动配置。（所有数据均为时间）
         */
        private long[] v_t_arr = {20, 40};

        /**
         * 振幅
         */
        private int amplitude = 50;

        /**
         * 数组中从哪个索引处开始重复；如果不重复，则为 -1
         */
        private int loop_status = -1;

        /**
         * 是否使用持续震动的方式。true：使用数组的形式，多次震动；false：使用单次较长时间的震动方式。
         */
        private boolean usePattern = false;

        public long getV_t() {
            return v_t;
        }

        public void setV_t(long v_t) {
            this.v_t = v_t;
        }

        public long[] getV_t_arr() {
            return v_t_arr;
        }

        public void setV_t_arr(long[] v_t_arr) {
            this.v_t_arr = v_t_arr;
        }

        /**
         * The annotation only tells lint that this targets API 26, where vibration amplitude
         * exists; it adds no runtime version check.
         */
        @TargetApi(Build.VERSION_CODES.O)
        public int getAmplitude() {
            return amplitude;
        }

        public void setAmplitude(int amplitude) {
            this.amplitude = amplitude;
        }

        public int getLoop_status() {
            return loop_status;
        }

        public void setLoop_status(int loop_status) {
            this.loop_status = loop_status;
        }

        /**
         * Derived from loop_status and excluded from JSON in both directions, so it never becomes
         * a key of its own; loop_status 0 gives true, and the default -1 gives false.
         */
        @JSONField(serialize = false, deserialize = false)
        public boolean isLoop() {
            return loop_status != -1;
        }

        public boolean isUsePattern() {
            return usePattern;
        }

        public void setUsePattern(boolean usePattern) {
            this.usePattern = usePattern;
        }
    }

    public BtnParams() {

    }

    /**
     * Object.clone copies each field as is, so the copy shares the iconPath and bgPath arrays and
     * the Vibrate object with the original, and a change through either one shows in both. The
     * catch would only run if cloning were refused; in that case the method logs and returns null.
     */
    @Override
    public BtnParams clone() {
        BtnParams tBtnParams = null;
        try {
            tBtnParams = (BtnParams) super.clone();
        } catch (CloneNotSupportedException e) {
            Log.w(getClass().getSimpleName(), e.toString());
        }

        return tBtnParams;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 是否是摇杆
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isJoyStickLeft() {
        return CODE_L.equals(getCode());
    }

    /**
     * 是否是摇杆
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isJoyStickRight() {
        return CODE_R.equals(getCode());
    }

    /**
     * If the code is "" or "0", the name decides, so a name like "A＋B" gives true. Any other code
     * decides alone: "301x302" gives true, while "301" gives false even when the name contains the
     * plus.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isMixBtn() {
        // 有代码时按代码中的 "x" 判断，否则按名称中的全角加号判断
        return !TextUtils.isEmpty(getCode()) && !"0".equals(getCode())
                ? getCode().contains("x")
                : getName() != null && getName().contains("\uff0b");
    }

    /**
     * 是否是方位键
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isAzimuthStick() {
        return CODE_TEN.equals(getCode());
    }

    public boolean isUseRelative() {
        return useRelative;
    }

    public void setUseRelative(boolean useRelative) {
        this.useRelative = useRelative;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * 以整数设置代码
     */
    @JSONField(serialize = false, deserialize = false)
    public void setIntCode(int code) {
        // Writes the number as decimal text, so setIntCode(300) makes isAzimuthStick true. Because
        // it is excluded from fastjson, JSON input sets the code only through setCode.
        this.code = code + "";
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRaw_x() {
        return raw_x;
    }

    public void setRaw_x(int raw_x) {
        this.raw_x = raw_x;
    }

    public int getRaw_y() {
        return raw_y;
    }

    public void setRaw_y(int raw_y) {
        this.raw_y = raw_y;
    }

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public int getM() {
        return m;
    }

    public void setM(int m) {
        this.m = m;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String[] getIconPath() {
        return iconPath;
    }

    public void setIconPath(String[] iconPath) {
        this.iconPath = iconPath;
    }

    public String[] getBgPath() {
        return bgPath;
    }

    public void setBgPath(String[] bgPath) {
        this.bgPath = bgPath;
    }

    public boolean isUseNameSplicing() {
        return useNameSplicing;
    }

    public void setUseNameSplicing(boolean useNameSplicing) {
        this.useNameSplicing = useNameSplicing;
    }

    public int getIconRotation() {
        return iconRotation;
    }

    public void setIconRotation(int iconRotation) {
        this.iconRotation = iconRotation;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * 是否允许震动
     */
    public boolean isVibrateEnable() {
        return vibrateEnable;
    }

    public void setVibrateEnable(boolean vibrateEnable) {
        this.vibrateEnable = vibrateEnable;
    }

    public Vibrate getVibrate() {
        return vibrate;
    }

    public void setVibrate(Vibrate vibrate) {
        this.vibrate = vibrate;
    }

    @JSONField(serialize = false)
    public int getResIconId() {
        return resIconId;
    }

    @JSONField(serialize = false)
    public void setResIconId(int resIconId) {
        this.resIconId = resIconId;
    }

    @JSONField(serialize = false)
    public int getResBGId() {
        return resBGId;
    }

    @JSONField(serialize = false)
    public void setResBGId(int resBGId) {
        this.resBGId = resBGId;
    }

    @Override
    public String toString() {
        return "BtnParams(" + "code: " + code + ", left: " + left + ", top: " + top + ", r: " + r + ", m:" + m + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // BtnParams.
        if (o == null || getClass() != o.getClass()) return false;

        BtnParams btnParams = (BtnParams) o;

        if (!code.equals(btnParams.code)) return false;
        if (left != btnParams.left) return false;
        if (top != btnParams.top) return false;
        if (raw_x != btnParams.raw_x) return false;
        if (raw_y != btnParams.raw_y) return false;
        if (r != btnParams.r) return false;
        if (m != btnParams.m) return false;
        if (!script.equals(btnParams.script)) return false;

        // Every compared field matches, so two distinct instances compare equal by value.
        return true;

    }
}
