/*
 * Context wrapper that serves a module's own Resources, assets, theme and layout inflater while
 * forwarding every other call to the host context. Any failure while building the theme or
 * inflater is wrapped in a LoadContextException.
 */
package cn.belrador.genericframework.module;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;

import cn.belrador.genericframework.exception.LoadContextException;

import com.renlaro.app.libraries.channel.ReflectionUtils;

import java.lang.reflect.Method;

/**
 * 模块的Context，使用模块自己的Resources、Theme和LayoutInflater。
 */

public class ModuleContext extends ContextWrapper {
    private final Resources moduleResources;
    private final Resources.Theme theme;
    private final int themeResId;
    private final LayoutInflater layoutInflater;

    ModuleContext(Context context, Resources resources) throws LoadContextException {
        super(context);
        this.moduleResources = resources;
        try {
            theme = moduleResources.newTheme();
            //先应用宿主程序的Theme，以便插件apk使用和宿主app一样的theme.
            Resources.Theme theme = getBaseContext().getTheme();
            if (theme != null) {
                this.theme.setTo(theme);
            }
            //应用系统选择的默认主题，在实例化inflater之前执行。
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Method selectDefaultTheme = ReflectionUtils.findMethodInClass(Resources.class, "selectDefaultTheme", new Class[]{
                        int.class, int.class});
                // selectDefaultTheme is a static method, so the receiver given to invoke is not
                // used; the theme it picks for the host's target SDK is kept for getThemeResId.
                int pSelectDefaultTheme = (int) selectDefaultTheme.invoke(Resources.class,
                        0, getApplicationInfo().targetSdkVersion);
                themeResId = pSelectDefaultTheme;
                this.theme.applyStyle(themeResId, true);

            } else {
                // Below API 14 no default theme is applied, and getThemeResId reports 0.
                themeResId = 0;
            }
            LayoutInflater original = LayoutInflater.from(getBaseContext());
            //从原来的inflater中构建一个插件apk中的inflater实例.
            layoutInflater = original.cloneInContext(this);
        } catch (Exception e) {
            throw new LoadContextException(e);
        }

    }

    @Override
    public AssetManager getAssets() {
        // Assets come from the module resources, which ModuleContextLoader builds over an asset
        // manager that holds the module path.
        return moduleResources.getAssets();
    }

    @Override
    public Resources getResources() {
        return moduleResources;
    }

    public int getThemeResId() {
        return themeResId;
    }

    @Override
    public Resources.Theme getTheme() {
        return theme;
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            // Returning the cloned inflater here means LayoutInflater.from(this) inflates with the
            // module's resources and theme.
            return layoutInflater;
        }
        return getBaseContext().getSystemService(name);
    }
}
