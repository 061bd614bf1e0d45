/*
 * Base for the message previews in the share flow. The constructor inflates the subclass layout,
 * keeps the message data, then calls initViews and bind with the share item, so subclasses look up
 * their views before filling them. Both calls run before subclass field initializers.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;

import cn.gardero.im.core.entity.message.MessageData;

public abstract class ImMessageHolder<M extends MessageData> {

    private Context context;
    private View view;
    protected M data;

    public ImMessageHolder(Context context, M data, ImShareItem shareItem) {
        this.context = context;
        this.view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        this.data = data;
        initViews();
        bind(data, shareItem);
    }

    public Context getContext() {
        return context;
    }

    protected <V extends View> V findView(@IdRes int id) {
        return view.findViewById(id);
    }

    public View getView() {
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void bind(M data, ImShareItem shareItem);
}
