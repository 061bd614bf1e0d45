package com.taobao.phenix.animate;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the image library's animated drawable type (not served); this loader makes none.
 */
public abstract class b extends Drawable {
}
