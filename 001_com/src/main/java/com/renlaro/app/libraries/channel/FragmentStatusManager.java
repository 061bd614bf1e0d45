/*
 * Passes fragment lifecycle events (create, destroy, foreground, background) from callers to the
 * registered listeners. Each dispatch method logs the event through LogFacade and then calls the
 * matching method on every current listener. Listeners are held as weak keys, so a listener with
 * no other reference drops out without a call to removeListener. getInstance creates the single
 * instance on its first call.
 */
package com.renlaro.app.libraries.channel;

import cn.belrador.genericframework.ui.BaseFragment;

import java.util.WeakHashMap;

/**
 * Fragment 状态管理器。
 */
public class FragmentStatusManager {

    private static FragmentStatusManager instance;

    /**
     * Used as a weak set: only the keys matter, and every value is null.
     */
    private final WeakHashMap<FragmentStatusListener, Void> fragmentListeners = new WeakHashMap<>();

    public static FragmentStatusManager getInstance() {
        if (instance == null) {
            synchronized (FragmentStatusManager.class) {
                if (instance == null) {
                    instance = new FragmentStatusManager();
                }
            }
        }
        return instance;
    }

    private FragmentStatusManager() {
    }

    /**
     * Each public dispatch method only forwards to its notify counterpart.
     */
    public void dispatchCreate(BaseFragment fragment) {
        notifyCreate(fragment);
    }

    public void dispatchDestroy(BaseFragment fragment) {
        notifyDestroy(fragment);
    }

    public void dispatchForeground(BaseFragment fragment) {
        notifyForeground(fragment);
    }

    public void dispatchBackground(BaseFragment fragment) {
        notifyBackground(fragment);
    }

    public void addListener(FragmentStatusListener listener) {
        // Null is ignored, and a listener already present is not added twice.
        if (listener != null && !fragmentListeners.containsKey(listener)) {
            fragmentListeners.put(listener, null);
        }
    }

    public void removeListener(FragmentStatusListener listener) {
        if (listener != null) {
            fragmentListeners.remove(listener);
        }
    }

    private void notifyCreate(BaseFragment fragment) {
        LogFacade.debugObject("FragmentStatusManager onCreate " + fragment);
        // Listeners are called in the WeakHashMap's iteration order, not in the order they
        // registered.
        for (FragmentStatusListener fragmentListener : fragmentListeners.keySet()) {
            fragmentListener.onCreate(fragment);
        }
    }

    private void notifyDestroy(BaseFragment fragment) {
        LogFacade.debugObject("FragmentStatusManager onDestroy " + fragment);
        for (FragmentStatusListener fragmentListener : fragmentListeners.keySet()) {
            fragmentListener.onDestroy(fragment);
        }
    }

    private void notifyForeground(BaseFragment fragment) {
        LogFacade.debugObject("FragmentStatusManager onForeground " + fragment);
        for (FragmentStatusListener fragmentListener : fragmentListeners.keySet()) {
            fragmentListener.onForeground(fragment);
        }
    }

    private void notifyBackground(BaseFragment fragment) {
        LogFacade.debugObject("FragmentStatusManager onBackground " + fragment);
        for (FragmentStatusListener fragmentListener : fragmentListeners.keySet()) {
            fragmentListener.onBackground(fragment);
        }
    }

    /**
     * Has one method for each event dispatched above; each receives the fragment that triggered
     * it.
     */
    public interface FragmentStatusListener {

        void onCreate(BaseFragment fragment);

        void onDestroy(BaseFragment fragment);

        void onForeground(BaseFragment fragment);

        void onBackground(BaseFragment fragment);

    }

}
