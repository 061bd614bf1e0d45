/*
 * Contract for filling a row from list data, optionally with a caller-supplied listener.
 */
package com.renlaro.app.libraries.channel;

public interface ItemBinder<D, L> {
    void bind(cn.gardero.hradapter.model.ObservableList list, int position, D data);

    void bind(cn.gardero.hradapter.model.ObservableList list, int position, D data, L yourListener);
}
