package com.renlaro.app.libraries.channel;

/**
 * Callbacks for selecting an item and binding its data with a listener.
 */
public interface ItemListener<D, L> {
    void onItemSelected(D data);

    void onBindData(D data, L yourListener);
}
