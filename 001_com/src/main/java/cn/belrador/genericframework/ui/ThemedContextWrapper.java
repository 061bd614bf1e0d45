/*
 * Context that keeps an activity as its base but answers resources, assets, theme and most system
 * services from a module context. The window service still comes from the activity, and the layout
 * inflater is the module's inflater cloned onto this wrapper, so inflated views get module
 * resources with this wrapper as their context.
 */
package cn.belrador.genericframework.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;

import com.renlaro.app.libraries.channel.ReflectionUtils;

import java.lang.reflect.Field;

public class ThemedContextWrapper extends ContextWrapper {

    private final Context appContext;
    private final Activity activity;

    public ThemedContextWrapper(Activity activity, Context remoteContext) {
        super(activity);
        // appContext must be set before getTheme() below, which reads it.
        appContext = remoteContext;
        this.activity = activity;

        try {
            // apply the activity's theme resource to the module theme
            Field f = ReflectionUtils.findField(activity, "mThemeResource");
            f.setAccessible(true);
            // The activity's theme resource id, read by reflection, is applied onto the module's
            // theme object with force true; on failure the theme stays as is and the error is
            // logged.
            getTheme().applyStyle(f.getInt(activity), true);
        } catch (Exception e) {
            Log.e("ActivityContextWrapper", "", e);
        }
    }

    public boolean isWrappingActivity(Activity activty) {
        return activty == activity;
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.WINDOW_SERVICE.equals(name)) {
            // Window management goes through the activity, whose windows carry its token.
            return getBaseContext().getSystemService(name);
        } else if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            return LayoutInflater.from(appContext).cloneInContext(this);
        }
        return appContext.getSystemService(name);
    }

    @Override
    public AssetManager getAssets() {
        // Assets come from the module resources, so they match getResources().
        return getResources().getAssets();
    }

    @Override
    public Resources getResources() {
        return appContext.getResources();
    }

    @Override
    public Resources.Theme getTheme() {
        return appContext.getTheme();
    }

}
