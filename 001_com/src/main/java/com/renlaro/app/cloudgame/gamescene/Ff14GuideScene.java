/*
 * Watches the game picture for four screens described by pixel samples and reacts to each one. On
 * the controller-mode screen it injects a down-then-B key sequence through the game connection and
 * shows a toast. On the other three screens it shows tap-to-dismiss tip overlays on the game
 * layout. Each tip stores a preference flag, and isSceneShown reads those flags, plus the
 * in-memory gameStarting flag, to report which screens were already handled. View work is posted
 * to the UI thread, while key injection and its pauses block the thread that calls onSceneMatched.
 */
package com.renlaro.app.cloudgame.gamescene;

import com.renlaro.app.cloudgame.R;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.CloudGamePlayer;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.ParamsBuilder;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.uikit.container.HollowMaskFrameLayout;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.handle.VirtualPadView;
import com.renlaro.handle.entity.KeyDataEvent;

import java.util.ArrayList;
import java.util.Map;

/**
 * FF14 的场景识别与引导提示
 */
public class Ff14GuideScene extends PixelSceneProcessor {
    /**
     * 游戏id
     */
    public static final int GAME_ID_FF14 = 1106;
    /**
     * Second game id that GameSceneFactory also routes to this scene.
     */
    public static final int GAME_ID_FF14_ALT = 1000031;
    /**
     * 是否显示过开始游戏提示
     */
    private static final String KEY_SHOW_KEY_GUIDE = "sp_key_show_key_guide_final_fantasy_14";
    /**
     * 是否显示过创建角色步骤
     */
    private static final String KEY_SHOW_CREATE_ROLE = "sp_key_show_create_role_final_fantasy_14";
    /**
     * 是否显示过输入名称步骤
     */
    private static final String KEY_SHOW_INPUT_ROLE_NAME = "sp_key_show_input_role_name_final_fantasy_14";

    private static final PixelScene SELECT_PAD_MODE_STEP = PixelScene.create("选择游戏模式", new ArrayList<PixelSample>() {{
        add(new PixelSample(597, 332, 249, 249, 249));
        add(new PixelSample(554, 365, 227, 224, 208));
        add(new PixelSample(495, 383, 227, 221, 205));
        add(new PixelSample(509, 385, 233, 226, 206));
        add(new PixelSample(521, 384, 55, 48, 37));
    }});

    private static final PixelScene CREATE_ROLE_STEP = PixelScene.create("创建角色", new ArrayList<PixelSample>() {{
        add(new PixelSample(615, 64, 198, 252, 255));
        add(new PixelSample(632, 62, 193, 240, 255));
        add(new PixelSample(649, 68, 222, 255, 255));
        add(new PixelSample(666, 66, 224, 255, 255));
        add(new PixelSample(532, 33, 58, 57, 57));
        add(new PixelSample(823, 32, 255, 253, 240));
        add(new PixelSample(829, 105, 255, 255, 253));
        add(new PixelSample(1157, 166, 203, 246, 248));
        add(new PixelSample(1168, 175, 228, 255, 255));
    }});

    /**
     * The seven samples here are the first seven of CREATE_ROLE_STEP, so any frame matching the
     * create-role step also matches this one; gameStarting keeps this step reported as shown while
     * the start tip is up.
     */
    private static final PixelScene START_GAME_STEP = PixelScene.create("开始游戏", new ArrayList<PixelSample>() {{
        add(new PixelSample(615, 64, 198, 252, 255));
        add(new PixelSample(632, 62, 193, 240, 255));
        add(new PixelSample(649, 68, 222, 255, 255));
        add(new PixelSample(666, 66, 224, 255, 255));
        add(new PixelSample(532, 33, 58, 57, 57));
        add(new PixelSample(823, 32, 255, 253, 240));
        add(new PixelSample(829, 105, 255, 255, 253));
    }});

    private static final PixelScene INPUT_NAME_STEP = PixelScene.create("输入昵称", new ArrayList<PixelSample>() {{
        add(new PixelSample(449, 201, 185, 251, 255));
        add(new PixelSample(472, 209, 120, 187, 233));
        add(new PixelSample(458, 269, 251, 240, 205));
        add(new PixelSample(820, 288, 248, 235, 178));
        add(new PixelSample(588, 242, 199, 255, 255));
        add(new PixelSample(681, 243, 221, 255, 255));
    }});

    /**
     * 游戏连接
     */
    private final CloudGamePlayer channel;
    /**
     * Set when CREATE_ROLE_STEP matches and cleared when its tip is dismissed; while it is true,
     * isSceneShown reports START_GAME_STEP as shown.
     */
    private boolean gameStarting;

    public Ff14GuideScene(GameSceneManager manager, CloudGamePlayer channel, FrameLayout gameLayout,
                          VirtualPadView padView) {
        super(manager, gameLayout, padView);
        this.channel = channel;
        addScene(SELECT_PAD_MODE_STEP);
        addScene(CREATE_ROLE_STEP);
        addScene(START_GAME_STEP);
        addScene(INPUT_NAME_STEP);
    }

