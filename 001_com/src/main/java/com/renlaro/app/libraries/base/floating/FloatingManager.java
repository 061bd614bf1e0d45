/*
 * Keeps a registry of FloatWindow instances and moves each one to a new host whenever the tracked
 * top activity changes. The singleton registers itself for activity lifecycle callbacks: started
 * and resumed set topActivity, stopped clears it, and each change runs applyAnchor over every
 * registered window. applyAnchor picks a host in this order: the top activity's decor view, then
 * WindowManagerCompat when it reports it can show windows, then the application WindowManager when
 * overlays may be drawn. Type 1 windows only ever use a decor view. Each host converts the root's
 * current layout params, so the x/y position carries over when a window moves between hosts, and
 * the anchors map records which host holds each window now.
 */
package com.renlaro.app.libraries.base.floating;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.renlaro.app.libraries.channel.ActivityTracker;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.OverlayPermission;
import com.renlaro.app.libraries.channel.WindowManagerCompat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 浮窗的管理类，可以给指定的 FloatWindow 在不同 Activity 之间切换时，自动进行挂载或解绑。
 */
public class FloatingManager implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "WindowAnchor";

    private static FloatingManager instance;

    /**
     * The first call builds the manager, which reads the context from AppContext and casts it to
     * Application, so that context must already be available.
     */
    public static FloatingManager getInstance() {
        if (instance == null) {
            synchronized (FloatingManager.class) {
                if (instance == null) {
                    instance = new FloatingManager();
                }
            }
        }
        return instance;
    }

    /**
     * floatingViews holds the windows to move on every activity change and has no duplicates
     * because addFloating checks first. anchors maps each window to the host holding its root now
     * and has no entry for a window that is not hosted.
     */
    private final ArrayList<FloatWindow>                 floatingViews = new ArrayList<>();
    private final HashMap<FloatWindow, AnchorStrategy<?>> anchors       = new HashMap<>();

    private final Context                context;
    private final WindowManagerAnchor windowManagerAnchor;
    private final UfloAnchor         ufloAnchor;

    /**
     * This is null between the stop of one activity and the start of the next, and during that gap
     * windows fall back to overlay hosts.
     */
    private Activity topActivity;

    private FloatingManager() {
        context = AppContext.getInstance().getContext();
        windowManagerAnchor = new WindowManagerAnchor(context);
        ufloAnchor = new UfloAnchor(context);
        // Seeded from ActivityTracker so that a manager created mid-session can use the current
        // decor before any lifecycle callback arrives.
        topActivity = ActivityTracker.getCurrentActivity();
        ((Application) context).registerActivityLifecycleCallbacks(this);
    }

    /**
     * Checks only the two overlay routes. A window can still be shown in a decor view when this
     * returns false.
     */
    public boolean canShowFloating() {
        if (ufloAnchor.hasPermission()) {
            return true;
        }

        return OverlayPermission.canDrawOverlays(context);
    }

    public void addFloating(FloatWindow floatView) {
        // applyAnchor runs even for a window already registered, so calling this again re-checks
        // its host while the list stays free of duplicates.
        applyAnchor(floatView);
        if (!floatingViews.contains(floatView)) {
            floatingViews.add(floatView);
        }
    }

    /**
     * The meaning of x and y follows the host: window coordinates for overlay hosts and margins in
     * a decor. Nothing happens if the window is not hosted, and failures are logged.
     */
    public void updateAnchorPosition(FloatWindow floatView, int x, int y) {
        AnchorStrategy<?> anchor = anchors.get(floatView);
        if (anchor != null) {
            try {
                anchor.updatePosition(floatView.getRootView(), x, y);
            } catch (Throwable e) {
                LogFacade.warnObject(e);
            }
        }
    }

    public void removeFloating(FloatWindow floatView) {
        // The anchor entry is dropped only when the root has a parent and a host is recorded. The
        // window always leaves the list, so later activity changes skip it.
        removeAnchor(floatView);
        floatingViews.remove(floatView);
    }

    @SuppressWarnings("rawtypes")
    private AnchorStrategy getAnchor(int type) {
        // type 1 may only be attached to the top activity's decor view
        if (type == 1) {
            // With no top activity, a type 1 window gets no host and stays detached until an
            // activity starts.
            if (topActivity != null) {
                LogFacade.infoObject("WindowAnchor getAnchor force use activity decor");
                return new DecorAnchor(topActivity);
            } else {
                return null;
            }
        }

        if (topActivity != null) {
            LogFacade.infoObject("WindowAnchor getAnchor use activity decor");
            return new DecorAnchor(topActivity);
        } else if (ufloAnchor.hasPermission()) {
            LogFacade.infoObject("WindowAnchor getAnchor Uflo has permission, so use uflo");
            return ufloAnchor;
        } else if (OverlayPermission.canDrawOverlays(context)) {
            LogFacade.infoObject("WindowAnchor getAnchor use window manager");
            return windowManagerAnchor;
        } else {
            return null;
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void applyAnchor(FloatWindow floatView) {
        AnchorStrategy oldAnchor = anchors.get(floatView);
        AnchorStrategy newAnchor = getAnchor(floatView.getType());
        // Only the shared overlay anchors can match here, so this early return skips a needless
        // detach and re-add on the same overlay.
        if (oldAnchor != null && oldAnchor == newAnchor) {
            return;
        }

        if (topActivity != null) {
            // A veto returns before anything is detached. For example, a window in activity A's
            // decor stays there when B starts and refuses it.
            if (!floatView.canShowOverActivity(topActivity)) {
                return;
            }
        }

        // The old host releases the root before the new host adds it, because a view with a parent
        // cannot be added to another container.
        if (oldAnchor != null) {
            oldAnchor.detach(floatView.getRootView());
            anchors.remove(floatView);
        }

        if (newAnchor != null) {
            // The source is the root's current params, which belong to the old host, so the
            // position carries over. For example, window params with x=40 and y=100 become frame
            // margins of left 40 and top 100, and onGenerateLayoutParams can then adjust them, as
            // FloatingDialog does by forcing match-parent.
            ViewGroup.LayoutParams lp = floatView.onGenerateLayoutParams(newAnchor.createLayoutParams(floatView.getRootView().getLayoutParams()));
            newAnchor.attach(floatView.getRootView(), lp);
            // When newAnchor is null the window ends up unhosted with no map entry, for example
            // after a stop when no overlay route is allowed.
            anchors.put(floatView, newAnchor);
        }
    }

    private void removeAnchor(FloatWindow floatView) {
        ViewParent parent = floatView.getRootView().getParent();
        AnchorStrategy anchor = anchors.get(floatView);
        if (parent != null && anchor != null) {
            anchor.detach(floatView.getRootView());
            anchors.remove(floatView);
        }
    }

    private void onTopActivityChanged(Activity old) {
        Activity _new = topActivity;
        LogFacade.infoObject("WindowAnchor onTopActivityChanged old=" + old + " new=" + _new);
        // applyAnchor only changes the anchors map, never this list, so iterating it here is not
        // disturbed.
        for (FloatWindow i : floatingViews) {
            applyAnchor(i);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both started and resumed switch the top activity. Whichever arrives first does the work,
        // and the second is a no-op because of the identity check.
        if (topActivity != activity) {
            Activity old = topActivity;
            topActivity = activity;
            onTopActivityChanged(old);
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (topActivity != activity) {
            Activity old = topActivity;
            topActivity = activity;
            onTopActivityChanged(old);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only a stop of the current top clears it, so a late stop of an older activity after a
        // newer one has started is ignored. The re-anchor that follows skips canShowOverActivity
        // because topActivity is null.
        if (activity == topActivity) {
            topActivity = null;
            onTopActivityChanged(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == topActivity) {
            // Unlike a stop, this clears without re-anchoring, so windows keep whatever host they
            // had.
            topActivity = null;
        }
    }

    /**
     * T ties the params made by createLayoutParams to the params accepted by attach and
     * updateLayout. detach and updatePosition work from the view alone.
     */
    private interface AnchorStrategy<T extends ViewGroup.LayoutParams> {
        T createLayoutParams(ViewGroup.LayoutParams source);

        void attach(View view, T lp);

        void updateLayout(View view, T lp);

        void updatePosition(View view, int x, int y);

        void detach(View view);
    }

    private static abstract class BaseAnchor implements AnchorStrategy<WindowManager.LayoutParams> {
        /**
         * Uses WRAP_CONTENT with top-left gravity so that x and y are offsets from the top-left
         * corner. The overlay window type depends on whether the SDK level is at least O.
         */
        public WindowManager.LayoutParams buildWindowParams(ViewGroup.LayoutParams source) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.format = PixelFormat.RGBA_8888;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // FLAG_NOT_TOUCH_MODAL, 使该区域外面的点击事件透传给下面的 Activity；使该区域外面的点击事件可以透传到下面的 Activity。
            lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            lp.gravity = Gravity.TOP | Gravity.START;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            // WindowManager.LayoutParams does not extend MarginLayoutParams, so the two branches
            // never overlap. Any other or null source leaves x and y at 0.
            if (source instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) source;
                lp.x = mlp.leftMargin;
                lp.y = mlp.topMargin;
            } else if (source instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) source;
                lp.x = wlp.x;
                lp.y = wlp.y;
            }

            return lp;
        }

        @Override
        public WindowManager.LayoutParams createLayoutParams(ViewGroup.LayoutParams source) {
            return buildWindowParams(source);
        }
    }

    private static class WindowManagerAnchor extends BaseAnchor {
        private final WindowManager windowManager;

        private WindowManagerAnchor(Context context) {
            // Uses the application context's WindowManager, so windows added here are not tied to
            // any activity.
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }

        public void addView(View root, WindowManager.LayoutParams lp) {
            try {
                windowManager.addView(root, lp);
            } catch (Throwable e) {
                LogFacade.warnObject(e);
            }
        }

        public void updateView(View root, WindowManager.LayoutParams lp) {
            try {
                windowManager.updateViewLayout(root, lp);
            } catch (Throwable e) {
                LogFacade.warnObject(e);
            }
        }

        public void detach(View root) {
            try {
                // Removes the view synchronously, so applyAnchor can add the same root to another
                // host straight afterwards.
                windowManager.removeViewImmediate(root);
            } catch (Throwable e) {
                LogFacade.warnObject(e);
            }
        }

        @Override
        public void attach(View view, WindowManager.LayoutParams lp) {
            addView(view, lp);
        }

        @Override
        public void updateLayout(View view, WindowManager.LayoutParams lp) {
            updateView(view, lp);
        }

        @Override
        public void updatePosition(View view, int x, int y) {
            try {
                // The cast assumes the view was added through this host. A ClassCastException is
                // caught and only logged.
                WindowManager.LayoutParams lp = ((WindowManager.LayoutParams) view.getLayoutParams());
                if (lp != null) {
                    lp.x = x;
                    lp.y = y;
                    windowManager.updateViewLayout(view, lp);
                }
            } catch (Throwable e) {
                LogFacade.warnObject(e);
            }
        }
    }

    private static class UfloAnchor extends BaseAnchor {
        private final Context context;

        public UfloAnchor(Context context) {
            this.context = context;
            // Construction initialises WindowManagerCompat, and this happens once for each
            // FloatingManager.
            WindowManagerCompat.init();
        }

        public boolean hasPermission() {
            return WindowManagerCompat.canShowWindow(context);
        }

        public void attachWindow(View root, WindowManager.LayoutParams lp) {
            WindowManagerCompat.addView(root, lp);
        }

        public void updateWindow(View root, WindowManager.LayoutParams lp) {
            WindowManagerCompat.updateViewLayout(root, lp);
        }

        /**
         * Exceptions from WindowManagerCompat are not caught in this class. updateAnchorPosition
         * catches them, but applyAnchor and removeAnchor do not.
         */
        public void detach(View root) {
            WindowManagerCompat.removeView(root);
        }

        @Override
        public void attach(View view, WindowManager.LayoutParams lp) {
            attachWindow(view, lp);
        }

        @Override
        public void updateLayout(View view, WindowManager.LayoutParams lp) {
            updateWindow(view, lp);
        }

        @Override
        public void updatePosition(View view, int x, int y) {
            // Walks up the parents until it finds window params, so they are found even if the
            // root sits inside another view. The update is still sent for the view passed in.
            View v = view;
            WindowManager.LayoutParams lp = null;
            while (v != null) {
                ViewGroup.LayoutParams tmp = v.getLayoutParams();
                if (tmp instanceof WindowManager.LayoutParams) {
                    lp = (WindowManager.LayoutParams) tmp;
                    break;
                } else {
                    ViewParent p = v.getParent();
                    if (p instanceof View) {
                        v = (View) p;
                    } else {
                        v = null;
                    }
                }
            }
            if (lp != null) {
                lp.x = x;
                lp.y = y;
                WindowManagerCompat.updateViewLayout(view, lp);
            }
        }
    }

    private static class DecorAnchor implements AnchorStrategy<FrameLayout.LayoutParams> {
        private final FrameLayout decorView;

        @SuppressWarnings("ConstantConditions")
        private DecorAnchor(Activity activity) {
            // The decor must be a FrameLayout. Otherwise the cast throws inside getAnchor.
            decorView = (FrameLayout) activity.getWindow().getDecorView();
        }

        public FrameLayout.LayoutParams buildFrameParams(ViewGroup.LayoutParams source) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
            // Does the reverse of BaseAnchor's mapping: window x and y become left and top
            // margins, and any other source leaves both margins at 0.
            if (source instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) source;
                lp.leftMargin = mlp.leftMargin;
                lp.topMargin = mlp.topMargin;
            } else if (source instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) source;
                lp.leftMargin = wlp.x;
                lp.topMargin = wlp.y;
            }

            return lp;
        }

        public void addToDecor(View root, FrameLayout.LayoutParams lp) {
            try {
                decorView.addView(root, lp);
            } catch (Throwable e) {
                LogFacade.warnObject(e);
            }
        }

        public void updateInDecor(View root, FrameLayout.LayoutParams lp) {
            try {
                decorView.updateViewLayout(root, lp);
            } catch (Throwable e) {
                LogFacade.warnObject(e);
            }
        }

        public void detach(View root) {
            try {
                // After this the root has no parent and can be added to another host.
                decorView.removeView(root);
            } catch (Throwable e) {
                LogFacade.warnObject(e);
            }
        }

        @Override
        public void attach(View view, FrameLayout.LayoutParams lp) {
            addToDecor(view, lp);
        }

        @Override
        public FrameLayout.LayoutParams createLayoutParams(ViewGroup.LayoutParams source) {
            return buildFrameParams(source);
        }

        @Override
        public void updateLayout(View view, FrameLayout.LayoutParams lp) {
            updateInDecor(view, lp);
        }

        @Override
        public void updatePosition(View view, int x, int y) {
            try {
                // For example, updatePosition(root, 10, 20) sets leftMargin to 10 and topMargin to
                // 20, then re-lays out the root inside the decor.
                FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) view.getLayoutParams());
                if (lp != null) {
                    lp.leftMargin = x;
                    lp.topMargin = y;
                    decorView.updateViewLayout(view, lp);
                }
            } catch (Throwable e) {
                LogFacade.warnObject(e);
            }
        }
    }
}
