/*
 * Draws one seat of a game room. An empty seat gets a placeholder; an occupied seat gets the
 * user's avatar, role badge, name, mic state, live and playing icons, and a border that turns cyan
 * while the user speaks. bindPosition sets everything from a GamePosition, but speaking state also
 * arrives asynchronously. While attached, the holder listens to RoomVoiceManager volume reports,
 * moves them to the UI thread and matches them against the bound user id. Speaking state is staged
 * in two fields and applied by a Runnable, so immediate and delayed updates share one path, and a
 * second Runnable restores the default border after a report's vad delay.
 */
package com.renlaro.app.room.fragment.viewholder;

import com.renlaro.app.room.R;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.businessbase.modelapi.voicechat.VoiceStatsListener;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.app.room.RoomManager;
import com.renlaro.app.room.RoomVoiceManager;
import com.renlaro.app.room.pojo.GamePosition;
import com.renlaro.app.room.pojo.RoomDetail;

public class GamePositionViewHolder extends BaseViewHolder implements VoiceStatsListener {
    /**
     * Two layouts use this holder. liveIcon is marked nullable, and nameView and gamingIcon are
     * null-checked when bound.
     */
    public static final int videoLayoutId = R.layout.vh_game_position_video;
    public static final int audioLayoutId = R.layout.vh_game_position_audio;
    /**
     * Resolved once when the class loads, through the application context's resources.
     */
    private static final int defaultBorderColor = AppContext.getInstance().getContext().getResources().getColor(R.color.game_position_user_border);
    private static final int speakingBorderColor = Color.parseColor("#00f6ff");

    private boolean attached = false;
    /**
     * Pending speaking state: setSpeakingState writes it, and showSpeakingBorder reads it when
     * showSpeakingTask runs.
     */
    private int speakingVisibility = View.GONE;
    private int borderColor = defaultBorderColor;

    private ImageLoadView avatarView;
    private ImageView identifyIcon;
    private ImageView macStatusIcon;
    private TextView nameView;
    @Nullable
    private ImageView liveIcon;
    ImageView gamingIcon;
    private View speakingAnimView;

    // 是否说话结束
    private Runnable hideSpeakingTask = () -> showDefaultBorder();
    /**
     * Applies whatever speakingVisibility and borderColor hold when it runs, not what they held
     * when it was posted.
     */
    private Runnable showSpeakingTask = () -> showSpeakingBorder();

    @Override
    public void setData(Object data) {
        bindPosition((GamePosition) data);
    }

    public GamePositionViewHolder(View itemView) {
        super(itemView);

        avatarView = itemView.findViewById(R.id.iv_user);
        identifyIcon = itemView.findViewById(R.id.iv_user_identify);
        macStatusIcon = itemView.findViewById(R.id.iv_mac_status);
        nameView = itemView.findViewById(R.id.tv_user_name);
        liveIcon = itemView.findViewById(R.id.iv_live_icon);
        gamingIcon = itemView.findViewById(R.id.iv_gaming_icon);
        speakingAnimView = itemView.findViewById(R.id.anim_speaking);

    }

    @Override
    public void notifyAttached() {
        super.notifyAttached();
        // Resets to the silent border before listening, so a recycled holder does not start with
        // the previous user's speaking state.
        setSpeaking(false);
        RoomVoiceManager.INSTANCE.addAudioVolumeListener(this);

        attached = true;
    }

    @Override
    public void notifyDetached() {
        super.notifyDetached();
        // Stops voice reports first, then drops any pending delayed show and resets to the silent
        // look.
        RoomVoiceManager.INSTANCE.removeAudioVolumeListener(this);

        attached = false;

        AppTaskExecutor.removeCallbacks(showSpeakingTask);
        setSpeaking(false);
    }

