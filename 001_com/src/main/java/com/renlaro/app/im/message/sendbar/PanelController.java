package com.renlaro.app.im.message.sendbar;

import com.renlaro.app.businessbase.gundamadapter.BaseBizFragment;
import com.renlaro.app.im.databinding.ImLayoutMessageSendBarBinding;
import com.renlaro.messageapi.widget.EmotionPanelView;

/**
 * The send bar's panels: the presenter of its binding, holding the bar's view model and handing
 * the bar's button clicks to the listener.
 */
public class PanelController {

    public interface PanelListener {
        void onSendClick();

        void onSpeechToggle();

        void onEmoticonToggle();

        void onSpeechStart();

        void onCallUser();
    }

    private final ImLayoutMessageSendBarBinding binding;
    private final PanelListener listener;
    private final SendBarViewModel viewModel = new SendBarViewModel();

    public PanelController(ImLayoutMessageSendBarBinding binding, BaseBizFragment fragment, PanelListener listener) {
        this.binding = binding;
        this.listener = listener;
        binding.setViewModel(viewModel);
        binding.setPresenter(this);

    }

    public SendBarViewModel getViewModel() {
        return viewModel;
    }

    public void setEmotionListener(EmotionPanelView.EmotionSelectListener emotionListener) {
        binding.emotionPanel.setup(emotionListener, EmotionPanelView.MODE_GRID);
    }

    public void onSendClick() {
        listener.onSendClick();
    }

    public void onVoiceToggleClick() {
        listener.onSpeechToggle();
    }

    public void onEmojiClick() {
        listener.onEmoticonToggle();
    }

    public void onVoiceClick() {
        listener.onSpeechStart();
    }

    public void onAddClick() {
        listener.onCallUser();
    }
}
