/*
 * Holds one on-screen button's settings: its code, position, size and mode, its icons, its script
 * and its vibration, in a form fastjson reads and writes. Getters marked with JSONField
 * serialize=false and deserialize=false are derived values, so they are kept out of the JSON.
 * getRealCode fills an unset code ("" or "0") from the name through KeyMapper and stores the
 * result. isMixBtn and isGestureBtn read that code later. The script string is parsed into a
 * Script on first use by getScripts and cached; setScript and copyFrom clear that cache. clone
 * gives the copy its own Vibrate, but copyFrom shares it.
 */
package com.renlaro.handle.model;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.KeyMapper;

/**
 * 每一个 BtnParams 对应一个按钮
 * 包含了所使用的资源名字，编号，位置，嵌套组合的大小
 *
 */
@Keep
public class BtnParams implements Cloneable {

    /**
     * Two-slot arrays whose entries start as null; clone and copyFrom both leave the copy sharing
     * the same array objects.
     */
    private String[] iconPath = new String[2];
    private String[] bgPath = new String[2];   //按钮背景
    private String description;
    private String[] inlineCodes;
    private String[] inlineIconPath;
    private int[] inlineOffCoordinates;
    private boolean useNameSplicing = true;        // 默认为开
    private int iconRotation = 0;
    private int alpha = 60;
    private int deadzone = 50;
    private int resIconId;
    private int resBGId;
    /**
     * Cached parse of script, built lazily by getScripts; setScript and copyFrom reset it to null
     * so the next read parses again.
     */
    private Script _script;
    private long mixbtnDelay = 0L;
    private boolean vibrateEnable = true;

    private String name;      // 名称
    /**
     * The default "" and the value "0" both mean "not yet set", which makes isMixBtn look at the
     * name and getRealCode derive a code.
     */
    private String code = "";      // 按键编码，组合键的各编码以 x 连接
    private boolean useRelative = true;          // 默认为相对位置
    private int left = 0;
    private int top = 0;
    /**
     * -1 until assigned; both raw values take part in equals but not in mildEquals.
     */
    private int raw_x = -1;
    private int raw_y = -1;

    /**
     * Exposed to JSON and callers through getR/setR and getM/setM rather than under these field
     * names.
     */
    private int radius = -1;
    private int mode = 0;

    /**
     * Defaults to "" so getScripts builds an empty Script instead of parsing null.
     */
    private String script = "";

    private Vibrate vibrate = new Vibrate();

    /**
     * 编码为空或为 "0" 时按名称换算出编码并保存，组合键的各编码以 x 连接
     *
     * @param mode 换算编码时使用的模式
     * @return 按钮的编码
     */
    public String getRealCode(int mode) {
        // Reads the stored code; only a blank or "0" code triggers the KeyMapper lookup below.
        String code = getCode();
        if (TextUtils.isEmpty(code) || "0".equals(code)) {
            // The code is still unset here, so isMixBtn decides by whether the name contains a
            // full-width "＋".
            if (!isMixBtn()) {
                code = String.valueOf(KeyMapper.toKeyCode(mode, getName()));
            } else {
                // Splits only on the full-width plus; for example, if KeyMapper maps "A" to 5 and
                // "B" to 7, the name "A＋B" becomes "5x7".
                String[] names = getName().split("＋");
                code = "";
                for (int i = 0; i < names.length; i++) {
                    code += String.valueOf(KeyMapper.toKeyCode(mode, names[i]));
                    if (i < names.length - 1) {
                        code += "x";
                    }
                }
            }
            // Stores the derived code, so later calls return it directly and a later name change
            // has no effect unless the code is reset to "" or "0".
            setCode(code);
        }
        return code;
    }

    /**
     * 是否是组合键
     *
     * @return 是否是组合键
     */
    @JSONField(deserialize = false, serialize = false)
    public boolean isMixBtn() {
        // With no usable code, a null name counts as a single button rather than a combination.
        if (TextUtils.isEmpty(getCode()) || "0".equals(getCode())) {
            return getName() != null && getName().contains("＋");
        }
        // A set code counts as a combination only when it holds the "x" separator, such as "5x7".
        return getCode().contains("x");
    }

    /**
     * Special button codes, compared as exact strings against getCode by the isJoyStick and
     * isAzimuthStick checks.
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
     * Left directions cover 311 to 314 and right directions cover 321 to 324; LEFT sorts below
     * RIGHT, so isGestureBtn uses UP and RIGHT as the range ends.
     */
    public static final String CODE_L_UP = "311";
    public static final String CODE_L_DOWN = "312";
    public static final String CODE_L_RIGHT = "314";
    public static final String CODE_L_LEFT = "313";
    public static final String CODE_R_UP = "321";
    public static final String CODE_R_DOWN = "322";
    public static final String CODE_R_RIGHT = "324";
    public static final String CODE_R_LEFT = "323";

