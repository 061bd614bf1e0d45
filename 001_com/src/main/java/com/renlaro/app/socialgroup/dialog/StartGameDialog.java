/*
 * A translucent full-screen dialog that offers two ways into a game: starting it alone through the
 * cloud game service, or creating a room for it. Each choice logs an event, makes its call and
 * cancels the dialog. A tap on the container cancels without a choice. Both buttons start at one
 * fifth of their size and, 150 ms after onCreate, grow to full size with an overshoot if the
 * dialog is still showing.
 */
package com.renlaro.app.socialgroup.dialog;

import com.renlaro.app.socialgroup.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.model.game.Game;
import com.renlaro.app.stat.BizLogBuilder;

public class StartGameDialog extends Dialog {

    private Game game;

    public StartGameDialog(Context context, @NonNull Game game) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.game = game;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // With both dimensions MATCH_PARENT the window fills the screen, so the gravity leaves no
        // room to shift it.
        window.getAttributes().gravity = Gravity.BOTTOM | Gravity.RIGHT;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setCanceledOnTouchOutside(true);
        setCancelable(true);

        setContentView(R.layout.dialog_start_game);

        // A tap on the container that no button consumes cancels the dialog.
        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        ImageView soloButton = (ImageView) findViewById(R.id.btn_solo_game);
        soloButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BizLogBuilder.map("association_game_selfstart").putValue("game_id", game.gameId).commitAsync();
                // The game id is narrowed to int for this call, while createRoom below takes it
                // unchanged.
                ServiceLocator.getCloudGameService().startGame(getContext(), (int) game.gameId, 0L, "room_self");
                cancel();
            }
        });

        ImageView togetherButton = (ImageView) findViewById(R.id.btn_together_game);
        togetherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BizLogBuilder.map("association_game_roomcreate").putValue("game_id", game.gameId).commitAsync();
                ServiceLocator.getRoomService().createRoom(game.gameName, game.gameId, null);
                cancel();
            }
        });

        // The pivots sit at the centre of a 127 by 178 dp area, so each button scales about its
        // middle.
        soloButton.setPivotX(DensityUtil.dip2px(getContext(), 127.0F) / 2);
        soloButton.setPivotY(DensityUtil.dip2px(getContext(), 178.0F) / 2);
        soloButton.setScaleX(0.2f);
        soloButton.setScaleY(0.2f);

        togetherButton.setPivotX(DensityUtil.dip2px(getContext(), 127.0F) / 2);
        togetherButton.setPivotY(DensityUtil.dip2px(getContext(), 178.0F) / 2);
        togetherButton.setScaleX(0.2f);
        togetherButton.setScaleY(0.2f);

        final ViewPropertyAnimator soloAnimator = soloButton.animate().scaleX(1.0f).scaleY(1.0f)
            .setInterpolator(new OvershootInterpolator()).setDuration(200);
        // The second button starts 50 ms after the first. Each runs for 200 ms, and the overshoot
        // interpolator passes full size briefly before settling.
        final ViewPropertyAnimator togetherAnimator = togetherButton.animate().scaleX(1.0f).scaleY(1.0f)
            .setInterpolator(new OvershootInterpolator()).setDuration(200).setStartDelay(50);

        AppTaskExecutor.postDelayed(150, new Runnable() {
            @Override
            public void run() {
                // If the dialog was dismissed during the 150 ms wait, the animations are not
                // started.
                if (!isShowing()) {
                    return;
                }

                soloAnimator.start();
                togetherAnimator.start();
            }
        });
    }
}
