/*
 * Base for ad view holders. The constructor inflates the subclass layout, stores the content and
 * serving point, then calls initViews and bind, so subclasses find their views before they bind.
 * Each construction logs one show through bind. These callbacks run inside the super constructor,
 * before subclass field initializers.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;

import com.renlaro.app.model.socialgroup.ServingPointInfo;
import com.renlaro.app.socialgroup.ads.model.entity.AdsContent;

public abstract class AdsHolder<T extends AdsContent> {

    private Context context;
    protected T content;
    protected ServingPointInfo servingPoint;
    private View rootView;

    public AdsHolder(Context context, T content, ServingPointInfo servingPoint) {
        this.context = context;
        // Inflated with a null parent, so the root's layout params take effect only once a caller
        // attaches the view.
        this.rootView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        this.content = content;
        this.servingPoint = servingPoint;
        initViews();
        bind(content);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Overrides must call super so that logShow runs after binding.
     */
    @CallSuper
    protected void bind(T content) {
        logShow();
    }

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    public abstract void logShow();

    /**
     * Logs the click stat; the base class never calls it, the holders' click handlers do.
     */
    public abstract void logClick();

    protected <V extends View> V findView(@IdRes int id) {
        return rootView.findViewById(id);
    }

    public View getRootView() {
        return rootView;
    }
}
