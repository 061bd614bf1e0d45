/*
 * Builds a root page with two tabs, a text list of requests and a video list, plus a help button
 * whose label depends on whether the user already has a post. Both tab fragments receive this
 * fragment's own extras, so each reads gameId from the same bundle. The label is fetched from the
 * media service when the content view is created. It is fetched again whenever one of the three
 * registered notifications arrives. The click handler opens seek help and then picks a stat event
 * by comparing the current label against the same two literals that the label setter uses.
 */
package com.renlaro.app.socialgroup.seekhelp.ui;

import com.renlaro.app.socialgroup.R;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.belrador.genericframework.basic.PageRegistration;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.gundamadapter.LazyLoadFragmentPagerAdapter;
import android.support.design.widget.TabLayout;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.socialgroup.seekhelp.ui.fragment.SmallHelpVideoListFragment;
import com.renlaro.app.socialgroup.seekhelp.ui.fragment.SmallSeekHelpListFragment;
import com.renlaro.app.stat.BizLogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * These names must match the ones compared in onNotify; a name registered here but not checked
 * there triggers no refresh.
 */
@PageRegistration(value = {"social_group_my_seekhelp_deleted", "social_group_my_seekhelp_posted", "social_group_my_seekhelp_resolve"})
public class SmallSeekHelpFragment extends BaseBizRootViewFragment implements View.OnClickListener, NotificationObserver {

    private TabLayout helpTabLayout;
    private ViewPager helpViewPager;
    private TextView helpButton;

    private LazyLoadFragmentPagerAdapter pagerAdapter;
    // Read with getInt from the "gameId" extra in onContentViewCreated, and used for the state
    // fetch, the open call and the stat events.
    private int gameId;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sg_fragment_small_seek_help, container, false);
    }

    @Override
    public void onContentViewCreated() {
        Bundle bundle = getExtras();
        gameId = BundleUtils.getInt(bundle, "gameId");

        helpButton = (TextView) findViewById(R.id.btn_help);
        helpTabLayout = (TabLayout) findViewById(R.id.help_tab_layout);
        helpViewPager = (ViewPager) findViewById(R.id.view_pager_help);

        List<LazyLoadFragmentPagerAdapter.FragmentInfo> fragmentInfos = new ArrayList<>();
        // Both entries pass the same extras bundle, so the child fragments see identical
        // arguments.
        fragmentInfos.add(new LazyLoadFragmentPagerAdapter.FragmentInfo(
            "最新", "new_help",
            SmallSeekHelpListFragment.class.getName(), getExtras()));
        fragmentInfos.add(new LazyLoadFragmentPagerAdapter.FragmentInfo(
            "精选", "select_help",
            SmallHelpVideoListFragment.class.getName(), getExtras()));
        pagerAdapter = new LazyLoadFragmentPagerAdapter(this, fragmentInfos);
        helpViewPager.setAdapter(pagerAdapter);
        helpTabLayout.setupWithViewPager(helpViewPager);

        helpButton.setOnClickListener(this);

        // Fetches the user's help state and sets the button text.
        refreshHelpButtonText();
    }

    private void refreshHelpButtonText() {
        // The result arrives asynchronously. Until it does, the button shows whatever text the
        // layout gives it.
        ServiceLocator.getMediaService().getSeekHelpState(gameId, new DataResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean hasSelfPost) {
                // true means the user already has a post, giving "我的求助"; false gives "我要求助".
                helpButton.setText(hasSelfPost ? "我的求助" : "我要求助");
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // On failure only a warning is logged, and the label keeps its previous text.
                LogFacade.warnObject((Object) ("getSeekHelpState onFailure " + errorCode + ", " + errorMessage));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == helpButton) {
            // The open call runs whatever the label says; the label decides only which event is
            // logged.
            ServiceLocator.getMediaService().openSeekHelp(gameId);
            // The event choice compares the label text. If it matches neither literal, nothing is
            // logged.
            if (TextUtils.equals("我的求助", helpButton.getText())) {
                BizLogBuilder.map("ingame_chat_helpcheck")
                    .putValue("game_id", gameId)
                    .commitAsync();
            } else if (TextUtils.equals("我要求助", helpButton.getText())) {
                BizLogBuilder.map("ingame_chat_helpask")
                    .putValue("game_id", gameId)
                    .commitAsync();
            }
        }
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        // The refresh runs after deletion, posting or resolving, so after any of these the label
        // reflects the new state.
        if ("social_group_my_seekhelp_deleted".equals(notification.name)
            || "social_group_my_seekhelp_posted".equals(notification.name)
            || "social_group_my_seekhelp_resolve".equals(notification.name)) {
            // 刷新
            refreshHelpButtonText();
        }
    }
}
