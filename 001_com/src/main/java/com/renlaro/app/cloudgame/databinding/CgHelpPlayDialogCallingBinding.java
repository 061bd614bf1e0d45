/*
 * Binding base for the cg_help_play_dialog_calling layout that exposes its cancel button, avatar
 * image and content text as final fields. Every inflate overload ends in DataBindingUtil.inflate
 * with that layout id, and every bind overload ends in the inherited bind with it. The overloads
 * without a component pass DataBindingUtil.getDefaultComponent().
 * CgHelpPlayDialogCallingBindingImpl fills the fields through the protected constructor.
 */
package com.renlaro.app.cloudgame.databinding;

import com.renlaro.app.cloudgame.R;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renlaro.app.libraries.imageload.ImageLoadView;

public abstract class CgHelpPlayDialogCallingBinding extends ViewDataBinding {
    
    @android.support.annotation.NonNull
    public final Button cancelButton;
    @android.support.annotation.NonNull
    public final ImageLoadView avatarImage;
    @android.support.annotation.NonNull
    public final TextView contentText;
    
    /**
     * Takes views already located by the subclass; localFieldCount is how many observable fields
     * it watches, and the implementation passes 0.
     */
    protected CgHelpPlayDialogCallingBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount
        , Button cancelButton
        , ImageLoadView avatarImage
        , TextView contentText
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.cancelButton = cancelButton;
        this.avatarImage = avatarImage;
        this.contentText = contentText;
    }

    /**
     * root supplies layout parameters and attachToRoot decides whether the new view is added to
     * it, as with LayoutInflater.inflate.
     */
    @android.support.annotation.NonNull
    public static CgHelpPlayDialogCallingBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static CgHelpPlayDialogCallingBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable DataBindingComponent bindingComponent) {
        return (CgHelpPlayDialogCallingBinding)DataBindingUtil.inflate(inflater, R.layout.cg_help_play_dialog_calling, root, attachToRoot, bindingComponent);
    }
    @android.support.annotation.NonNull
    public static CgHelpPlayDialogCallingBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static CgHelpPlayDialogCallingBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attach, so the caller must place getRoot() into a view
        // tree itself.
        return (CgHelpPlayDialogCallingBinding)DataBindingUtil.inflate(inflater, R.layout.cg_help_play_dialog_calling, null, false, bindingComponent);
    }
    public static CgHelpPlayDialogCallingBinding bind(@android.support.annotation.NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static CgHelpPlayDialogCallingBinding bind(@android.support.annotation.NonNull View view, @android.support.annotation.Nullable DataBindingComponent bindingComponent) {
        // The layout id tells data binding which binding to build for the given view, which should
        // be the root of that layout.
        return (CgHelpPlayDialogCallingBinding)bind(bindingComponent, view, R.layout.cg_help_play_dialog_calling);
    }
}
