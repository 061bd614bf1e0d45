/*
 * Describes one virtual game-pad layout: its mode, deadzone, mouse mode, right-screen gesture
 * flag, owner and share fields, and its list of BtnParams buttons. clone() copies the object and
 * gives the copy its own list of cloned buttons. Two static caches hold default button lists, one
 * for the handle layout and one for the mouse/keyboard layout. Each cache is filled either through
 * its reset method or by building the built-in list on the first request, and each request returns
 * a new list of clones taken from that cache. Passing null to a reset method empties that cache,
 * so the next request builds the built-in list again.
 */
package com.renlaro.handle.model;

import android.support.annotation.Keep;
import android.view.KeyEvent;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Code shrinkers leave this class and its members in place, because fastjson reaches the getters
 * and setters by reflection when it converts the config to or from JSON.
 */
@Keep
public class VirtualPadConfig implements Serializable, Cloneable {

    /**
     * 模式，取值见 {@link PadModes}
     */
    private int padMode = 0;

    /**
     * Starts at -1. Its getter and setter are excluded from fastjson, so written JSON has no
     * gameId and a config read back from JSON keeps -1 until setGameId is called.
     */
    private int gameId = -1;

    private long uid;

    /**
     * Defaults to 50. The setter accepts any int, so no range is enforced here.
     */
    private int deadzone = 50;

    /**
     * Stored as an int mode and written to JSON through getMouseMode. isUseMouse only tests it
     * against zero, so a value of 2 counts as using the mouse just as 1 does.
     */
    private int mouseMode = 0;

    /**
     * 是否支持右侧屏幕手势，默认支持
     */
    private boolean useRightScreenGesture = true;

    private String shareUserName;

    /**
     * Starts as an empty list, not null, so clone() can size its copy from it unless
     * setBtnParamsList has stored null.
     */
    private List<BtnParams> btnParamsList = new ArrayList<>();

    public int getPadMode() {
        return this.padMode;
    }

    /**
     * serialize=false on the getter keeps gameId out of JSON output, and the matching flag on
     * setGameId keeps incoming JSON from setting it.
     */
    @JSONField(serialize = false, deserialize = false)
    public int getGameId() {
        return this.gameId;
    }

    public List<BtnParams> getBtnParamsList() {
        return btnParamsList;
    }

    public void setBtnParamsList(List<BtnParams> btnParamsList) {
        this.btnParamsList = btnParamsList;
    }

