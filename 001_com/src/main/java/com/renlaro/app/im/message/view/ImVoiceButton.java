/*
 * Mic button of the input bar that also shows the voice line state for one chat target. As an
 * ILineMeView it receives line events and compares targetId with the line service's chatting peer
 * id. Only the button whose target is that peer shows the _ing icons for state and volume. A
 * disabled button shows the greyed mic and ignores state updates and new volume updates.
 */
package com.renlaro.app.im.message.view;

import com.renlaro.app.im.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;


import com.renlaro.app.businessbase.modelapi.lineme.ILineMeView;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.ServiceLocator;

@SuppressLint("AppCompatCustomView")
public class ImVoiceButton extends ImageView implements ILineMeView {

    /**
     * Compared as a string against String.valueOf of the peer user id from the line service.
     */
    private String targetId;

    public ImVoiceButton(Context context) {
        super(context);
        initView();
    }

    public ImVoiceButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ImVoiceButton(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {

    }

    /**
     * When the new target is not the current line target, the icon is refreshed from the line
     * state on AppTaskExecutor.
     */
    public void setTargetId(String targetId) {
        this.targetId = targetId;

        if (!TextUtils.equals(this.targetId, String.valueOf(ServiceLocator.getLinemeService().getChattingPeerUserId()
))) {
            AppTaskExecutor.post(new Runnable() {
                @Override
                public void run() {
                    // For a target other than the peer, this only resets the icon when the line is
                    // IDLE; other states leave the icon unchanged.
                    setImageResourceByState(ServiceLocator.getLinemeService().getLineState());
                }
            });
        }
    }

    @Override
    public void onInit() {
        // Sets the starting icon from the line service's current state.
        setImageResourceByState(ServiceLocator.getLinemeService().getLineState());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // setImageResourceByState and onVolumeUpdate return early while the button is disabled, so
        // the disabled icon set here stays until the button is enabled again.
        if (enabled) {
            setImageResource(R.drawable.cg_inputbar_mic_icon);
        } else {
            setImageResource(R.drawable.cg_inputbar_mic_icon_dis);
        }
    }

    @Override
    public void onQueue() {
        resetIcon();
    }

    /**
     * 更新音量
     *
     * @param volume 音量大小
     */
    @Override
    public void onVolumeUpdate(final int volume) {
        if (!isEnabled()) return;

        if (TextUtils.equals(String.valueOf(ServiceLocator.getLinemeService().getChattingPeerUserId()
), this.targetId)) {
            AppTaskExecutor.post(new Runnable() {
                @Override
                public void run() {
                    // The state is checked again when the task runs because it can change between
                    // posting and running; any state other than CHATTING resets the icon.
                    if (ServiceLocator.getLinemeService().getLineState() == LineState.CHATTING) {
                        // Each band of 10 picks the next icon: 0 to 9 gives _ing_1, 45 gives
                        // _ing_5, and 80 or more gives _ing_9; negative values also fall into
                        // _ing_1.
                        if (volume < 10) {
                            setImageResource(R.drawable.cg_inputbar_mic_icon_ing_1);
                        } else if (volume < 20) {
                            setImageResource(R.drawable.cg_inputbar_mic_icon_ing_2);
                        } else if (volume < 30) {
                            setImageResource(R.drawable.cg_inputbar_mic_icon_ing_3);
                        } else if (volume < 40) {
                            setImageResource(R.drawable.cg_inputbar_mic_icon_ing_4);
                        } else if (volume < 50) {
                            setImageResource(R.drawable.cg_inputbar_mic_icon_ing_5);
                        } else if (volume < 60) {
                            setImageResource(R.drawable.cg_inputbar_mic_icon_ing_6);
                        } else if (volume < 70) {
                            setImageResource(R.drawable.cg_inputbar_mic_icon_ing_7);
                        } else if (volume < 80) {
                            setImageResource(R.drawable.cg_inputbar_mic_icon_ing_8);
                        } else {
                            setImageResource(R.drawable.cg_inputbar_mic_icon_ing_9);
                        }
                    } else {
                        resetIcon();
                    }
                }
            });
        }

    }

    /**
     * 状态变化
     *
     * @param oldState 旧的状态
     * @param newState 新的状态
     */
    @Override
    public void onStateChanged(LineState oldState, LineState newState) {
        setImageResourceByState(newState);
    }

    private void setImageResourceByState(LineState state) {
        if (!isEnabled()) return;

        // IDLE resets the icon; any other state shows _ing_9 only on the peer's button and leaves
        // the other buttons unchanged.
        if (state == LineState.IDLE) {
            resetIcon();
        } else {
            if (TextUtils.equals(String.valueOf(ServiceLocator.getLinemeService().getChattingPeerUserId()
), this.targetId)) {
                setImageResource(R.drawable.cg_inputbar_mic_icon_ing_9);
            }
        }
    }

    private void resetIcon() {
        setImageResource(R.drawable.cg_inputbar_mic_icon);
    }

}
