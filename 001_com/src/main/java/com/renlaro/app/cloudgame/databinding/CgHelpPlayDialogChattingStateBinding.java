/*
 * Binding base for the cg_help_play_dialog_chatting_state layout. It holds nine views as final
 * fields: a disconnect text, microphone and sound check boxes, avatar and close images, and
 * content, prefix, suffix and time texts. The inflate overloads go through DataBindingUtil.inflate
 * with this layout id and the bind overloads through the inherited bind; overloads lacking a
 * component use DataBindingUtil.getDefaultComponent(). CgHelpPlayDialogChattingStateBindingImpl
 * supplies the views.
 */
package com.renlaro.app.cloudgame.databinding;

import com.renlaro.app.cloudgame.R;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaro.app.libraries.imageload.ImageLoadView;

public abstract class CgHelpPlayDialogChattingStateBinding extends ViewDataBinding {
    
    /**
     * Typed as a TextView rather than a Button, so callers get only TextView and View methods on
     * it, such as click listeners.
     */
    @android.support.annotation.NonNull
    public final TextView disconnectButton;
    @android.support.annotation.NonNull
    public final CheckBox micCheckBox;
    @android.support.annotation.NonNull
    public final CheckBox soundCheckBox;
    @android.support.annotation.NonNull
    public final ImageLoadView avatarImage;
    @android.support.annotation.NonNull
    public final ImageView closeImage;
    @android.support.annotation.NonNull
    public final TextView contentText;
    @android.support.annotation.NonNull
    public final TextView contentPrefixText;
    @android.support.annotation.NonNull
    public final TextView contentSuffixText;
    @android.support.annotation.NonNull
    public final TextView timeText;
    
    /**
     * Parameters arrive in a fixed order that the subclass call must match: disconnect, mic,
     * sound, avatar, close, content, prefix, suffix, time.
     */
    protected CgHelpPlayDialogChattingStateBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount
        , TextView disconnectButton
        , CheckBox micCheckBox
        , CheckBox soundCheckBox
        , ImageLoadView avatarImage
        , ImageView closeImage
        , TextView contentText
        , TextView contentPrefixText
        , TextView contentSuffixText
        , TextView timeText
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.disconnectButton = disconnectButton;
        this.micCheckBox = micCheckBox;
        this.soundCheckBox = soundCheckBox;
        this.avatarImage = avatarImage;
        this.closeImage = closeImage;
        this.contentText = contentText;
        this.contentPrefixText = contentPrefixText;
        this.contentSuffixText = contentSuffixText;
        this.timeText = timeText;
    }

    @android.support.annotation.NonNull
    public static CgHelpPlayDialogChattingStateBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument form with the default component; root gives layout
        // parameters and attachToRoot decides whether the view is added to it.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static CgHelpPlayDialogChattingStateBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable DataBindingComponent bindingComponent) {
        return (CgHelpPlayDialogChattingStateBinding)DataBindingUtil.inflate(inflater, R.layout.cg_help_play_dialog_chatting_state, root, attachToRoot, bindingComponent);
    }
    @android.support.annotation.NonNull
    public static CgHelpPlayDialogChattingStateBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static CgHelpPlayDialogChattingStateBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, leaving placement of getRoot() to the
        // caller.
        return (CgHelpPlayDialogChattingStateBinding)DataBindingUtil.inflate(inflater, R.layout.cg_help_play_dialog_chatting_state, null, false, bindingComponent);
    }
    public static CgHelpPlayDialogChattingStateBinding bind(@android.support.annotation.NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static CgHelpPlayDialogChattingStateBinding bind(@android.support.annotation.NonNull View view, @android.support.annotation.Nullable DataBindingComponent bindingComponent) {
        // The view is expected to be the root of the chatting state layout; the layout id selects
        // the binding type built for it.
        return (CgHelpPlayDialogChattingStateBinding)bind(bindingComponent, view, R.layout.cg_help_play_dialog_chatting_state);
    }
}
