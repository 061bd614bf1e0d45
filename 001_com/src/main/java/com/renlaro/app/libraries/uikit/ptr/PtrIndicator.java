package com.renlaro.app.libraries.uikit.ptr;

/**
 * The pull position of a {@link PtrFrameLayout} (offsets, header height, touch state).
 */
public class PtrIndicator extends in.srain.cube.views.ptr.indicator.PtrIndicator {
}