    public static class SpecialCodes {
        public static final String CODE_MODE_NORMAL         = "10000";
        // 鼠标模式切换键
        public static final String CODE_CHANGE_MOUSE_MODE   = "10001";
    }

    /**
     * 控制器模式
     */
    public static class PadMode {
        public static final int HANDLE = 0; // 手柄按键
        public static final int MOUSE = 1;  // 鼠标按键
    }

    public static class BtnKind {

        public static final int KIND_0 = 0;

        public static final int KIND_1 = 1;

        public static final int KIND_2 = 2;

        public static final int KIND_3 = 3;

        public static final int KIND_4 = 4;

        public static final int KIND_5 = 5;

        public static final int KIND_6 = 6;
    }

    @Keep
    public static class Vibrate implements Cloneable {

        /**
         * Vibration settings; clone copies them shallowly, so v_t_arr stays shared between the
         * copies.
         */
        private long v_t = 50; // 震动时长

        private long[] v_t_arr = {20, 40};

        private int amplitude = 50; // 震动强度

        /**
         * -1 表示不重复
         */
        private int loop_status = -1;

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

        public boolean isUsePattern() {
            return usePattern;
        }

        public void setUsePattern(boolean usePattern) {
            this.usePattern = usePattern;
        }

        @JSONField(deserialize = false, serialize = false)
        public boolean isLoop() {
            // The default loop_status of -1 gives false, and any other value, 0 included, gives
            // true.
            return loop_status == -1 ? false : true;
        }

