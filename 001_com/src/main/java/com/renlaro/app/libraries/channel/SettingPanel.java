/*
 * Builds an in-game settings overlay: a full-screen container holding an inflated dialog with a
 * vertical tab strip, a content area, and close, feedback and exit buttons. The constructor
 * creates all views and then wires listeners; show and hide attach the container to, or detach it
 * from, the parent given at construction. Game data, play time, gamepad config and support flags
 * are forwarded to the page views, and the tabs can be rebuilt to include or drop the control
 * page.
 */
package com.renlaro.app.libraries.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.model.game.GameQuality;
import com.renlaro.handle.model.GamePadConfig;
import com.renlaro.setting.view.ControlSettingView;
import com.renlaro.setting.view.DisplaySettingView;
import com.renlaro.setting.view.TestSettingView;
import com.renlaro.setting.view.UserSettingView;
import com.renlaro.setting.widget.tab.QTabView;
import com.renlaro.setting.widget.tab.TabItem;
import com.renlaro.setting.widget.tab.TabView;
import com.renlaro.setting.widget.tab.VerticalTabLayout;

import java.util.ArrayList;
import java.util.List;

public class SettingPanel implements VerticalTabLayout.OnTabSelectedListener {
    private ViewGroup parentView;
    private FrameLayout container;
    private VerticalTabLayout tabLayout;
    private View feedbackButton;
    private View exitButton;
    private FrameLayout contentView;
    private ArrayList<View> pageViews;
    /**
     * Cached by setGameData so the feedback and exit listeners can attach it to their statistics
     * events.
     */
    private int gameId;

    private DisplaySettingView displaySettingView;
    private ControlSettingView controlSettingView;
    private UserSettingView userSettingView;
    private TestSettingView testSettingView;

    /**
     * Read by setupTabs to decide whether the control tab and its page are built.
     */
    private boolean showControlTab = true;

    public SettingPanel(ViewGroup parentView) {
        // initViews must run first, because bindListeners looks up buttons inside the container it
        // creates.
        initViews(parentView);
        bindListeners();
    }

    public void applyGamePadConfig(GamePadConfig gamePadConfig) {
        if (controlSettingView != null) {
            controlSettingView.setGamePadConfig(gamePadConfig);
        }
    }

    public void setGameData(int gameId, List<GameQuality> qualities, String backupUrl, int aiFeatureType) {
        this.gameId = gameId;

        if (controlSettingView != null) {
            controlSettingView.setGameId(gameId);
        }

        if (displaySettingView != null) {
            displaySettingView.setData(gameId, qualities, backupUrl, aiFeatureType);
        }

        if (userSettingView != null) {
            userSettingView.setGameId(gameId);
        }
    }

    public void setCanPlayTime(long canPlayTime) {
        if (userSettingView != null) {
            userSettingView.setCanPlayTime(canPlayTime);
        }
    }

    public void setSupportConfig(int supportConfig) {
        if (controlSettingView != null) {
            controlSettingView.setSupportConfig(supportConfig);
        }
    }

    /**
     * Switches between a transparent background and the default color that initViews also sets.
     */
    public void setContainerTransparent(boolean transparent) {
        if (transparent) {
            container.setBackgroundColor(0x00000000);
        } else {
            container.setBackgroundColor(0xcc212129);
        }
    }

    private void initViews(ViewGroup parentView) {
        this.parentView = parentView;

        // Full-screen layer; together with its consuming touch listener it keeps touches from
        // reaching views behind the panel.
        container = new FrameLayout(parentView.getContext());
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.setBackgroundColor(0xcc212129);

        LayoutInflater factory = LayoutInflater.from(parentView.getContext());
        // The dialog is a fixed 460 x 292 dp box centred in the container; getContext works here
        // only because container is already assigned.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DensityUtil.dip2px(getContext(), 460f), DensityUtil.dip2px(getContext(), 292f));
        lp.gravity = Gravity.CENTER;
        container.addView(factory.inflate(R.layout.cloudgame_settingview, null, false), lp);

        tabLayout = container.findViewById(R.id.tab_layout);
        feedbackButton = container.findViewById(R.id.feedback_btn);
        exitButton = container.findViewById(R.id.exitgame_btn);
        contentView = container.findViewById(R.id.content_view);

        controlSettingView = new ControlSettingView(getContext());
        displaySettingView = new DisplaySettingView(getContext());
        userSettingView = new UserSettingView(getContext());
        testSettingView = new TestSettingView(getContext());

        setupTabs();
    }

