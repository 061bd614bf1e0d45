/*
 * Shows first-run tutorial overlays for one game by recognizing four screens in captured frames.
 * Each screen is a PixelScene of fixed RGB samples in 1280x720 coordinates. The inherited onFrame
 * compares frames with the registered scenes and calls onSceneMatched on a hit. That method marks
 * the scene shown, in memory and in preferences, and then starts a chain of GuideBuilder overlays.
 * isSceneShown reads the same flags, so a handled scene is refused by addScene on later
 * registrations and is pruned from matching on the next frame.
 */
package com.renlaro.app.cloudgame.gamescene;

import com.renlaro.app.cloudgame.R;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.handle.VirtualPadView;

import java.util.ArrayList;

public class ArkGuideProcessor extends PixelSceneProcessor {

    public static final int ARK_SCENE_ID = 1000032;
    public static final int ARK_REQUEST_CODE = 1162044;

    /**
     * Each key is paired with an in-memory flag. The flag is set the moment a scene matches and is
     * checked first in isSceneShown, while the stored key keeps the scene suppressed for later
     * processor instances.
     */
    private static final String KEY_SHOW_START = "sp_key_ark_show_start";
    private boolean startShown;

    private static final String KEY_SINGLE_OPTIONS = "sp_key_ark_show_single_options";
    private boolean singleShown;

    private static final String KEY_SERVER_OPTIONS = "sp_key_ark_show_server_options";
    private boolean serverShown;

    private static final String KEY_PLAY_CHOOSE_22G = "sp_key_ark_show_play_choose_22g";
    private boolean chooseShown;

    /**
     * Every sample must match within the base class tolerance of 30.6 per channel. For example,
     * the first sample expects (170, 200, 254) at x 668, y 126, so a pixel of (180, 190, 250)
     * passes, while one with green 160 fails.
     */
    private static final PixelScene START_SCENE = PixelScene.create("开始", new ArrayList<PixelSample>() {
        {
            add(new PixelSample(668, 126, 170, 200, 254));
            add(new PixelSample(432, 486, 200, 134, 93));
            add(new PixelSample(848, 522, 141, 165, 119));
            add(new PixelSample(949, 50, 148, 229, 249));
            add(new PixelSample(44, 380, 145, 227, 248));
            add(new PixelSample(1180, 580, 150, 221, 237));
        }
    });

    private static final PixelScene SINGLE_OPTIONS_SCENE = PixelScene.create("单人选项", new ArrayList<PixelSample>() {
        {
            add(new PixelSample(537, 56, 151, 223, 241));
            add(new PixelSample(692, 70, 0, 138, 167));
            add(new PixelSample(537, 501, 19, 98, 126));
            add(new PixelSample(743, 600, 17, 99, 125));
            add(new PixelSample(1174, 124, 8, 133, 163));
            add(new PixelSample(763, 194, 47, 105, 108));
        }
    });

    /**
     * Shares its four row-90 samples with CHOOSE_22G_SCENE, so the samples near row 630 tell the
     * two apart. At x 264 this scene expects red 40 and the other expects red 99, a gap of 59 that
     * exceeds the tolerance, so one frame cannot match both.
     */
    private static final PixelScene SERVER_OPTIONS_SCENE = PixelScene.create("服务器选项", new ArrayList<PixelSample>() {
        {
            add(new PixelSample(435, 90, 2, 28, 38));
            add(new PixelSample(485, 90, 5, 31, 40));
            add(new PixelSample(640, 90, 33, 93, 118));
            add(new PixelSample(683, 90, 91, 212, 246));
            add(new PixelSample(264, 630, 40, 97, 117));
            add(new PixelSample(254, 630, 86, 175, 198));
            add(new PixelSample(364, 632, 100, 208, 245));
        }
    });

    private static final PixelScene CHOOSE_22G_SCENE = PixelScene.create("选择22g", new ArrayList<PixelSample>() {
        {
            add(new PixelSample(435, 90, 2, 28, 38));
            add(new PixelSample(485, 90, 5, 31, 40));
            add(new PixelSample(640, 90, 33, 93, 118));
            add(new PixelSample(683, 90, 91, 212, 246));
            add(new PixelSample(264, 630, 99, 187, 211));
            add(new PixelSample(272, 630, 38, 96, 117));
            add(new PixelSample(364, 632, 100, 209, 240));
        }
    });

