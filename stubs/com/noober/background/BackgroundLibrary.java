// Stand-in for the BackgroundLibrary (com.noober.background, not served), which lets layouts
// declare backgrounds with its own bl_* attributes. No layout here uses them, so nothing is
// installed on the inflater.
package com.noober.background;

import android.content.Context;

public class BackgroundLibrary {
    public static void inject(Context context) {
    }
}
