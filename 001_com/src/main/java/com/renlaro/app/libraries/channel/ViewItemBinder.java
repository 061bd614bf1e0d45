/*
 * Contract for binding one list item's data into a given View.
 */
package com.renlaro.app.libraries.channel;

import android.view.View;

public interface ViewItemBinder<D> {

    void bind(View view, cn.gardero.hradapter.model.ObservableList list, int position, D data);
}
