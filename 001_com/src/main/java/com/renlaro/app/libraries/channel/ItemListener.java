package com.renlaro.app.libraries.channel;

public interface ItemListener<D, L> {
    void onItemSelected(D data);

    void onItemClick(D data, L yourListener);
}
