package com.renlaro.app.socialgroup.view;

import android.view.View;

/**
 * Click listener of a list item's view.
 */
public abstract class ItemClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onItemClick(v);
    }

    public abstract void onItemClick(View v);
}