    private void setupTabs() {
        // Clears earlier tabs so that a rebuild from setShowControlTab does not duplicate them.
        tabLayout.removeAllTabs();

        // 添加TabItem
        QTabView t1 = new QTabView(getContext());
        if (showControlTab) {
            // Titles begin with a full-width space; a selected tab shows two ASCII spaces in its
            // place.
            t1.setTitle(new TabItem.TabTitle.Builder()
                .setTextSize(11)
                .setTextColor(Color.WHITE, 0xff787b80)
                .setContent("　控制")
                .build());
            t1.setPadding(0, 0, 0, DensityUtil.dip2px(getContext(), 7.5f));
            tabLayout.addTab(t1);
        }

        QTabView t2 = new QTabView(getContext());
        t2.setTitle(new TabItem.TabTitle.Builder()
            .setTextSize(11)
            .setTextColor(Color.WHITE, 0xff787b80)
            .setContent("　显示")
            .build());
        t2.setPadding(0, 0, 0, DensityUtil.dip2px(getContext(), 7.5f));
        tabLayout.addTab(t2);

        QTabView t3 = new QTabView(getContext());
        t3.setTitle(new TabItem.TabTitle.Builder()
            .setTextSize(11)
            .setTextColor(Color.WHITE, 0xff787b80)
            .setContent("　我的")
            .build());
        t3.setPadding(0, 0, 0, DensityUtil.dip2px(getContext(), 7.5f));
        tabLayout.addTab(t3);

        pageViews = new ArrayList<>(tabLayout.getTabCount());

        // Pages are added under the same showControlTab condition and in the same order as the
        // tabs, so both lists have equal length and position i in each refers to the same section.
        if (showControlTab) {
            pageViews.add(controlSettingView);
        }
        pageViews.add(displaySettingView);
        pageViews.add(userSettingView);

        tabLayout.addOnTabSelectedListener(this);
        tabLayout.setupWithView(contentView, pageViews);

        // Tab 0 is styled here the same way onTabSelected styles a selected tab: the selected
        // background, with the full-width space replaced by two spaces.
        tabLayout.setTabSelected(0);
        tabLayout.getTabAt(0).setBackgroundRes(R.drawable.cloudgame_settingdialog_tab_selected);
        TextView titleView = tabLayout.getTabAt(0).getTitleView();
        titleView.setText(((String) titleView.getText()).replace("　", "  "));
    }

    private Context getContext() {
        return container.getContext();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        container.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });

        // Returning true consumes every touch the dialog's own views leave unhandled, so nothing
        // underneath reacts while the panel is shown.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the click, then signals other components by event name; the panel itself
                // stays open.
                IngameStats.reportFeedbackClick(gameId);

                EventRegistry.getInstance().sendEvent("settingstate_feedback");
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IngameStats.reportSettingQuitClick(gameId);

                EventRegistry.getInstance().sendEvent("settingstate_ask_exit_game");
            }
        });
    }

    private void onCloseClicked() {
        hide();
    }

    public void show() {
        try {
            // addView throws when the container already has a parent, so a repeated show is
            // ignored.
            parentView.addView(container);
        } catch (Exception e) {
        }
    }

    public void hide() {
        try {
            // Any exception from removal is swallowed, so hide can be called whether or not the
            // panel is shown.
            parentView.removeView(container);
        } catch (Exception e) {
        }
    }

    @Override
    public void onTabSelected(TabView tab, int position) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TextView titleView = tabLayout.getTabAt(i).getTitleView();
            if (position == i) {
                tabLayout.getTabAt(i).setBackgroundRes(R.drawable.cloudgame_settingdialog_tab_selected);
                titleView.setText(((String) titleView.getText()).replace("　", "  "));
            } else {
                tabLayout.getTabAt(i).setBackground(null);
                // The contains check skips titles that still have their full-width space, so those
                // are not rewritten.
                if (!titleView.getText().toString().contains("　")) {
                    titleView.setText(((String) titleView.getText()).replace("  ", "　"));
                }
            }
        }
    }

    @Override
    public void onTabReselected(TabView tab, int position) {

    }

    public void setShowControlTab(boolean showControlTab) {
        this.showControlTab = showControlTab;
        // The rebuild is posted to the container's queue rather than run now, so it happens on the
        // UI thread after tasks already queued, and the new flag takes effect only then.
        container.post(new Runnable() {
            @Override
            public void run() {
                setupTabs();
            }
        });
    }

}
