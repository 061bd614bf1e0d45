/*
 * Gives picker fragments a context carrying the theme from ImagePickerConfig, and an inflater
 * built on that context so inflated views use it.
 */
package com.renlaro.app.imagepicker;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.imagepicker.internal.entity.ImagePickerConfig;

public abstract class BaseImagePickerFragment extends BaseBizRootViewFragment {
    @Override
    public Context getContext() {
        final int themeId = ImagePickerConfig.getInstance().themeId;
        Context context = super.getContext();
        // A theme id of 0 means no theme is configured, so the plain fragment context is returned.
        if (themeId == 0) {
            return context;
        }
        return new ContextThemeWrapper(context, themeId);
    }

    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        // Built from the themed getContext, not the default inflater, so views pick up the picker
        // theme.
        return LayoutInflater.from(getContext());
    }

    @Override
    public Class getFragmentClass() {
        return null;
    }
}