    /**
     * Rebinds every seat element. A null userInfo means an empty seat, which gets the placeholder
     * image, hidden overlays and no speaking border. The avatar click listener is set in both
     * cases.
     */
    public void bindPosition(GamePosition position) {
        super.setData(position);

        if (position.userInfo == null) {
            avatarView.setImageResource(R.drawable.cg_room_chat_position_icon);
            macStatusIcon.setVisibility(View.GONE);
            if (nameView != null) {
                nameView.setVisibility(View.INVISIBLE);
            }

            identifyIcon.setVisibility(View.GONE);

            if (liveIcon != null) {
                liveIcon.setVisibility(View.GONE);
            }

            if (gamingIcon != null) {
                gamingIcon.setVisibility(View.GONE);
            }

            setSpeaking(false);
        } else {
            // A changed URL starts a circular load with the default avatar as placeholder; an
            // unchanged URL only calls reload on the view.
            if (!TextUtils.equals(avatarView.getImageUrl(), position.userInfo.avatar)) {
                ImageLoader.ImageOptions imageOptions = ImageLoadHelper.getDefaultOptions().circle(true).placeholder(R.drawable.cg_default_avatar);
                ImageLoadHelper.loadImage(avatarView, position.userInfo.avatar, imageOptions);
            } else {
                avatarView.reload();
            }

            // 3: 房主, 2: 管理员, 4: 超级管理员
            if (position.userInfo.userRole == 3) {
                // The badge's horizontal bias is 0.4 for roles 3 and 2 and 0.6 for role 4; any
                // other role hides the badge.
                identifyIcon.setVisibility(View.VISIBLE);
                identifyIcon.setImageResource(R.drawable.cg_room_chat_owner_icon);
                ((ConstraintLayout.LayoutParams) identifyIcon.getLayoutParams()).horizontalBias = 0.4f;
            } else if (position.userInfo.userRole == 2) {
                identifyIcon.setVisibility(View.VISIBLE);
                identifyIcon.setImageResource(R.drawable.cg_room_chat_admin_icon);
                ((ConstraintLayout.LayoutParams) identifyIcon.getLayoutParams()).horizontalBias = 0.4f;
            } else if (position.userInfo.userRole == 4) {
                identifyIcon.setVisibility(View.VISIBLE);
                identifyIcon.setImageResource(R.drawable.cg_room_chat_spadmin_icon);
                ((ConstraintLayout.LayoutParams) identifyIcon.getLayoutParams()).horizontalBias = 0.6f;
            } else {
                identifyIcon.setVisibility(View.GONE);
            }

            if (nameView != null) {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(position.userInfo.name);
            }

            // For the local user the mic icon follows RoomVoiceManager's own mic state. For others
            // it follows mikeStatus: 0 or 1 hides it, 2 shows it, and any other value keeps the
            // visibility from the previous binding.
            if (position.userInfo.userId == ServiceLocator.getAccountService().getUserId()) {
                boolean macOpen = RoomVoiceManager.INSTANCE.isMicOpen();
                macStatusIcon.setVisibility(macOpen ? View.GONE : View.VISIBLE);
            } else {
                if (position.mikeStatus == 1 || position.mikeStatus == 0) {
                    macStatusIcon.setVisibility(View.GONE);
                } else if (position.mikeStatus == 2) {
                    macStatusIcon.setVisibility(View.VISIBLE);
                }
            }

            // isAnchor is computed only when the layout has a live icon. Without one it stays
            // false, and the gaming icon then depends on playing == 1 alone. With both icons, a
            // live user gets the live icon and not the gaming icon.
            RoomDetail detail = RoomManager.getInstance().getCurrentRoom();
            boolean isAnchor = false;
            if (liveIcon != null) {
                isAnchor = detail.isUserLive(position.userInfo.userId);
                liveIcon.setVisibility(isAnchor ? View.VISIBLE : View.GONE);
            }

            if (gamingIcon != null) {
                boolean enabled = !isAnchor && position.playing == 1;
                gamingIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }

            // Starts from the speaking flag in the bound data; later voice reports override it.
            setSpeaking(position.isSpeaking);
        }

        // The lambda captures this binding's position, so a tap reports the seat as it was last
        // bound.
        avatarView.setOnClickListener(v -> onAvatarClick(position, v));
    }

    private void onAvatarClick(GamePosition data, View view) {
        // The holder's listener is expected to be a ServiceResultCallback; anything else throws on the
        // cast.
        ServiceResultCallback callback = (ServiceResultCallback) getListener();
        callback.onSuccess(data);
    }

    @Override
    public void onVoiceStats(int[] userIds, long totalRms, long vad) {
        // The stats are handed to the UI thread because checkSpeaking updates views.
        AppTaskExecutor.runOnUiThread(() -> checkSpeaking(userIds, totalRms, vad));
    }

    /**
     * A seat counts as speaking only when a user is seated and that user's id is in userIds.
     * Example: userIds {5, 9}, bound userId 9 and vad 300 show the speaking border at once and
     * post hideSpeakingTask to run after 300. A new report before then cancels that task and
     * decides again.
     */
    private void checkSpeaking(int[] userIds, long totalRms, long vad) {
        boolean isSpeaking = false;
        if (getData() != null && ((GamePosition) getData()).userInfo != null) {
            for (int uid : userIds) {
                if (((GamePosition) getData()).userInfo.userId == uid) {
                    isSpeaking = true;
                    break;
                }
            }
        }

        // 当前用户是否说话
        setSpeaking(isSpeaking);

        // 取消隐藏任务
        AppTaskExecutor.removeCallbacks(hideSpeakingTask);

        // 主动隐藏
        if (isSpeaking && vad > 0) {
            // With vad 0 or less no hide is posted, so the border stays until a report that does
            // not contain this user.
            AppTaskExecutor.postDelayed(vad, hideSpeakingTask);
        }
    }

    private void setSpeaking(boolean speaking) {
        // A delay of -1 always takes the immediate path in setSpeakingState.
        setSpeakingState(speaking, -1L);
    }

    /**
     * Stores the target state, then applies it now when delay is zero or negative, otherwise after
     * delay.
     */
    private void setSpeakingState(boolean speaking, long delay) {
        // The fields are written before the task is run or posted. If a later call changes them
        // before a delayed run, that run applies the newer values.
        speakingVisibility = speaking ? View.VISIBLE : View.GONE;
        borderColor = speaking ? speakingBorderColor : defaultBorderColor;

        if (delay <= 0) {
            showSpeakingTask.run();
        } else {
            AppTaskExecutor.postDelayed(delay, showSpeakingTask);
        }
    }

    /**
     * Hides the animation and sets the default border directly, leaving speakingVisibility and
     * borderColor unchanged. A later showSpeakingTask run re-applies those stored values.
     */
    private void showDefaultBorder() {
        speakingAnimView.setVisibility(View.GONE);
        avatarView.setBorder(defaultBorderColor);
    }

    private void showSpeakingBorder() {
        speakingAnimView.setVisibility(speakingVisibility);
        avatarView.setBorder(borderColor);
    }
}
