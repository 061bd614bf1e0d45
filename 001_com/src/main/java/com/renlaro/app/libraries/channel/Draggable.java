package com.renlaro.app.libraries.channel;

/**
 * A pad widget that can be dragged in edit mode and recoloured with the theme.
 */
public interface Draggable {

    boolean isDragEnabled();

    void onColorsChanged(int colorPrimary, int colorPrimaryDark, boolean isDarkTheme);
}
