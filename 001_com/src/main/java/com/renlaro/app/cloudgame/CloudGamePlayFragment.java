package com.renlaro.app.cloudgame;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.PageRegistration;
import cn.belrador.genericframework.ui.BaseFragment;
import cn.belrador.genericframework.ui.PageListener;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.cloudgame.component.CloudGamePlayActivity;
import com.renlaro.app.cloudgame.floatball.GameFloatBall;
import com.renlaro.app.cloudgame.floatchat.FloatChatFragment;
import com.renlaro.app.cloudgame.manager.CloudGameManager;

/**
 * Registers this page under the same name that onNotify matches, so that notification reaches this
 * fragment.
 */
@PageRegistration(value = "notification_cloud_game_real_started")
public class CloudGamePlayFragment extends BaseBizRootViewFragment {

    private ViewGroup gameContainer;
    private FloatChatFragment chatFragment;
    private GameFloatBall floatBall;

    /**
     * The framework hosts this fragment inside the returned activity class.
     */
    @Override
    public Class getFragmentClass() {
        return CloudGamePlayActivity.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and released in onDestroy, so the manager holds this fragment only while
        // it exists.
        CloudGameManager.getInstance().setPlayFragment(this);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cg_fragment_play, container, false);
    }

    @Override
    public void onContentViewCreated() {
        gameContainer = (ViewGroup) findViewById(R.id.fl_game);
        // The game view is attached to the manager before the chat page is requested, so the game
        // surface exists ahead of the chat overlay.
        CloudGameManager.getInstance().attachView(gameContainer);

        addChatPageListener();

        floatBall = (GameFloatBall) findViewById(R.id.float_ball);
        // Returning false leaves the touch unconsumed, so the game still gets it; a press on this
        // area only collapses an expanded ball first.
        findViewById(R.id.fl_ball).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    floatBall.collapseIfExpanded();
                    closeChat();
                }
                return false;
            }
        });
    }

    /**
     * Shows the float chat panel (fl_im); the float ball hides while it shows.
     */
    public void openChat() {
        findViewById(R.id.fl_im).setVisibility(View.VISIBLE);
        EventRegistry.getInstance().sendEvent("notify_chat_panel_show");
    }

    private void closeChat() {
        View chatPanel = findViewById(R.id.fl_im);
        if (chatPanel.getVisibility() == View.VISIBLE) {
            chatPanel.setVisibility(View.GONE);
            EventRegistry.getInstance().sendEvent("notify_chat_panel_hide");
        }
    }

    // Loads the float chat fragment into the fl_im container once it is available.
    private void addChatPageListener() {
        Framework.getInstance().getNavigator().addPageListener(FloatChatFragment.class.getName(), new PageListener() {
            @Override
            public void onLoadFragment(BaseFragment fragment) {
                // The chat page can load after this fragment is detached; committing then would
                // fail, so the result is dropped.
                if (isAdded()) {
                    chatFragment = (FloatChatFragment) fragment;
                    // commitAllowingStateLoss lets the replace go through even after state has
                    // been saved.
                    getChildFragmentManager().beginTransaction().replace(R.id.fl_im, fragment).commitAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        if ("notification_cloud_game_real_started".equals(notification.name)) {
            // Both fields may still be null if the notification arrives before onContentViewCreated
            // or before the chat page has loaded.
            if (floatBall != null) {
                floatBall.show();
            }
            if (chatFragment != null) {
                chatFragment.setNavigationEnabled(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // floatBall is dereferenced without a check, so onContentViewCreated must have run before
        // resume.
        CloudGameManager.getInstance().resumeGame();
        floatBall.onPanelClosed();
    }

    @Override
    public void onPause() {
        super.onPause();
        CloudGameManager.getInstance().pauseGame();
        floatBall.onPanelOpened();
    }

    @Override
    protected void onForeground() {
        super.onForeground();
    }

    @Override
    protected void onBackground() {
        super.onBackground();
    }

    /**
     * True while a game is playing or the chat page takes the back press, so back does not leave
     * the page mid-game.
     */
    @Override
    public boolean interceptBackPress() {
        return (chatFragment != null && chatFragment.interceptBackPress()) || CloudGameManager.getInstance().isGamePlaying() || super.interceptBackPress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The game is exited before the fragment is released from the manager.
        CloudGameManager.getInstance().exitGame();
        CloudGameManager.getInstance().releasePlayFragment(this);
        floatBall.release();
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return CloudGameManager.getInstance().dispatchKeyEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return CloudGameManager.getInstance().dispatchTouchEvent(event);
    }

    /**
     * Only the chat page's observers are removed here; the float ball and the game view are left
     * as they are.
     */
    public void removeChatObservers() {
        if (chatFragment != null) {
            chatFragment.removeChatObservers();
        }
    }

    // Re-attaches the game container to the cloud game manager.
    public void attachGameContainer() {
        if (gameContainer != null) {
            CloudGameManager.getInstance().attachView(gameContainer);
        }
    }
}
