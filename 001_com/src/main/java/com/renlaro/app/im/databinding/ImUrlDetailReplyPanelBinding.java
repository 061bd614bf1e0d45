/*
 * Declares the RecyclerView and the replyPanelVM variable of the reply panel list layout, and
 * supplies inflate and bind helpers that all end in DataBindingUtil with
 * R.layout.im_url_detail_reply_panel. The generated subclass implements setReplyPanelVM and wires
 * the clicks.
 */
package com.renlaro.app.im.databinding;

import com.renlaro.app.im.R;
import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlaro.app.libraries.channel.ListEventListener;

public abstract class ImUrlDetailReplyPanelBinding extends ViewDataBinding {

    /**
     * The recycler view.
     */
    @NonNull
    public final RecyclerView recyclerView;

    // variables
    @android.databinding.Bindable
    protected ListEventListener replyPanelVM;

    /**
     * localFieldCount is the number of observable fields the subclass tracks. The subclass passes
     * 0.
     */
    protected ImUrlDetailReplyPanelBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , RecyclerView recyclerView) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerView = recyclerView;
    }

    @Nullable
    public ListEventListener getReplyPanelVM() {
        return replyPanelVM;
    }

    /**
     * The setter is abstract so that the subclass can also mark its dirty bit and request a
     * rebind. The getter only returns the field.
     */
    public abstract void setReplyPanelVM(@Nullable ListEventListener replyPanelVM);

    @NonNull
    public static ImUrlDetailReplyPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component. The other overloads all finish in DataBindingUtil.inflate with this
        // layout id.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ImUrlDetailReplyPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
                                                       @Nullable DataBindingComponent component) {
        return DataBindingUtil.inflate(inflater, R.layout.im_url_detail_reply_panel, root,
                attachToRoot, component);
    }

    @NonNull
    public static ImUrlDetailReplyPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * A null parent with attach set to false means the returned root is not added to any view
     * group, so the caller must place it.
     */
    @NonNull
    public static ImUrlDetailReplyPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent component) {
        return DataBindingUtil.inflate(inflater, R.layout.im_url_detail_reply_panel, null, false,
                component);
    }

    public static ImUrlDetailReplyPanelBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Looks up or creates the binding for a view inflated from im_url_detail_reply_panel and casts
     * it to this type.
     */
    public static ImUrlDetailReplyPanelBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
        return (ImUrlDetailReplyPanelBinding) bind(component, view, R.layout.im_url_detail_reply_panel);
    }
}