    @Override
    protected boolean onSceneMatched(final PixelScene scene) {

        if (scene == SELECT_PAD_MODE_STEP) {
            // Presses down, then B, with pauses taken by sendKey: down 100 ms, up 200 ms, B down
            // 100 ms, B up with no wait, about 400 ms in all before the toast is scheduled.
            sendKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, 100L);
            sendKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN, 200L);
            sendKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, 100L);
            sendKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B, 0);

            // The toast is posted through AppTaskExecutor with a 100 ms delay rather than shown
            // from this thread.
            AppTaskExecutor.postDelayed(100L, new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showAppShortToast("已为您自动选择手柄模式");
                }
            });

            BizLogBuilder.map("action_scene_capture").putValue("column", "ff14").putValue("k1",
                "select_pad_mode").commitAsync();

            // 耗时操作
            try {
                // Holds the calling thread for 2 s after the key sequence before returning; an
                // interrupt is logged and the method returns at once.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                LogFacade.warnObject(e);
            }

            return true;


        } else if (scene == CREATE_ROLE_STEP) {
            // Raised before the tip is posted so START_GAME_STEP, whose samples are a subset of
            // this scene's, counts as shown until the user dismisses the tip.
            gameStarting = true;
            BizLogBuilder.map("action_scene_capture").putValue("column", "ff14").putValue("k1",
                "start_game").commitAsync();

            // Stores the flag that isSceneShown checks for CREATE_ROLE_STEP.
            AppContext.getInstance().getPreferences().putBoolean(KEY_SHOW_KEY_GUIDE, true);
            AppTaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addTipView(R.layout.cg_ff14_tip_start_game, new Runnable() {
                        @Override
                        public void run() {
                            gameStarting = false;
                        }
                    });
                }
            });
            return true;

        } else if (scene == START_GAME_STEP) {
            BizLogBuilder.map("action_scene_capture").putValue("column", "ff14").putValue("k1",
                "create_role").commitAsync();

            // Stores the flag that isSceneShown checks for START_GAME_STEP; this tip has no
            // dismiss callback.
            AppContext.getInstance().getPreferences().putBoolean(KEY_SHOW_CREATE_ROLE, true);
            AppTaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addTipView(R.layout.cg_ff14_tip_create_role, null);
                }
            });
            return true;

        } else if (scene == INPUT_NAME_STEP) {
            // Two-stage tip: dismissing the first layout adds the second, which is cast to
            // HollowMaskFrameLayout and given a cut-out rectangle.
            AppContext.getInstance().getPreferences().putBoolean(KEY_SHOW_INPUT_ROLE_NAME, true);
            AppTaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addTipView(R.layout.cg_ff14_tip_input_role_name_step1,
                               new Runnable() {
                        @Override
                        public void run() {
                            View view = addTipView(R.layout.cg_ff14_tip_input_role_name_step2, null);
                            if (view != null) {
                                HollowMaskFrameLayout maskFrameLayout = (HollowMaskFrameLayout) view;
                                // The sums reduce to left 430 and top 180; these, along with 422
                                // by 350, go through scaleX and scaleY before forming the
                                // rectangle.
                                int left = scaleX(432 + 430 - 432);
                                int top = scaleY(331 + 180 - 331);
                                int width = scaleX(422);
                                int height = scaleY(350);
                                maskFrameLayout.setRect(new Rect(left, top, left + width, top + height));
                            }
                        }
                    });
                }
            });
            return true;

        }

        // Scenes other than the four registered ones are not handled here.
        return false;
    }

    @Override
    protected boolean isSceneShown(PixelScene scene) {
        if (scene == CREATE_ROLE_STEP) {
            return AppContext.getInstance().getPreferences().getBoolean(KEY_SHOW_KEY_GUIDE, false);
        } else if (scene == START_GAME_STEP) {
            return gameStarting || AppContext.getInstance().getPreferences().getBoolean(KEY_SHOW_CREATE_ROLE, false);
        } else if (scene == INPUT_NAME_STEP) {
            return AppContext.getInstance().getPreferences().getBoolean(KEY_SHOW_INPUT_ROLE_NAME, false);
        } else {
            return false;
        }
    }

    /**
     * Touches views, and every caller reaches it through AppTaskExecutor.runOnUiThread. Inflates
     * without attaching so layout params come from gameLayout, then adds the view; a tap hides and
     * removes it and then runs onDismiss if given. Returns null and adds nothing when gameLayout
     * is null.
     */
    private View addTipView(int layoutId, @Nullable final Runnable onDismiss) {
        if (gameLayout == null) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(gameLayout.getContext());
        final View tipView = inflater.inflate(layoutId, gameLayout, false);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView.setVisibility(View.GONE);
                gameLayout.removeView(tipView);

                if (onDismiss != null) {
                    onDismiss.run();
                }
            }
        });
        gameLayout.addView(tipView);
        return tipView;
    }

    /**
     * Sends one key event. On padView's handler it builds a KeyDataEvent with the keycode as a
     * decimal string, serializes it to JSON together with the pad's current mode and passes it to
     * channel.onKeyEvent. The calling thread then sleeps sleepAfterSend ms so consecutive calls
     * are spaced. An interrupt ends the pause early and is only logged.
     */
    private void sendKey(final int action, final int keycode, long sleepAfterSend) {
        padView.postToHandler(new Runnable() {
            @Override
            public void run() {
                KeyDataEvent event = new KeyDataEvent();
                event.setAction(action);
                event.setKeycode(String.valueOf(keycode));
                Map<String, Object> params = new ParamsBuilder().put("event", JsonUtils.toJson(event))
                    .put("pad_mode", padView.getPadMode())
                    .getParams();
                channel.onKeyEvent(params);
            }
        }, 0);

        try {
            Thread.sleep(sleepAfterSend);
        } catch (InterruptedException e) {
            LogFacade.warnObject(e);
        }
    }
}
