/*
 * Shows a full-screen translucent overlay with two pop-in buttons for starting the current room's
 * game, either solo or as a multi-player room. The room is read once in onCreate and shared by
 * both click handlers. Each button records a stat action before acting, and every path ends by
 * cancelling the dialog. The buttons start at 20% scale, and their grow animations are set up so
 * that the second one trails the first by 50 ms.
 */
package com.renlaro.app.room.view;

import com.renlaro.app.room.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.room.RoomManager;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.app.room.stat.RoomStatUtil;

public class GameStartDialog extends Dialog {
    public GameStartDialog(Context context) {
        // The translucent, title-less theme lets the content behind the dialog show around the two
        // buttons.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.getAttributes().gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // The window fills the screen, so the container's click listener below catches taps
        // anywhere outside the buttons.
        window.setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        setContentView(R.layout.dialog_room_button);

        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameStartDialog.this.cancel();
            }
        });

        // Both listeners capture this snapshot, so a click acts on the room that was current when
        // the dialog was created.
        final RoomDetail roomDetail = RoomManager.getInstance().getCurrentRoom();

        ImageView soloButton = (ImageView) findViewById(R.id.btn_solo_game);
        soloButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomStatUtil.addAction("game_click_selfstart", roomDetail);

                // The third argument is 0 here, in the slot where UserStartGameButton passes the
                // room id for the together path.
                ServiceLocator.getCloudGameService().startGame(getContext(), (int) roomDetail.getGameId(),
                    0, "room_self");
                GameStartDialog.this.cancel();
            }
        });

        ImageView togetherButton = (ImageView) findViewById(R.id.btn_together_game);
        togetherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomStatUtil.addAction("game_click_roomstart", roomDetail);

                // 多人创建房间
                RoomManager.getInstance().createRoomForGame(roomDetail.gameInfo, null);
                GameStartDialog.this.cancel();
            }
        });

        // The views are not measured yet in onCreate, so the pivot is set from fixed sizes: half
        // of 127 dp by half of 178 dp. This makes the scale grow from that point.
        soloButton.setPivotX(DensityUtil.dpToPx(getContext(), 127) / 2);
        soloButton.setPivotY(DensityUtil.dpToPx(getContext(), 178) / 2);
        soloButton.setScaleX(0.2F);
        soloButton.setScaleY(0.2F);

        togetherButton.setPivotX(DensityUtil.dpToPx(getContext(), 127) / 2);
        togetherButton.setPivotY(DensityUtil.dpToPx(getContext(), 178) / 2);
        togetherButton.setScaleX(0.2F);
        togetherButton.setScaleY(0.2F);

        final ViewPropertyAnimator soloAnimator = soloButton.animate()
            .scaleX(1)
            .scaleY(1)
            .setInterpolator(new OvershootInterpolator())
            .setDuration(200);

        // This matches the solo animator except for the 50 ms start delay, which staggers the two
        // pop-ins.
        final ViewPropertyAnimator togetherAnimator = togetherButton.animate()
            .scaleX(1)
            .scaleY(1)
            .setInterpolator(new OvershootInterpolator())
            .setDuration(200)
            .setStartDelay(50);

        // Starts both pop-ins after 150 ms on AppTaskExecutor; the isShowing check skips them
        // if the dialog was closed first.
        AppTaskExecutor.postDelayed(200 - 50, new Runnable() {
            @Override
            public void run() {
                if (!GameStartDialog.this.isShowing()) {
                    return;
                }

                soloAnimator.start();
                togetherAnimator.start();
            }
        });
    }
}
