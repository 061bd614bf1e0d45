package com.renlaro.app.im.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.k;
import android.databinding.l;
import android.support.annotation.af;
import android.support.annotation.ag;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlaro.app.im.ImResources;
import com.renlaro.app.libraries.channel.ListEventListener;

/**
 * Base binding for im_url_detail_reply_panel, holding the single RecyclerView and the listener
 * variable.
 */
public abstract class ImUrlDetailReplyPanelBinding extends ViewDataBinding {

    /**
     * The recycler view.
     */
    @af
    public final RecyclerView recyclerView;

    // variables
    @android.databinding.c
    protected ListEventListener replyPanelVM;

    /**
     * localFieldCount is passed as 0 by the implementation, because this layout observes no
     * LiveData.
     */
    protected ImUrlDetailReplyPanelBinding(k bindingComponent, View root, int localFieldCount
            , RecyclerView recyclerView) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerView = recyclerView;
    }

    @ag
    public ListEventListener getReplyPanelVM() {
        return replyPanelVM;
    }

    public abstract void setReplyPanelVM(@ag ListEventListener replyPanelVM);

    @af
    public static ImUrlDetailReplyPanelBinding inflate(@af LayoutInflater inflater, @ag ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component. The other overloads all finish in l.a with this
        // layout id.
        return inflate(inflater, root, attachToRoot, l.a());
    }

    @af
    public static ImUrlDetailReplyPanelBinding inflate(@af LayoutInflater inflater, @ag ViewGroup root, boolean attachToRoot,
                                                       @ag k component) {
        return l.a(inflater, ImResources.Layout2.im_url_detail_reply_panel, root,
                attachToRoot, component);
    }

    @af
    public static ImUrlDetailReplyPanelBinding inflate(@af LayoutInflater inflater) {
        return inflate(inflater, l.a());
    }

    @af
    public static ImUrlDetailReplyPanelBinding inflate(@af LayoutInflater inflater, @ag k component) {
        return l.a(inflater, ImResources.Layout2.im_url_detail_reply_panel, null, false,
                component);
    }

    public static ImUrlDetailReplyPanelBinding bind(@af View view) {
        return bind(view, l.a());
    }

    public static ImUrlDetailReplyPanelBinding bind(@af View view, @ag k component) {
        // Throws a cast exception if the view was not inflated from im_url_detail_reply_panel.
        return (ImUrlDetailReplyPanelBinding) a(component, view, ImResources.Layout2.im_url_detail_reply_panel);
    }
}
