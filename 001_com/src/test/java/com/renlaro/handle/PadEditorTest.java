package com.renlaro.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppEnvironment;
import com.renlaro.app.libraries.channel.BaseLibraryInitializer;
import com.renlaro.app.libraries.channel.PreferenceStore;
import com.renlaro.app.libraries.channel.R;
import com.renlaro.app.libraries.channel.SdkContext;
import com.renlaro.handle.model.BtnParams;
import com.renlaro.handle.model.GamePadConfig;
import com.renlaro.handle.view.AcgPCKeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The pad editor (设置 → 键盘鼠标's 编辑): a key moved and a keyboard key added are saved with 保存布局 and
 * kept in a new play; 恢复默认 in the editor reopened then brings the game's layout back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w760dp-h360dp")
public class PadEditorTest {
    private static final int GAME = 8;
    private static final String MOUSE_LEFT = "304";
    private static final String KEY_Q = "45";

    /** The app's context and preferences, as the start hands them out. */
    private static void init() {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        AppContext.getInstance().setEnvironment(new AppEnvironment(RuntimeEnvironment.getApplication()));
        BaseLibraryInitializer.init(RuntimeEnvironment.getApplication());
        SdkContext sdk = new SdkContext();
        ReflectionHelpers.callInstanceMethod(sdk, "setContext", ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
        PreferenceStore.setProvider(sdk);
    }

    /** A play's pad in the editor, as the play view opens it: the saved layout, else the game's own. */
    private static VirtualPadView editor(GamePadConfig game) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        VirtualPadView pad = new VirtualPadView(activity);
        pad.setGameId(GAME);
        container.addView(pad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (PadSettings.hasConfig(GAME, 1)) {
            pad.setPadMode(1);
        } else {
            pad.applyConfig(game.getMouseKeyConfig());
        }
        pad.enterEditMode(game.getMouseKeyConfig(), null);
        ShadowLooper.idleMainLooper();
        return pad;
    }

    private static void touch(View view, int action, float x, float y, long downTime, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
    }

    /** The game's mouse-key layout with the left mouse key as given. */
    private static GamePadConfig game(int leftDp, boolean relative) {
        GamePadConfig game = GamePadConfig.getTestData(GAME, "");
        for (BtnParams b : game.getMouseKeyConfig().getBtnParamsList()) {
            if (MOUSE_LEFT.equals(b.getCode())) {
                b.setLeft(leftDp);
                b.setRaw_x(leftDp);
                b.setRaw_y(200);
                b.setUseRelative(relative);
            }
        }
        return game;
    }

    private static int left(VirtualPadView pad, String code) {
        return ((ViewGroup.MarginLayoutParams) pad.findButtonView(code).getLayoutParams()).leftMargin;
    }

    @Test
    public void aMovedAndAnAddedKeyAreKeptInANewPlayAndTheDefaultComesBack() {
        init();
        GamePadConfig game = GamePadConfig.getTestData(GAME, "");
        VirtualPadView pad = editor(game);
        int defaultLeft = left(pad, MOUSE_LEFT);

        // a finger drags the left mouse key 100 px to the left, quickly: a drag, not a tap on the key
        View key = pad.findButtonView(MOUSE_LEFT);
        long down = SystemClock.uptimeMillis();
        touch(key, MotionEvent.ACTION_DOWN, 200, 100, down, down);
        for (int i = 1; i <= 6; i++) {
            touch(key, MotionEvent.ACTION_MOVE, 200 - 20 * i, 100, down, down + 20 * i);
        }
        touch(key, MotionEvent.ACTION_UP, 80, 100, down, down + 150);
        int movedLeft = left(pad, MOUSE_LEFT);
        assertNotEquals(defaultLeft, movedLeft);
        assertNull(pad.findViewById(R.id.edit_view_root));

        // 添加 → 键盘按键 → the keyboard's q
        pad.findViewById(R.id.cloudgame_custompad_add_btn).performClick();
        pad.findViewById(R.id.btn_add_keyboard_key).performClick();
        ShadowLooper.idleMainLooper();
        AcgPCKeyboardView keyboard = pad.findViewById(R.id.acg_keyboard);
        for (Keyboard.Key k : keyboard.getKeyboard().getKeys()) {
            if ("q".contentEquals(k.label)) {
                float x = keyboard.getPaddingLeft() + k.x + k.width / 2f;
                float y = keyboard.getPaddingTop() + k.y + k.height / 2f;
                long at = SystemClock.uptimeMillis();
                touch(keyboard, MotionEvent.ACTION_DOWN, x, y, at, at);
                touch(keyboard, MotionEvent.ACTION_UP, x, y, at, at + 50);
            }
        }
        ShadowLooper.idleMainLooper();
        assertNotNull(pad.findButtonView(KEY_Q));
        pad.findViewById(R.id.cloudgame_custompad_save_btn).performClick();

        // a new play (the game's layout fetched anew): the moved key and the added one are there
        VirtualPadView next = editor(GamePadConfig.getTestData(GAME, ""));
        assertNotNull(next.findButtonView(KEY_Q));
        // (a place is kept in whole dp, rounded)
        assertEquals(movedLeft, left(next, MOUSE_LEFT), 2);

        // the first play's editor again: 恢复默认, then 保存布局 on the next frame
        pad.enterEditMode(game.getMouseKeyConfig(), null);
        pad.findViewById(R.id.cloudgame_custompad_default_btn).performClick();
        ShadowLooper.idleMainLooper();
        pad.findViewById(R.id.cloudgame_custompad_save_btn).performClick();
        VirtualPadView after = editor(GamePadConfig.getTestData(GAME, ""));
        assertNull(after.findButtonView(KEY_Q));
        assertEquals(defaultLeft, left(after, MOUSE_LEFT), 2);
    }

    /** A key placed by a point, not by its edges, keeps its place when saved and loaded again. */
    @Test
    public void aKeyPlacedByAPointKeepsItsPlaceWhenSaved() {
        init();
        VirtualPadView pad = editor(game(300, false));
        int placed = left(pad, MOUSE_LEFT);
        pad.findViewById(R.id.cloudgame_custompad_save_btn).performClick();
        assertEquals(placed, left(editor(game(300, false)), MOUSE_LEFT), 2);
    }

    /** 恢复默认, then 取消 and 确定 to drop the change: the saved layout shows again, not the default. */
    @Test
    public void cancellingARestoredDefaultShowsTheSavedLayout() {
        init();
        PadSettings.saveConfig(game(300, true).getMouseKeyConfig());
        VirtualPadView pad = editor(game(100, true));
        int saved = left(pad, MOUSE_LEFT);
        pad.findViewById(R.id.cloudgame_custompad_default_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertNotEquals(saved, left(pad, MOUSE_LEFT));
        pad.findViewById(R.id.cloudgame_custompad_cancel_btn_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(saved, left(pad, MOUSE_LEFT));
    }
}
