/*
 * Watches the game picture for four menu and match screens described by pixel samples and shows an
 * image guide for each through GuideBuilder. A guide is placed either around fixed values or
 * anchored to a virtual pad button. A scene counts as shown once its in-memory flag or its stored
 * preference is set, and isSceneShown reports that. The VS screen needs two matches: the first
 * only sets vsIntroShown and pauses, and the second shows the guide.
 */
package com.renlaro.app.cloudgame.gamescene;

import com.renlaro.app.cloudgame.R;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.uikit.container.HollowMaskFrameLayout;
import com.renlaro.handle.VirtualPadView;

import java.util.ArrayList;

/**
 * 火影忍者的场景识别与引导提示
 */
public class NarutoGuideScene extends PixelSceneProcessor {
    /**
     * 游戏id
     */
    public static final int GAME_ID_NARUTO = 1000;
    /**
     * Second id that GameSceneFactory routes here alongside GAME_ID_NARUTO.
     */
    public static final int GAME_ID_NARUTO_ALT = 100064;


    /**
     * 是否显示过故事模式步骤
     */
    private static final String KEY_STORY_MODE = "sp_key_naruto_show_story_mode";
    /**
     * 是否显示过自由对战步骤
     */
    private static final String KEY_FREE_FIGHT_MODE = "sp_key_naruto_show_free_fight_mode";
    /**
     * 是否显示过VS对战步骤
     */
    private static final String KEY_VS_FIGHT = "sp_key_naruto_show_vs_fight";
    /**
     * 是否显示过双人对战
     */
    private static final String KEY_PLAY_WITH_2P = "sp_key_naruto_show_play_with_2p";

    /**
     * STORY_MODE_STEP and FREE_FIGHT_STEP share their first five samples; only the remaining ones
     * tell the two screens apart.
     */
    private static final PixelScene STORY_MODE_STEP = PixelScene.create("故事模式", new ArrayList<PixelSample>() {{
        add(new PixelSample(79, 135, 254, 250, 209));
        add(new PixelSample(174, 147, 250, 247, 213));
        add(new PixelSample(246, 153, 250, 247, 210));
        add(new PixelSample(302, 143, 248, 249, 206));

        add(new PixelSample(901, 669, 248, 167, 50));

        add(new PixelSample(182, 328, 203, 55, 0));
        add(new PixelSample(253, 302, 200, 54, 0));
        add(new PixelSample(390, 295, 202, 63, 4));
        add(new PixelSample(515, 327, 214, 101, 3));
        add(new PixelSample(662, 278, 226, 129, 27));
    }});


    private static final PixelScene FREE_FIGHT_STEP = PixelScene.create("自由对战", new ArrayList<PixelSample>() {{
        add(new PixelSample(79, 135, 254, 250, 209));
        add(new PixelSample(174, 147, 250, 247, 213));
        add(new PixelSample(246, 153, 250, 247, 210));
        add(new PixelSample(302, 143, 248, 249, 206));

        add(new PixelSample(901, 669, 248, 167, 50));

        add(new PixelSample(214, 289, 230, 114, 0));
        add(new PixelSample(366, 294, 231, 121, 1));
        add(new PixelSample(565, 286, 232, 166, 0));
        add(new PixelSample(673, 272, 235, 179, 2));
    }});

    private static final PixelScene VS_STEP = PixelScene.create("VS对战", new ArrayList<PixelSample>() {{
        add(new PixelSample(543, 129, 231, 227, 227));
        add(new PixelSample(547, 169, 250, 201, 92));
        add(new PixelSample(600, 141, 230, 226, 208));
        add(new PixelSample(577, 172, 252, 198, 82));
        add(new PixelSample(636, 123, 226, 228, 225));
        add(new PixelSample(664, 171, 250, 199, 89));
        add(new PixelSample(713, 137, 229, 227, 224));
        add(new PixelSample(746, 171, 252, 199, 91));

        add(new PixelSample(770, 143, 155, 59, 39));
        add(new PixelSample(710, 550, 93, 39, 24));

    }});

    private static final PixelScene TWO_P_STEP = PixelScene.create("2P选择", new ArrayList<PixelSample>() {{
        add(new PixelSample(189, 47, 212, 78, 58));
        add(new PixelSample(212, 55, 215, 83, 58));
        add(new PixelSample(198, 72, 134, 54, 46));

        add(new PixelSample(575, 591, 16, 16, 18));
        add(new PixelSample(706, 581, 16, 16, 18));

        add(new PixelSample(1050, 51, 70, 160, 188));
        add(new PixelSample(1088, 56, 72, 172, 201));
        add(new PixelSample(1110, 62, 81, 180, 207));

    }});


    /**
     * Set on the first VS match and kept only in memory, so each new instance needs two VS matches
     * before the VS guide appears.
     */
    private boolean vsIntroShown;
    private boolean twoPShown;
    /**
     * In-memory counterparts of the preference flags; isSceneShown combines each with its stored
     * value.
     */
    private boolean storyShown;
    private boolean freeFightShown;
    private boolean vsShown;

