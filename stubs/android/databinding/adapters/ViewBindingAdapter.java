// Stand-in for the data-binding runtime's adapters (android.databinding.adapters 3.x), which are
// not served at a usable version.
package android.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The "android:background" adapter.
 */
public class ViewBindingAdapter {
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