    /**
     * onFrame tries scenes in the order they are added here. addScene drops any scene already
     * shown, so on a later run only the unseen ones are registered.
     */
    public ArkGuideProcessor(GameSceneManager manager, FrameLayout gameLayout, VirtualPadView padView) {
        super(manager, gameLayout, padView);
        addScene(SERVER_OPTIONS_SCENE);
        addScene(CHOOSE_22G_SCENE);
        addScene(START_SCENE);
        addScene(SINGLE_OPTIONS_SCENE);
    }

    @Override
    protected boolean onSceneMatched(PixelScene scene) {
        if (scene == START_SCENE) {
            // Setting the flag first makes the next frame's isSceneShown return true without
            // depending on the preference read, so the scene is removed instead of matching again.
            startShown = true;
            AppContext.getInstance().getPreferences().putBoolean(
                    KEY_SHOW_START,
                    true
            );
            // First step cuts a hole over the design rect (16,308)-(210,588) and places the image
            // to its right. On a 1920x1080 layout that rect scales by 1.5 to (24,462)-(315,882).
            // Dismissing this step opens the second one.
            new GuideBuilder(gameLayout)
                    .setImageRes(R.drawable.cg_fz_game_guide_1)
                    .setWidth(DensityUtil.dpToPx(400.0F))
                    .setHeight(DensityUtil.dpToPx(104.0F))
                    .setAnchorSide(Gravity.RIGHT)
                    .setRectLeft(16)
                    .setRectTop(308)
                    .setRectRight(210)
                    .setRectBottom(588)
                    .setRoundRadius(DensityUtil.dpToPx(8.0F))
                    .setOnDismiss(new Runnable() {
                        @Override
                        public void run() {
                            // Runs only after the first overlay is tapped away, so the pad button
                            // is looked up then. The hole wraps the button's on-screen bounds,
                            // with the image below it.
                            new GuideBuilder(gameLayout)
                                    .setImageRes(R.drawable.cg_fz_game_guide_2)
                                    .setWidth(DensityUtil.dpToPx(260.0F))
                                    .setHeight(DensityUtil.dpToPx(58.0F))
                                    .setAnchorSide(Gravity.BOTTOM)
                                    .setRoundRadius(DensityUtil.dpToPx(8.0F))
                                    .setAnchor(padView.findButtonView("300"))
                                    .show();
                        }
                    })
                    .show();
        } else if (scene == SINGLE_OPTIONS_SCENE) {
            singleShown = true;
            AppContext.getInstance().getPreferences().putBoolean(
                    KEY_SINGLE_OPTIONS,
                    true
            );
            // First step highlights the design rect (80,96)-(450,226) and centres the image
            // beneath it.
            new GuideBuilder(gameLayout)
                    .setImageRes(R.drawable.cg_fz_game_guide_3)
                    .setRectLeft(80)
                    .setRectTop(96)
                    .setRectRight(450)
                    .setRectBottom(226)
                    .setWidth(DensityUtil.dpToPx(264.0F))
                    .setHeight(DensityUtil.dpToPx(58.0F))
                    .setAnchorSide(Gravity.BOTTOM)
                    .setRoundRadius(DensityUtil.dpToPx(8.0F))
                    .setOnDismiss(new Runnable() {
                        @Override
                        public void run() {
                            // setSquare makes the hole as tall as it is wide, with a radius of
                            // half its width, giving a circle around the button.
                            new GuideBuilder(gameLayout)
                                    .setImageRes(R.drawable.cg_fz_game_guide_4)
                                    .setWidth(DensityUtil.dpToPx(234.0F))
                                    .setHeight(DensityUtil.dpToPx(58.0F))
                                    .setAnchorSide(Gravity.BOTTOM)
                                    .setRoundRadius(DensityUtil.dpToPx(8.0F))
                                    .setSquare(true)
                                    .setAnchor(padView.findButtonView("302"))
                                    .show();
                        }
                    })
                    .show();
        } else if (scene == SERVER_OPTIONS_SCENE) {
            serverShown = true;
            AppContext.getInstance().getPreferences().putBoolean(
                    KEY_SERVER_OPTIONS,
                    true
            );
            // Three chained steps, each shown only after the previous one is dismissed. First a
            // bar at design rect (80,615)-(383,650) with the image above it, then a circle around
            // a pad button, then the same bar starting at x 200.
            GuideBuilder.of(gameLayout)
                    .setImageRes(R.drawable.cg_fz_game_guide_5)
                    .setWidth(DensityUtil.dpToPx(174.0F))
                    .setHeight(DensityUtil.dpToPx(80.0F))
                    .setAnchorSide(Gravity.TOP)
                    .setRectLeft(80)
                    .setRectTop(615)
                    .setRectRight(383)
                    .setRectBottom(650)
                    .setRoundRadius(DensityUtil.dpToPx(4.0F))
                    .setOnDismiss(new Runnable() {
                        @Override
                        public void run() {
                            GuideBuilder.of(gameLayout)
                                    .setImageRes(R.drawable.cg_fz_game_guide_6)
                                    .setWidth(DensityUtil.dpToPx(193.0F))
                                    .setHeight(DensityUtil.dpToPx(58.0F))
                                    .setAnchorSide(Gravity.TOP)
                                    .setAnchor(padView.findButtonView(String.valueOf(96)))
                                    .setSquare(true)
                                    .setOnDismiss(new Runnable() {
                                        @Override
                                        public void run() {
                                            GuideBuilder.of(gameLayout)
                                                    .setImageRes(R.drawable.cg_fz_game_guide_7)
                                                    .setWidth(DensityUtil.dpToPx(256.0F))
                                                    .setHeight(DensityUtil.dpToPx(58.0F))
                                                    .setAnchorSide(Gravity.TOP)
                                                    .setRectLeft(200)
                                                    .setRectTop(615)
                                                    .setRectRight(383)
                                                    .setRectBottom(650)
                                                    .setRoundRadius(DensityUtil.dpToPx(4.0F))
                                                    .show();
                                        }
                                    })
                                    .show();
                        }
                    })
                    .show();
        } else if (scene == CHOOSE_22G_SCENE) {
            chooseShown = true;
            AppContext.getInstance().getPreferences().putBoolean(
                    KEY_PLAY_CHOOSE_22G,
                    true
            );

            // This overlay sets no anchor side, so GuideBuilder uses its default placement. Zero
            // margins plus CENTER gravity centre the image, and the unset rect scales to an empty
            // hole at the origin.
            GuideBuilder.of(gameLayout)
                    .setImageRes(R.drawable.cg_fz_game_guide_8)
                    .setWidth(DensityUtil.dpToPx(232.0F))
                    .setHeight(DensityUtil.dpToPx(48.0F))
                    .setGravity(Gravity.CENTER)
                    .show();
        }
        // Returning true claims the frame, so onFrame stops testing the remaining scenes for it.
        return true;
    }

    @Override
    protected boolean isSceneShown(PixelScene scene) {
        // In-memory flag first, then the stored preference, which reads as false when the key was
        // never written.
        if (scene == START_SCENE) {
            return startShown || AppContext.getInstance().getPreferences().getBoolean(
                    KEY_SHOW_START,
                    false
            );
        } else if (scene == SINGLE_OPTIONS_SCENE) {
            return singleShown || AppContext.getInstance().getPreferences().getBoolean(
                    KEY_SINGLE_OPTIONS,
                    false
            );
        } else if (scene == SERVER_OPTIONS_SCENE) {
            return serverShown || AppContext.getInstance().getPreferences().getBoolean(
                    KEY_SERVER_OPTIONS,
                    false
            );
        } else if (scene == CHOOSE_22G_SCENE) {
            return chooseShown || AppContext.getInstance().getPreferences().getBoolean(
                    KEY_PLAY_CHOOSE_22G,
                    false
            );
        }
        // Scenes not declared in this class are never treated as shown.
        return false;
    }
}
