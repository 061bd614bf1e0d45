/*
 * Shows a help page for the mouse gesture modes. A radio group picks one of four modes, and each
 * change swaps the visible explanation panel and either swaps or stops the looping demo video. The
 * close button is driven by a stored preference. The first close hides the guide, stops the video
 * and lays a reminder overlay over the page. Later closes, and the overlay's own button, leave the
 * page and write the shown flag. Playback stops when the view is destroyed.
 */
package com.renlaro.setting.help;

import com.renlaro.app.libraries.channel.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppEnvironment;
import com.renlaro.app.videoloader.view.VideoFullLayout;

public class MouseModeHelpFragment extends BaseBizRootViewFragment {

    /**
     * Written with SHOWN_FLAG_VALUE whenever the page is left through a close button; this
     * fragment never reads it back.
     */
    public static final String HAS_SHOWN_GUIDE_KEY = "key_sp_has_show_mouse_mode_guide";
    public static final int SHOWN_FLAG_VALUE = 1;
    /**
     * Boolean preference that persists across instances, so the reminder overlay appears only on a
     * close while it is still unset.
     */
    private static final String SHOW_HELP_PANEL_KEY = "sp_key_show_mouse_mode_help_panel";

    private RadioGroup mouseModeGroup;

    private View absolutePanel;
    private View relativePanel;
    private View pointDownPanel;
    private View changePanel;
    private View guideView;
    private VideoFullLayout videoLayout;
    private View changeModeIcon;

    private String absoluteVideoUrl = "http://vod.media.example/sv/b2a6030-173e6773cf7/b2a6030-173e6773cf7.mp4";
    private String relativeVideoUrl = "http://vod.media.example/sv/11fadfed-173e6773d0f/11fadfed-173e6773d0f.mp4";
    private String pointDownVideoUrl = "http://vod.media.example/sv/333b4ce6-173e6773d17/333b4ce6-173e6773d17.mp4";

    @Override
    public Class getFragmentClass() {
        return null;
    }

    @Override
    public View createContentView(LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cloudgame_fragment_mouse_mode_help, container, false);
    }

    @Override
    public void onContentViewCreated() {
        guideView = findViewById(R.id.view_guide);
        changeModeIcon = findViewById(R.id.iv_change_mouse_mode);

        mouseModeGroup = (RadioGroup) findViewById(R.id.mouse_mode_group);
        absolutePanel = findViewById(R.id.view_gzyd);
        relativePanel = findViewById(R.id.view_mnsb);
        pointDownPanel = findViewById(R.id.view_zndn);
        changePanel = findViewById(R.id.view_qhms);

        // Both updates use the same checked ID, so the panel and the video always describe the
        // same mode.
        mouseModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updatePanelVisibility(checkedId);
                updateVideoForMode(checkedId);
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppEnvironment.Preferences store = AppContext.getInstance().getPreferences();
                // the first close shows the reminder overlay instead of leaving
                if (!store.getBoolean(SHOW_HELP_PANEL_KEY, false)) {
                    // Stored before the overlay is built, so every later close, in this page or a
                    // new one, takes the leave branch.
                    store.putBoolean(SHOW_HELP_PANEL_KEY, true);
                    guideView.setVisibility(View.GONE);
                    // Stopped because the overlay covers the page while the looping demo would
                    // keep playing underneath.
                    videoLayout.stop();
                    showRemindView();
                } else {
                    Navigation.goBack();
                    AppContext.getInstance().getPreferences().putInt(HAS_SHOWN_GUIDE_KEY, SHOWN_FLAG_VALUE);
                }
            }
        });

        videoLayout = (VideoFullLayout) findViewById(R.id.video_full_layout);
        videoLayout.setSimpleMode(true);
        videoLayout.setLoop(true);
        videoLayout.setVoiceEnable(true);

        // Starts the point-down demo at once; the radio group's checked state and the panels are
        // not set here, so they keep their layout defaults until the first selection change.
        updateVideoForMode(R.id.btn_mouse_gesture_point_down);
    }

    private void showRemindView() {
        // Inflated with attachToRoot true, which appends the overlay to rootView above the
        // existing content; the button lookup below depends on this.
        LayoutInflater.from(getContext())
            .inflate(R.layout.cloudgame_fragment_mouse_mode_help_remind, (ViewGroup) rootView, true);
        findViewById(R.id.btn_close_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigation.goBack();
                AppContext.getInstance().getPreferences().putInt(HAS_SHOWN_GUIDE_KEY, SHOWN_FLAG_VALUE);
            }
        });
    }

    /**
     * Exactly one panel is visible for each of the four known IDs, and any other ID hides all
     * four.
     */
    private void updatePanelVisibility(int checkedId) {
        absolutePanel.setVisibility(checkedId == R.id.btn_mouse_gesture_absolute ? View.VISIBLE : View.GONE);
        relativePanel.setVisibility(checkedId == R.id.btn_mouse_gesture_relative ? View.VISIBLE : View.GONE);
        pointDownPanel.setVisibility(checkedId == R.id.btn_mouse_gesture_point_down ? View.VISIBLE : View.GONE);
        changePanel.setVisibility(checkedId == R.id.btn_mouse_gesture_change ? View.VISIBLE : View.GONE);
    }

    private void updateVideoForMode(int checkedId) {
        // The change mode has no video: playback halts, a static icon takes its place, and the
        // early return keeps the previous data loaded.
        if (checkedId == R.id.btn_mouse_gesture_change) {
            videoLayout.stop();
            changeModeIcon.setVisibility(View.VISIBLE);
            return;
        }

        changeModeIcon.setVisibility(View.GONE);
        // An ID outside the three video modes keeps the previously loaded data, which is then
        // restarted below.
        if (checkedId == R.id.btn_mouse_gesture_absolute) {
            videoLayout.setData("", absoluteVideoUrl, 0, 0, 0, null);
        } else if (checkedId == R.id.btn_mouse_gesture_relative) {
            videoLayout.setData("", relativeVideoUrl, 0, 0, 0, null);
        } else if (checkedId == R.id.btn_mouse_gesture_point_down) {
            videoLayout.setData("", pointDownVideoUrl, 0, 0, 0, null);
        }
        // Stop then play restarts playback with the data just set.
        videoLayout.stop();
        videoLayout.play();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        videoLayout.stop();
    }
}