    public void setPadMode(int padMode) {
        this.padMode = padMode;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getShareUserName() {
        return shareUserName;
    }

    public void setShareUserName(String shareUserName) {
        this.shareUserName = shareUserName;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getDeadzone() {
        return deadzone;
    }

    public void setDeadzone(int deadzone) {
        this.deadzone = deadzone;
    }

    /**
     * Derived from mouseMode and excluded from JSON, so no separate useMouse key is written or
     * read, and mouseMode alone carries this state.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isUseMouse() {
        return mouseMode != 0;
    }

    public void setMouseMode(int mouseMode) {
        this.mouseMode = mouseMode;
    }

    public int getMouseMode() {
        return this.mouseMode;
    }

    public boolean isUseRightScreenGesture() {
        return useRightScreenGesture;
    }

    public void setUseRightScreenGesture(boolean useRightScreenGesture) {
        this.useRightScreenGesture = useRightScreenGesture;
    }

    /**
     * Gives the copy its own list holding a clone of every button, so editing the copy's buttons
     * or list leaves the original's alone.
     */
    @Override
    public VirtualPadConfig clone() {
        try {
            // Object.clone copies fields one by one, so at this point config.btnParamsList is
            // still the same list object as this.btnParamsList. The primitive fields and the
            // immutable String are copied safely this way.
            VirtualPadConfig config = (VirtualPadConfig) super.clone();
            List<BtnParams> tempList = new ArrayList<>(getBtnParamsList().size());
            // The loop reads the shared list before it is replaced. It would give the same
            // elements if it used this.btnParamsList.
            for (BtnParams i : config.btnParamsList) {
                tempList.add(i.clone());
            }
            // Without this assignment the copy and the original would share one list, and adding
            // or removing a button on either would show in both.
            config.setBtnParamsList(tempList);
            return config;
        } catch (CloneNotSupportedException ce) {
            return null;
        }
    }

    /**
     * These are the values for padMode, as its field comment says. The default padMode of 0 equals
     * first, and setPadMode does not check that a value lies within 0 to 3.
     */
    public static class PadModes {

        public static final int first = 0;

        public static final int second = 1;

        public static final int third = 2;

        public static final int fourth = 3;
    }

    /**
     * Shared by every instance. null means no list is cached yet, and defaultHandleConfig then
     * builds the built-in buttons into it.
     */
    private static List<BtnParams> handleDefaultConfig;

    /**
     * Copies the container, so adding or removing items in the caller's list later does not change
     * the cache. The BtnParams objects themselves are stored as passed, and later requests clone
     * them in their current state. An empty list is cached as empty, not null, so later requests
     * return empty lists and never rebuild the built-in buttons.
     */
    public static void resetDefaultHandleConfig(List<BtnParams> btnParams) {
        if (btnParams == null) {
            handleDefaultConfig = null;
            return;
        }
        handleDefaultConfig = new ArrayList<>(btnParams.size());
        handleDefaultConfig.addAll(btnParams);
    }

    /**
     * 默认的手柄按键配置
     *
     * @return List<BtnParams>
     */
    public static List<BtnParams> defaultHandleConfig() {
        // Every call made after the cache is filled takes this branch, so callers can change the
        // returned buttons without affecting the cache.
        if (handleDefaultConfig != null) {
            List<BtnParams> ret = new ArrayList<>(handleDefaultConfig.size());
            for (BtnParams i : handleDefaultConfig) {
                ret.add(i.clone());
            }
            return ret;
        }

        //默认的手柄按键配置
        handleDefaultConfig = new ArrayList<BtnParams>();

        //LT按键
        BtnParams btnLB = new BtnParams();
        // Each button gets left, top, R and name, then either a KeyEvent key code through
        // setIntCode or a string code through setCode.
        btnLB.setLeft(39);
        btnLB.setTop(24);
        btnLB.setR(30);
        btnLB.setName("LT");
        btnLB.setIntCode(KeyEvent.KEYCODE_BUTTON_L2);
        handleDefaultConfig.add(btnLB);

        //LB按键
        BtnParams btnLT = new BtnParams();
        btnLT.setLeft(59);
        btnLT.setTop(64);
        btnLT.setR(30);
        btnLT.setName("LB");
        btnLT.setIntCode(KeyEvent.KEYCODE_BUTTON_L1);
        handleDefaultConfig.add(btnLT);

        //RT按键
        BtnParams btnRB = new BtnParams();
        // RT and RB use the same top and R as LT and LB, with the sign of left reversed: 39
        // becomes -39 and 59 becomes -59.
        btnRB.setLeft(-39);
        btnRB.setTop(24);
        btnRB.setR(30);
        btnRB.setName("RT");
        btnRB.setIntCode(KeyEvent.KEYCODE_BUTTON_R2);
        handleDefaultConfig.add(btnRB);

        //RB按键
        BtnParams btnRT = new BtnParams();
        btnRT.setLeft(-59);
        btnRT.setTop(64);
        btnRT.setR(30);
        btnRT.setName("RB");
        btnRT.setIntCode(KeyEvent.KEYCODE_BUTTON_R1);
        handleDefaultConfig.add(btnRT);

        //Select按键
        BtnParams btnSelect = new BtnParams();
        // Select and Start also mirror each other, at left 236 and -236, and both turn name
        // splicing off.
        btnSelect.setLeft(236);
        btnSelect.setTop(16);
        btnSelect.setR(30);
        btnSelect.setName("Select");
        btnSelect.setUseNameSplicing(false);
        btnSelect.setIntCode(KeyEvent.KEYCODE_BUTTON_SELECT);
        handleDefaultConfig.add(btnSelect);

        //Start按键
        BtnParams btnStart = new BtnParams();
        btnStart.setLeft(-236);
        btnStart.setTop(16);
        btnStart.setR(30);
        btnStart.setName("Start");
        btnStart.setUseNameSplicing(false);
        btnStart.setIntCode(KeyEvent.KEYCODE_BUTTON_START);
        handleDefaultConfig.add(btnStart);

        //JoystickLeft按键
        BtnParams btnJoystickLeft = new BtnParams();
        btnJoystickLeft.setLeft(37);
        btnJoystickLeft.setTop(-30);
        btnJoystickLeft.setR(60);
        btnJoystickLeft.setName("JoystickLeft");
        // Both joysticks and Ten take a string code through setCode instead of a KeyEvent key
        // code, and each has R 60 where most other buttons have 30.
        btnJoystickLeft.setCode("301");
        btnJoystickLeft.setUseNameSplicing(false);
        handleDefaultConfig.add(btnJoystickLeft);

        //JoystickRight按键
        BtnParams btnJoystickRight = new BtnParams();
        btnJoystickRight.setLeft(-193);
        btnJoystickRight.setTop(-17);
        btnJoystickRight.setR(60);
        btnJoystickRight.setName("JoystickRight");
        btnJoystickRight.setCode("302");
        btnJoystickRight.setUseNameSplicing(false);
        handleDefaultConfig.add(btnJoystickRight);

        //点击JoystickLeft按键
        BtnParams btnJoystickLeftClick = new BtnParams();
        btnJoystickLeftClick.setLeft(15);
        btnJoystickLeftClick.setTop(-130);
        btnJoystickLeftClick.setR(30);
        btnJoystickLeftClick.setName("LS");
        btnJoystickLeftClick.setIntCode(KeyEvent.KEYCODE_BUTTON_THUMBL);
        btnJoystickLeftClick.setM(1);
        handleDefaultConfig.add(btnJoystickLeftClick);

        //点击JoystickRight按键
        BtnParams btnJoystickRightClick = new BtnParams();
        btnJoystickRightClick.setLeft(-7);
        btnJoystickRightClick.setTop(-143);
        btnJoystickRightClick.setR(30);
        btnJoystickRightClick.setName("RS");
        btnJoystickRightClick.setIntCode(KeyEvent.KEYCODE_BUTTON_THUMBR);
        btnJoystickRightClick.setM(1);
        handleDefaultConfig.add(btnJoystickRightClick);

        //Ten按键
        BtnParams btnTen = new BtnParams();
        btnTen.setLeft(165);
        btnTen.setTop(-30);
        btnTen.setR(60);
        btnTen.setName("Ten");
        btnTen.setCode("300");
        btnTen.setUseNameSplicing(false);
        handleDefaultConfig.add(btnTen);

        // B按键
        BtnParams handleB = new BtnParams();
        handleB.setLeft(-40);
        handleB.setTop(-65);
        handleB.setR(30);
        handleB.setName("B");
        handleB.setIntCode(KeyEvent.KEYCODE_BUTTON_B);
        handleDefaultConfig.add(handleB);

        // Y按键
        BtnParams handleY = new BtnParams();
        handleY.setLeft(-82);
        handleY.setTop(-99);
        handleY.setR(30);
        handleY.setName("Y");
        handleY.setIntCode(KeyEvent.KEYCODE_BUTTON_Y);
        handleDefaultConfig.add(handleY);

        // X按键
        BtnParams handleX = new BtnParams();
        handleX.setLeft(-124);
        handleX.setTop(-65);
        handleX.setR(30);
        handleX.setName("X");
        handleX.setIntCode(KeyEvent.KEYCODE_BUTTON_X);
        handleDefaultConfig.add(handleX);

        // A按键
        BtnParams handleA = new BtnParams();
        handleA.setLeft(-82);
        handleA.setTop(-30);
        handleA.setR(30);
        handleA.setName("A");
        handleA.setIntCode(KeyEvent.KEYCODE_BUTTON_A);
        handleDefaultConfig.add(handleA);

        // The first build also returns deep copies, so the caller's list never holds the objects
        // cached in handleDefaultConfig.
        // Every call (via the branch above) hands out deep copies via BtnParams.clone().
        return defaultHandleConfig();
    }

    /**
     * The mouse/keyboard counterpart of handleDefaultConfig. It follows the same null rule and is
     * read in the same way by defaultMouseKeyConfig.
     */
    private static List<BtnParams> mousekeyDefaultConfig;

    /**
     * Follows the same rules as resetDefaultHandleConfig: a new container holding the same button
     * objects, with null clearing the cache and an empty list staying cached.
     */
    public static void resetDefaultMouseKeyConfig(List<BtnParams> btnParams) {
        if (btnParams == null) {
            mousekeyDefaultConfig = null;
            return;
        }
        mousekeyDefaultConfig = new ArrayList<>(btnParams.size());
        mousekeyDefaultConfig.addAll(btnParams);
    }

    /**
     * 默认的鼠标/键盘按键配置
     *
     * @return List<BtnParams>
     */
    public static List<BtnParams> defaultMouseKeyConfig() {
        // Hands out clones here as well, so a caller's edits never reach the cached mouse/keyboard
        // buttons.
        if (mousekeyDefaultConfig != null) {
            List<BtnParams> ret = new ArrayList<>(mousekeyDefaultConfig.size());
            for (BtnParams i : mousekeyDefaultConfig) {
                ret.add(i.clone());
            }
            return ret;
        }

        // Assigned before filling so that the final recursive call finds it non-null. The list
        // built below holds 16 buttons.
        mousekeyDefaultConfig = new ArrayList<BtnParams>();

        BtnParams firstDefaultBtn = new BtnParams();

        /******** 鼠标和Ten ********/
        BtnParams mouseW = new BtnParams();
        // The five mouse-wheel and mouse-button entries use string codes through setCode and turn
        // name splicing off.
        mouseW.setTop(95);
        mouseW.setLeft(-11);
        mouseW.setR(30);
        mouseW.setName("MouseWheel");
        mouseW.setCode("303");
        mouseW.setUseNameSplicing(false);
        mousekeyDefaultConfig.add(mouseW);

        BtnParams mouseWUp = new BtnParams();
        mouseWUp.setTop(-12);
        mouseWUp.setLeft(250);
        mouseWUp.setR(30);
        mouseWUp.setName("MouseWheelUp");
        mouseWUp.setCode("306");
        mouseWUp.setUseNameSplicing(false);
        mousekeyDefaultConfig.add(mouseWUp);

        BtnParams mouseWDown = new BtnParams();
        mouseWDown.setTop(-12);
        mouseWDown.setLeft(-145);
        mouseWDown.setR(30);
        mouseWDown.setName("MouseWheelDown");
        mouseWDown.setCode("307");
        mouseWDown.setUseNameSplicing(false);
        mousekeyDefaultConfig.add(mouseWDown);

        BtnParams mouseL = new BtnParams();
        mouseL.setTop(-64);
        mouseL.setLeft(-48);
        mouseL.setR(32);
        mouseL.setName("MouseLeft");
        mouseL.setCode("304");
        mouseL.setM(2);
        mouseL.setUseNameSplicing(false);
        mousekeyDefaultConfig.add(mouseL);

        BtnParams mouseR = new BtnParams();
        mouseR.setTop(-14);
        mouseR.setLeft(-35);
        mouseR.setR(32);
        mouseR.setName("MouseRight");
        mouseR.setCode("305");
        mouseR.setUseNameSplicing(false);
        mousekeyDefaultConfig.add(mouseR);

        BtnParams ten = new BtnParams();
        ten.setTop(-36);
        ten.setLeft(40);
        ten.setR(60);
        ten.setName("Ten");
        ten.setCode("300");
        ten.setM(1);
        ten.setUseNameSplicing(false);
        mousekeyDefaultConfig.add(ten);

        //Esc
        BtnParams esc = new BtnParams();
        esc.setTop(41);
        esc.setLeft(11);
        esc.setR(30);
        // The keyboard keys from Esc through E each use a KeyEvent key code through setIntCode and
        // turn name splicing on, unlike the mouse entries above them.
        esc.setIntCode(KeyEvent.KEYCODE_ESCAPE);
        esc.setName("Esc");
        esc.setUseNameSplicing(true);
        mousekeyDefaultConfig.add(esc);

        //Enter
        BtnParams enter = new BtnParams();
        enter.setTop(41);
        enter.setLeft(-11);
        enter.setR(30);
        enter.setIntCode(KeyEvent.KEYCODE_ENTER);
        enter.setName("Enter");
        enter.setUseNameSplicing(true);
        mousekeyDefaultConfig.add(enter);

        //Ctrl
        BtnParams crtl = new BtnParams();
        crtl.setTop(-12);
        crtl.setLeft(193);
        crtl.setR(30);
        crtl.setIntCode(KeyEvent.KEYCODE_CTRL_LEFT);
        crtl.setName("Ctrl");
        crtl.setUseNameSplicing(true);
        mousekeyDefaultConfig.add(crtl);

        //Space
        BtnParams space = new BtnParams();
        space.setTop(-12);
        space.setLeft(-199);
        space.setR(30);
        space.setIntCode(KeyEvent.KEYCODE_SPACE);
        space.setName("Space");
        space.setUseNameSplicing(true);
        mousekeyDefaultConfig.add(space);

        //X
        BtnParams x = new BtnParams();
        x.setTop(-145);
        x.setLeft(-11);
        x.setR(30);
        x.setIntCode(KeyEvent.KEYCODE_X);
        x.setName("X");
        x.setUseNameSplicing(true);
        mousekeyDefaultConfig.add(x);

        //F
        BtnParams f = new BtnParams();
        f.setTop(-99);
        f.setLeft(-11);
        f.setR(30);
        f.setIntCode(KeyEvent.KEYCODE_F);
        f.setName("F");
        f.setUseNameSplicing(true);
        mousekeyDefaultConfig.add(f);

        //Y
        BtnParams y = new BtnParams();
        y.setTop(-130);
        y.setLeft(-58);
        y.setR(30);
        y.setIntCode(KeyEvent.KEYCODE_Y);
        y.setName("Y");
        y.setUseNameSplicing(true);
        mousekeyDefaultConfig.add(y);

        //T
        BtnParams t = new BtnParams();
        t.setTop(-108);
        t.setLeft(-106);
        t.setR(30);
        t.setIntCode(KeyEvent.KEYCODE_T);
        t.setName("T");
        t.setUseNameSplicing(true);
        mousekeyDefaultConfig.add(t);

        //R
        BtnParams r = new BtnParams();
        r.setTop(-76);
        r.setLeft(-147);
        r.setR(30);
        r.setIntCode(KeyEvent.KEYCODE_R);
        r.setName("R");
        r.setUseNameSplicing(true);
        mousekeyDefaultConfig.add(r);

        //E
        BtnParams e = new BtnParams();
        e.setTop(-53);
        e.setLeft(-104);
        e.setR(30);
        e.setIntCode(KeyEvent.KEYCODE_E);
        e.setName("E");
        e.setUseNameSplicing(true);
        mousekeyDefaultConfig.add(e);

        // Same as the handle list: the first call, like later calls, returns deep copies that
        // share no BtnParams objects with the cached mousekeyDefaultConfig.
        return defaultMouseKeyConfig();
    }
}