        @Override
        public Vibrate clone() {
            Vibrate params = null;
            try {
                // Object.clone copies the fields one by one, so the new Vibrate refers to the same
                // v_t_arr array.
                params = (Vibrate) super.clone();
            } catch (CloneNotSupportedException e) {
                LogFacade.warnObject(e.toString(), new Object[0]);
            }
            return params;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    @JSONField(deserialize = false, serialize = false)
    public void setIntCode(int code) {
        // Stores the decimal form, for example 304 becomes "304"; this setter is hidden from JSON,
        // so parsed data always goes through setCode.
        this.code = code + "";
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isUseRelative() {
        return useRelative;
    }

    public void setUseRelative(boolean useRelative) {
        this.useRelative = useRelative;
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
        return radius;
    }

    public void setR(int radius) {
        this.radius = radius;
    }

    public int getM() {
        return mode;
    }

    public void setM(int mode) {
        this.mode = mode;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String scripts) {
        this.script = scripts;
        // Drops the cached Script so getScripts parses the new text on its next call.
        _script = null;
    }

    /**
     * 用来解析控制摇杆滑动或者组合键的脚本
     *
     * @return 解析后的脚本
     */
    @JSONField(deserialize = false, serialize = false)
    public Script getScripts() {
        if (_script == null) {
            // Turns the string into bytes with the platform default charset; text that does not
            // start with Script's header bytes gives an empty action list.
            _script = new Script(getScript().getBytes());
        }
        return _script;
    }

    @JSONField(deserialize = false, serialize = false)
    public void setScripts(Script mixcode) {
        // Replaces only the cache, so script and getScripts can differ until setScript is called
        // again.
        this._script = mixcode;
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

    public String[] getInlineCodes() {
        return inlineCodes;
    }

    public void setInlineCodes(String[] inlineCodes) {
        this.inlineCodes = inlineCodes;
    }

    public String[] getInlineIconPath() {
        return inlineIconPath;
    }

    public void setInlineIconPath(String[] inlineIconPath) {
        this.inlineIconPath = inlineIconPath;
    }

    public int[] getInlineOffCoordinates() {
        return inlineOffCoordinates;
    }

    public void setInlineOffCoordinates(int[] inlineOffCoordinates) {
        this.inlineOffCoordinates = inlineOffCoordinates;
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

    public int getDeadzone() {
        return deadzone;
    }

    public void setDeadzone(int deadzone) {
        this.deadzone = deadzone;
    }

    public long getMixbtnDelay() {
        return mixbtnDelay;
    }

    public void setMixbtnDelay(long mixbtnDelay) {
        this.mixbtnDelay = mixbtnDelay;
    }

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

    @JSONField(serialize = false, deserialize = false)
    public boolean isJoyStickLeft() {
        // Compares the stored code exactly, without deriving it, so an unset code gives false
        // here.
        return CODE_L.equals(getCode());
    }

    @JSONField(serialize = false, deserialize = false)
    public boolean isJoyStickRight() {
        return CODE_R.equals(getCode());
    }

    @JSONField(serialize = false, deserialize = false)
    public boolean isAzimuthStick() {
        return CODE_TEN.equals(getCode());
    }

    /**
     * 改变鼠标模式键
     */
    public boolean isChangeMouseModeBtn() {
        // Matches only the exact code "10001".
        return SpecialCodes.CODE_CHANGE_MOUSE_MODE.equals(getCode());
    }

    /**
     * judge gesture button
     */
    public boolean isGestureBtn() {
        // The code must be a single decimal number; the default "" makes Integer.valueOf throw
        // NumberFormatException.
        if (isMixBtn()) {
            return false;
        }
        // Example: 313 falls in 311 to 314 and gives true, while 315 and 320 fall outside both
        // ranges and give false.
        return (Integer.valueOf(getCode()).intValue() >= Integer.valueOf(CODE_L_UP).intValue() &&
            Integer.valueOf(getCode()).intValue() <= Integer.valueOf(CODE_L_RIGHT).intValue()) ||
            (Integer.valueOf(getCode()).intValue() >= Integer.valueOf(CODE_R_UP).intValue() &&
                Integer.valueOf(getCode()).intValue() <= Integer.valueOf(CODE_R_RIGHT).intValue());
    }

    @Override
    public String toString() {
        return "BtnParams(" +
            "code: " + code +
            ", left: " + left +
            ", top: " + top +
            ", r: " + radius +
            ", m:" + mode +
            ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass, so an instance of a subclass is never equal to a plain BtnParams.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BtnParams that = (BtnParams) o;
        // Compares code, position, raw coordinates, radius, mode and script text; name,
        // description, icons and vibration are ignored.
        if (!code.equals(that.code)) {
            return false;
        }
        if (left != that.left) {
            return false;
        }
        if (top != that.top) {
            return false;
        }
        if (raw_x != that.raw_x) {
            return false;
        }
        if (raw_y != that.raw_y) {
            return false;
        }
        if (radius != that.radius) {
            return false;
        }
        if (mode != that.mode) {
            return false;
        }
        if (!script.equals(that.script)) {
            return false;
        }
        // Every compared field matches, so two distinct instances compare equal by value.
        return true;
    }

    @Override
    public BtnParams clone() {
        BtnParams params = null;
        try {
            // Shallow copy: arrays and the cached _script stay shared with this object.
            params = (BtnParams) super.clone();
            // Gives the copy its own Vibrate, so vibration changes on one button do not show in
            // the other.
            params.setVibrate(getVibrate().clone());
        } catch (CloneNotSupportedException e) {
            LogFacade.warnObject(e.toString(), new Object[0]);
        }
        return params;
    }

    public void copyFrom(BtnParams origin) {
        // Arrays and vibrate are assigned by reference, so both objects share them afterwards.
        // Inline fields, deadzone, mixbtnDelay, vibrateEnable and useNameSplicing are not copied;
        // the cached _script is cleared.
        this.name = origin.name;
        this.description = origin.description;
        this.alpha = origin.alpha;
        this.bgPath = origin.bgPath;

        this.code = origin.code;
        this.left = origin.left;
        this.top = origin.top;
        this.raw_x = origin.raw_x;
        this.raw_y = origin.raw_y;
        this.radius = origin.radius;
        this.mode = origin.mode;
        this.useRelative = origin.useRelative;
        this.script = origin.script;
        this._script = null;
        this.resIconId = origin.resIconId;
        this.resBGId = origin.resBGId;
        this.iconPath = origin.iconPath;
        this.bgPath = origin.bgPath;
        this.iconRotation = origin.iconRotation;
        this.vibrate = origin.vibrate;
    }

    /**
     * 轻微比较，如果 position，size，description, mode发生了改变，即不相同
     * 不是非常严格的对比
     *
     * @param target 对比目标
     * @return 是否相同
     */
    public boolean mildEquals(BtnParams target) {
        if (target == null) {
            return false;
        }
        // Example: two buttons at the same left, top and radius, with the same description and
        // mode, are mildly equal even when their codes differ.
        return top == target.top &&
            left == target.left &&
            radius == target.radius &&
            TextUtils.equals(description, target.description) &&
            mode == target.mode;
    }
}
