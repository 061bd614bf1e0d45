/*
 * Entry for a module built into the host. It always reports itself loaded, never needs a download,
 * does no load work and uses the host context. Its controllers are created by plain class lookup
 * and its fragments by ReflectionUtils, and each is bound to this entry.
 */
package cn.belrador.genericframework.module;

import android.content.Context;
import android.text.TextUtils;

import cn.belrador.genericframework.basic.Connection;
import cn.belrador.genericframework.ui.BaseDialogFragment;
import cn.belrador.genericframework.ui.BaseFragment;

import com.renlaro.app.libraries.channel.ReflectionUtils;

class StaticModuleEntry extends AbstractModuleEntry {
    @Override
    public Connection createController(String cls) {
        // Returns null when the name is empty, the class cannot be found or created, or the
        // instance is not a Connection; exceptions are only printed.
        if (TextUtils.isEmpty(cls)) {
            return null;
        }
        Context context = getContext();
        Connection controller = null;
        Class<?> clazz;
        try {
            // make a new instance of clazz.
            clazz = Class.forName(cls);
            if (clazz != null) {
                Object object = clazz.getDeclaredConstructor().newInstance();
                if (object instanceof Connection) {
                    controller = (Connection) object;
                    controller.setModuleEntry(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return controller;
	}

	@Override
    public BaseFragment createFragment(String cls) {
        BaseFragment fragment = (BaseFragment) ReflectionUtils.newInstanceByName(cls);
        if (fragment != null) {
            fragment.setModuleEntry(this);
        }
        return fragment;
    }

    @Override
    public BaseDialogFragment createDialogFragment(String cls) {
        BaseDialogFragment fragment = (BaseDialogFragment) ReflectionUtils.newInstanceByName(cls);
        if (fragment != null) {
            fragment.setModuleEntry(this);
        }
        return fragment;
    }

    @Override
    protected boolean performLoad() {
        return true;
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
	public int getType() {
		return 1;
	}

	@Override
	public boolean needsDownload() {
		return false;
	}

    @Override
    public boolean isNotLoaded() {
        // Returning false makes loadAsync and loadSync skip loading; loadSync then returns the
        // true from isLoaded.
        return false;
    }
}
