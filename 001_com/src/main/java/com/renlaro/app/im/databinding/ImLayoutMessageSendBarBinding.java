/*
 * Binds the message send bar layout. It holds typed references to the bar's buttons, text field,
 * emotion panel and container, and to two included sub-layout bindings, along with the view model
 * and presenter that drive them. The static inflate and bind methods create an instance through
 * DataBindingUtil with R.layout.im_layout_message_send_bar, and the concrete subclass they return
 * implements the variable setters and the binding pass. Callers inflate or bind, then set the view
 * model and presenter; from then on the view state follows the view model.
 */
package com.renlaro.app.im.databinding;

import com.renlaro.app.im.R;
import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlaro.app.im.message.sendbar.PanelController;
import com.renlaro.app.im.message.sendbar.SendBarViewModel;
import com.renlaro.app.im.message.view.ImVoiceButton;
import com.renlaro.app.libraries.uikit.CustomMenuEditText;
import com.renlaro.messageapi.widget.EmotionPanelView;

/**
 * The setters for viewModel and presenter are abstract, so a subclass such as the landscape
 * implementation decides how each variable reaches the views.
 */
public abstract class ImLayoutMessageSendBarBinding extends ViewDataBinding {

    // views
    @NonNull
    public final Button btnEmoji;
    @NonNull
    public final Button btnGame;
    @NonNull
    public final Button btnAdd;
    @NonNull
    public final ImageView btnToMultiImg;
    @NonNull
    public final ImVoiceButton btnVoice;
    @NonNull
    public final EmotionPanelView emotionPanel;
    @NonNull
    public final CustomMenuEditText etText;
    @NonNull
    public final LinearLayout rootBar;

    /**
     * This is the binding of an included layout rather than a plain view. The constructor
     * registers it as a contained binding so that it is tied to this one.
     */
    @NonNull
    public final ImLayoutMessageSendBarReplyPanelBinding replyPanel;

    @NonNull
    public final ImLayoutMessageInputExtPanelBinding inputExtPanel;

    @NonNull
    public final FrameLayout container;

    // variables
    @Bindable
    protected SendBarViewModel viewModel;

    /**
     * The shown subclass reads this when a button is clicked, so it may be null; clicks are then
     * ignored.
     */
    @Bindable
    protected PanelController presenter;

    /**
     * localFieldCount is the number of observable fields the subclass tracks (the landscape
     * subclass passes 8). The view arguments come from the subclass's mapped bindings array.
     */
    protected ImLayoutMessageSendBarBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
        Button btnEmoji,
        Button btnGame,
        Button btnAdd,
        ImageView btnToMultiImg,
        ImVoiceButton btnVoice,
        EmotionPanelView emotionPanel,
        CustomMenuEditText etText,
        LinearLayout rootBar, ImLayoutMessageSendBarReplyPanelBinding replyPanel, ImLayoutMessageInputExtPanelBinding inputExtPanel,
        FrameLayout container) {
        super(bindingComponent, root, localFieldCount);

        this.btnEmoji = btnEmoji;
        this.btnGame = btnGame;
        this.btnAdd = btnAdd;
        this.btnToMultiImg = btnToMultiImg;
        this.btnVoice = btnVoice;
        this.emotionPanel = emotionPanel;
        this.etText = etText;
        this.rootBar = rootBar;

        this.replyPanel = replyPanel;
        // Links the included binding to this parent binding as its container.
        setContainedBinding(this.replyPanel);

        this.inputExtPanel = inputExtPanel;
        setContainedBinding(this.inputExtPanel);

        this.container = container;

    }

    @Nullable
    public SendBarViewModel getViewModel() {
        return viewModel;
    }

    @Nullable
    public PanelController getPresenter() {
        return presenter;
    }


    @NonNull
    public static ImLayoutMessageSendBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component; the four-argument overload does the inflation.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ImLayoutMessageSendBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable DataBindingComponent bindingComponent) {
        // The cast holds because this layout's binding class is this type. With attachToRoot true,
        // the inflated view is added to root.
        return (ImLayoutMessageSendBarBinding) DataBindingUtil.inflate(inflater, R.layout.im_layout_message_send_bar, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ImLayoutMessageSendBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ImLayoutMessageSendBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and does not attach, so the caller must add the returned root
        // view to a hierarchy.
        return (ImLayoutMessageSendBarBinding) DataBindingUtil.inflate(inflater, R.layout.im_layout_message_send_bar, null, false, bindingComponent);
    }

    public static ImLayoutMessageSendBarBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ImLayoutMessageSendBarBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Binds an already inflated view instead of inflating a new one; the view must come from
        // im_layout_message_send_bar.
        return (ImLayoutMessageSendBarBinding) bind(bindingComponent, view, R.layout.im_layout_message_send_bar);
    }

    /**
     * Variable Setters.
     */
    public abstract void setViewModel(@Nullable SendBarViewModel viewModel);

    /**
     * Variable Setters.
     */
    public abstract void setPresenter(@Nullable PanelController presenter);

}