    public NarutoGuideScene(GameSceneManager manager, FrameLayout gameLayout,
                            VirtualPadView padView) {
        super(manager, gameLayout, padView);
        addScene(STORY_MODE_STEP);
        addScene(FREE_FIGHT_STEP);
        addScene(VS_STEP);
        addScene(TWO_P_STEP);
    }

    /**
     * Inflates a HollowMaskFrameLayout with the given cut-out rectangle and corner radius and adds
     * it to gameLayout. Taps within the first 2000 ms after creation are ignored; a later tap
     * hides and removes the overlay. Requires a non-null gameLayout and a layout whose root is a
     * HollowMaskFrameLayout.
     */
    private View addHollowView(int layoutId, float round, RectF rf) {
        LayoutInflater inflater = LayoutInflater.from(gameLayout.getContext());
        final HollowMaskFrameLayout hollowView = (HollowMaskFrameLayout) inflater.inflate(layoutId, gameLayout, false);
        hollowView.setRect(rf);
        hollowView.setRound(round);

        final long startTime = SystemClock.uptimeMillis();

        hollowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.uptimeMillis() - startTime > 2000L) {
                    hollowView.setVisibility(View.GONE);
                    gameLayout.removeView(hollowView);
                }
            }
        });
        gameLayout.addView(hollowView);
        return hollowView;
    }

    @Override
    protected boolean onSceneMatched(PixelScene scene) {
        // Story and free-fight screens share one guide setup and differ only in image, flag and
        // preference key.
        if (scene == STORY_MODE_STEP || scene == FREE_FIGHT_STEP) {
            int guideId;
            String pref;
            if (scene == STORY_MODE_STEP) {
                storyShown = true;
                guideId = R.drawable.cg_hy_game_guide_1;
                pref = KEY_STORY_MODE;
            } else {
                freeFightShown = true;
                guideId = R.drawable.cg_hy_game_guide_2;
                pref = KEY_FREE_FIGHT_MODE;
            }
            // The flag is stored before the guide is shown.
            AppContext.getInstance().getPreferences().putBoolean(pref, true);
            // The four values 80, 230, 780, 530 go to GuideBuilder as is, with the image at 210 by
            // 130 dp and an 8 dp corner radius.
            GuideBuilder.of(gameLayout).setImageRes(guideId).setWidth(DensityUtil.dpToPx(210.0F))
                        .setHeight(DensityUtil.dpToPx(130.0F)).setAnchorSide(5)
                        .setRect(80, 230, 780, 530)
                        .setRoundRadius(DensityUtil.dpToPx(8.0F)).show();

        } else if (scene == VS_STEP) {
            // Second and later VS matches show the guide; the first only marks the intro as seen.
            if (vsIntroShown) {
                vsShown = true;
                AppContext.getInstance().getPreferences().putBoolean(KEY_VS_FIGHT, true);

                GuideBuilder.of(gameLayout).setImageRes(R.drawable.cg_hy_game_guide_3).setWidth(DensityUtil.dpToPx(270.0F))
                            .setHeight(DensityUtil.dpToPx(64.0F)).setAnchorSide(Gravity.BOTTOM)
                            .setRect(645, 200, 1130, 280)
                            .setRoundRadius(DensityUtil.dpToPx(8.0F)).show();



            } else {
                vsIntroShown = true;

                try {
                    // Holds the calling thread 300 ms; an interrupt ends the pause with nothing
                    // logged.
                    Thread.sleep(300);
                } catch (InterruptedException e) {

                }
            }
        } else if (scene == TWO_P_STEP) {
            twoPShown = true;
            AppContext.getInstance().getPreferences().putBoolean(KEY_PLAY_WITH_2P, true);

            // Anchored to the pad button found by the id string "108" instead of fixed values, and
            // drawn square.
            GuideBuilder.of(gameLayout).setImageRes(R.drawable.cg_hy_game_guide_4).setWidth(DensityUtil.dpToPx(270.0F))
                        .setHeight(DensityUtil.dpToPx(64.0F)).setAnchorSide(Gravity.BOTTOM)
                        .setAnchor(padView.findButtonView(String.valueOf(108)))
                        .setSquare(true).show();


        }
        // Returns true for every scene, including the first VS pass that shows nothing.
        return true;
    }


    @Override
    protected boolean isSceneShown(PixelScene scene) {
        // A scene counts as shown if either its in-memory flag or its stored preference is set;
        // the VS check ignores vsIntroShown, so VS stays unshown after the first match.
        if (scene == STORY_MODE_STEP) {
            return storyShown || AppContext.getInstance().getPreferences().getBoolean(KEY_STORY_MODE, false);
        } else if (scene == FREE_FIGHT_STEP) {
            return freeFightShown || AppContext.getInstance().getPreferences().getBoolean(KEY_FREE_FIGHT_MODE, false);
        } else if (scene == VS_STEP) {
            return vsShown || AppContext.getInstance().getPreferences().getBoolean(KEY_VS_FIGHT, false);
        } else if (scene == TWO_P_STEP) {
            return twoPShown || AppContext.getInstance().getPreferences().getBoolean(KEY_PLAY_WITH_2P, false);
        } else {
            return false;
        }
    }
}
