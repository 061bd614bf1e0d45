package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * Wraps the view in the ROM's ColorToastLayout taken from a Toast when one is available. The
 * wrapper, not the view, is what gets added, updated and removed.
 */
final class ColorOsWindowManagerProxy implements WindowManagerProxy {

    private static WindowManager windowManager;
    /**
     * Worked out only once, on the first call to setTypeCompat. The result is then reused for
     * every later params object.
     */
    private static int type = WindowManager.LayoutParams.TYPE_TOAST;
    private static boolean shouldSetType = true;

    private static void setTraditionalToast(WindowManager.LayoutParams layoutParams) {
        try {
            // The field name is used exactly as it is spelled. If the field is missing, the
            // exception is logged and the params are left as they were.
            Field field = layoutParams.getClass().getDeclaredField("traditonToast");
            field.setAccessible(true);
            field.set(layoutParams, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the parent if the view is already inside a ColorToastLayout. Otherwise it takes a new
     * Toast's layout, clears it, and puts the view into it. If neither is possible, the bare view
     * is returned.
     */
    private static View getDummyView(View view) {
        if (view.getParent() == null || !view.getParent().getClass().getSimpleName().contains("ColorToastLayout")) {
            Toast toast = Toast.makeText(view.getContext().getApplicationContext(), "ColorOS", Toast.LENGTH_LONG);
            if (toast.getView() != null && toast.getView().getClass().getSimpleName().contains("ColorToastLayout")) {
                LinearLayout dummyLayout = (LinearLayout) toast.getView();
                dummyLayout.setPadding(0, 0, 0, 0);
                dummyLayout.setBackgroundColor(Color.TRANSPARENT);
                dummyLayout.removeAllViews();
                // The view must have no parent here. That holds because a parented view takes the
                // else branch.
                dummyLayout.addView(view);
                return dummyLayout;
            }
        } else {
            LinearLayout dummyLayout = (LinearLayout) view.getParent();
            dummyLayout.setPadding(0, 0, 0, 0);
            return dummyLayout;
        }
        return view;
    }

    private static void setTypeCompat(WindowManager.LayoutParams layoutParams) {
        // The flag is cleared before the lookup, so a failed lookup is never retried.
        if (shouldSetType) {
            shouldSetType = false;
            try {
                Field field = layoutParams.getClass().getDeclaredField("TYPE_TOP_MOST");
                if (field != null) {
                    type = (Integer) field.get(layoutParams);
                }
            } catch (Exception e) {
                type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }
        layoutParams.type = type;
    }

    /**
     * Sets the nested flags of meizuParams to 64. Any missing field is logged and leaves the
     * params unchanged.
     */
    private static void setMeizuSpecialCompat(WindowManager.LayoutParams layoutParams) {
        try {
            Field field = layoutParams.getClass().getDeclaredField("meizuParams");
            if (field == null) {
                return;
            }
            field.setAccessible(true);

            Field fieldInner = field.get(layoutParams).getClass().getDeclaredField("flags");
            if (fieldInner == null) {
                return;
            }
            fieldInner.setAccessible(true);
            fieldInner.set(field.get(layoutParams), 64);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only focusable windows get key forwarding. Nothing in this class calls this method; addView
     * repeats the same steps inline.
     */
    private void attachKeyDispatcher(View view, WindowManager.LayoutParams layoutParams) {
        if ((layoutParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) {
            return;
        }
        if (view.getParent() != null && view.getParent().getClass().getSimpleName().contains("ColorToastLayout")) {
            ((ViewGroup) view.getParent()).setOnKeyListener(new ColorOsKeyListener(this));
            view.postDelayed(new PrivateFlagsRunnable(this, view), 100);
        }
    }

    @Override
    public final WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    @Override
    public final void addView(View view, WindowManager.LayoutParams layoutParams) {
        try {
            // At most one vendor adjustment is applied. If none of the branches match, the params
            // pass through unchanged.
            if (ManufacturerChecker.isOppo() && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                setTypeCompat(layoutParams);
            } else if (ManufacturerChecker.isVivo() && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                setTraditionalToast(layoutParams);
            } else if (ManufacturerChecker.isMeizu() && (RomChecker.isFlymeOs5() || RomChecker.isFlymeOs4())) {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N && RomChecker.isFlymeOs4()) {
                    setMeizuSpecialCompat(layoutParams);
                } else {
                    setTypeCompat(layoutParams);
                }
            } else if (ManufacturerChecker.isCmdc() && RomChecker.isFlymeOs5()) {
                setTypeCompat(layoutParams);
            }
            getWindowManager(view.getContext()).addView(getDummyView(view), layoutParams);
            // This check runs after the add, when getDummyView has placed the view inside the
            // wrapper.
            if ((layoutParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0 && view.getParent() != null && view.getParent().getClass().getSimpleName().contains("ColorToastLayout")) {
                ((ViewGroup) view.getParent()).setOnKeyListener(new ColorOsKeyListener(this));
                // Delayed so that it runs after the wrapper is attached.
                view.postDelayed(new PrivateFlagsRunnable(this, view), 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void updateViewLayout(View view, WindowManager.LayoutParams layoutParams) {
        try {
            getWindowManager(view.getContext()).updateViewLayout(getDummyView(view), layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void removeView(View view) {
        try {
            WindowManager windowManager = getWindowManager(view.getContext());
            View viewToRemove = getDummyView(view);
            // The wrapper is emptied before removal, so the caller's view is detached from it and
            // can be added again.
            if (viewToRemove.getClass().getSimpleName().contains("ColorToastLayout")) {
                ((LinearLayout) viewToRemove).removeAllViews();
            }
            windowManager.removeViewImmediate(viewToRemove);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
