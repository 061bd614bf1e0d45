/*
 * Callback that receives each rotation step in degrees with its pivot point.
 */
package com.renlaro.app.imagepicker.internal.ui.widget.imagezoom;

interface RotateListener {
    void onRotate(float degrees, float focusX, float focusY);
}
