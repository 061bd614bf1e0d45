// Stand-in for the data-binding runtime's adapters (android.databinding.adapters 3.x), which are
// not served at a usable version.
package android.databinding.adapters;

import android.graphics.drawable.ColorDrawable;

/**
 * The conversion of a color int to the Drawable a background attribute takes.
 */
public class Converters {
    public static ColorDrawable convertColorToDrawable(int color) {
        return new ColorDrawable(color);
    }
}
