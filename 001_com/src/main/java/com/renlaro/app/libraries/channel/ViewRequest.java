/*
 * Named request holding a PageListener; its constructor leaves the async flag at its default of
 * false.
 */
package com.renlaro.app.libraries.channel;

import cn.belrador.genericframework.ui.PageListener;

public class ViewRequest extends BaseRequest {
    public String name = null;
    public PageListener view = null;

    public ViewRequest(String name, PageListener view) {
        this.name = name;
        this.view = view;
    }

    @Override
    public String getName() {
        return name;
    }
}
