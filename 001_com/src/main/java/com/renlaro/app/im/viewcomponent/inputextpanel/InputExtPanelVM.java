/*
 * Holds the extension panel's shown state and the keyboard's shown state as LiveData for
 * observers. togglePanel treats a never-set value as hidden, so the first toggle shows the panel
 * and later toggles flip it.
 */
package com.renlaro.app.im.viewcomponent.inputextpanel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.renlaro.app.businessbase.basemvvm.BaseViewModel;

public class InputExtPanelVM extends BaseViewModel {

    private MutableLiveData<Boolean> panelShown = new MutableLiveData<>();
    private MutableLiveData<Boolean> keyboardShown = new MutableLiveData<>();

    public LiveData<Boolean> getPanelShown() {
        return panelShown;
    }

    public LiveData<Boolean> getKeyboardShown() {
        return keyboardShown;
    }

    public void setKeyboardShown(boolean shown) {
        keyboardShown.setValue(shown);
    }

    public void setPanelShown(boolean visible) {
        panelShown.setValue(visible);
    }

    public void togglePanel() {
        Boolean shown = panelShown.getValue();
        // A null value means nothing was set yet, so it counts as hidden.
        if (shown == null) {
            panelShown.setValue(true);
        } else {
            panelShown.setValue(!shown);
        }
    }
}
