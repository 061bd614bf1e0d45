/*
 * Binding base for the cg_help_play_window_ring_notification layout, exposing accept and cancel
 * buttons, a LinearLayout container, an avatar image and a user name text as final fields. Inflate
 * overloads resolve through DataBindingUtil.inflate with the layout id and bind overloads through
 * the inherited bind. Forms without a component use DataBindingUtil.getDefaultComponent().
 * CgHelpPlayWindowRingNotificationBindingImpl provides the views through the protected
 * constructor.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.app.libraries.imageload.ImageLoadView;

public abstract class CgHelpPlayWindowRingNotificationBinding extends ViewDataBinding {
    
    @android.support.annotation.NonNull
    public final Button acceptButton;
    @android.support.annotation.NonNull
    public final Button cancelButton;
    /**
     * A child LinearLayout; the root view that getRoot returns is a separate FrameLayout in the
     * implementation.
     */
    @android.support.annotation.NonNull
    public final LinearLayout containerLayout;
    @android.support.annotation.NonNull
    public final ImageLoadView avatarImage;
    @android.support.annotation.NonNull
    public final TextView userNameText;
    
    /**
     * The order is accept, cancel, container, avatar, user name; the subclass passes views in this
     * order and 0 as localFieldCount.
     */
    protected CgHelpPlayWindowRingNotificationBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount
        , Button acceptButton
        , Button cancelButton
        , LinearLayout containerLayout
        , ImageLoadView avatarImage
        , TextView userNameText
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.acceptButton = acceptButton;
        this.cancelButton = cancelButton;
        this.containerLayout = containerLayout;
        this.avatarImage = avatarImage;
        this.userNameText = userNameText;
    }

    @android.support.annotation.NonNull
    public static CgHelpPlayWindowRingNotificationBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component; root provides layout parameters and attachToRoot controls
        // whether the view is added to it.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static CgHelpPlayWindowRingNotificationBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable DataBindingComponent bindingComponent) {
        return (CgHelpPlayWindowRingNotificationBinding)DataBindingUtil.inflate(inflater, R.layout.cg_help_play_window_ring_notification, root, attachToRoot, bindingComponent);
    }
    @android.support.annotation.NonNull
    public static CgHelpPlayWindowRingNotificationBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static CgHelpPlayWindowRingNotificationBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable DataBindingComponent bindingComponent) {
        // Detached inflation with no parent and no attach, so the caller adds getRoot() to its
        // window or view tree.
        return (CgHelpPlayWindowRingNotificationBinding)DataBindingUtil.inflate(inflater, R.layout.cg_help_play_window_ring_notification, null, false, bindingComponent);
    }
    public static CgHelpPlayWindowRingNotificationBinding bind(@android.support.annotation.NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static CgHelpPlayWindowRingNotificationBinding bind(@android.support.annotation.NonNull View view, @android.support.annotation.Nullable DataBindingComponent bindingComponent) {
        // For a view that is already the root of this layout; the layout id picks the binding
        // built for it.
        return (CgHelpPlayWindowRingNotificationBinding)bind(bindingComponent, view, R.layout.cg_help_play_window_ring_notification);
    }
}
