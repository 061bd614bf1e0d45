/*
 * Custom header bar that reserves room for the status bar and lays out ToolbarItem views from left
 * to right in an inner container. Callers chain addItem, or use the preset setBackTitle and
 * setMainMode, after construction. The list of added items is kept so that setTitle and
 * setTransparent can reach them later. setTransparent also switches the current activity's
 * status-bar icon style, and onAttachedToWindow re-applies the last factor.
 */
package com.renlaro.app.businessbase.ui.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import cn.belrador.genericframework.basic.Framework;

import com.renlaro.app.businessbase.R;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义Toolbar
 *
 */
public class Toolbar extends LinearLayout {

    /**
     * Top block whose height covers the status bar plus the bar itself; its alpha follows the
     * transparency factor.
     */
    private View            spaceView;
    private LinearLayout    container;
    private View            bottomLine;
    /**
     * Items in insertion order, without duplicates; setTitle scans this list to find the first
     * text item.
     */
    private List<ToolbarItem> items = new ArrayList<>();
    /**
     * Last transparency factor, 1 until setTransparent is called, kept so it can be re-applied on
     * attach.
     */
    private float           alpha   = 1;

    public Toolbar(Context context) {
        super(context);
        init(context, null);
    }

    public Toolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Toolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Every constructor ends here, so the inflated children and the space height exist before any
     * item is added.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_toolbar, this, true);

        spaceView = findViewById(R.id.uikit_space_view);
        bottomLine = findViewById(R.id.uikit_bottom_line);
        container = (LinearLayout) findViewById(R.id.uikit_toolbar_container);
        if (spaceView != null) {
            Activity activity = AppContext.getInstance().getTopActivity();
            // Full-screen is detected from the top activity's layout-fullscreen flag; with no top
            // activity it counts as not full-screen.
            boolean isFullScreenMode = activity != null && (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) > 0;
            boolean isLandscapeMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            ViewGroup.LayoutParams layoutParams = spaceView.getLayoutParams();
            // The status bar is added only when not both landscape and full-screen. For example,
            // with a 72px status bar and a 144px bar this gives 216, or 144 in full-screen
            // landscape.
            layoutParams.height = ((isLandscapeMode && isFullScreenMode) ? 0 : DensityUtil.getStatusBarHeight()) + getResources().getDimensionPixelSize(R.dimen.toolbar_height);
            spaceView.setLayoutParams(layoutParams);
        }
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ToolBar);
            // The bottom line stays hidden unless the XML sets showBottomLine, and it is left as
            // inflated when no attributes are passed.
            setBottomLineVisible(typedArray.getBoolean(R.styleable.ToolBar_showBottomLine, false));
            typedArray.recycle();
        }
    }

    /**
     * 获取 spaceView 高度
     *
     * @return 头部空白高度
     */
    public int getSpaceHeight() {
        // Returns the height computed in init, or 0 when the layout has no space view.
        return spaceView == null ? 0 : spaceView.getLayoutParams().height;
    }

    /**
     * 添加 ToolBar 子项
     *
     * @param toolbarItem ToolBar 子项
     * @return this
     */
    public Toolbar addItem(ToolbarItem toolbarItem) {
        // Null items, and items without a view, are ignored and the chain continues.
        if (toolbarItem == null || toolbarItem.getView() == null) {
            return this;
        }
        // Items that give no params default to wrapped width and full height. The view must not
        // already have a parent, or Android's addView throws.
        container.addView(toolbarItem.getView(), toolbarItem.getBarLayoutParam() == null
                ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : toolbarItem.getBarLayoutParam());
        // The view is added even if the item is already listed; the check only keeps the list free
        // of duplicates.
        if (!items.contains(toolbarItem)) {
            this.items.add(toolbarItem);
        }
        return this;
    }

    public Toolbar setBackTitle(String title) {
        // The order is back icon, space, title, space: the two equal-weight spaces split the
        // remaining width, centring the title in the area right of the icon.
        addItem(new ItemIcon(getContext(), R.drawable.cg_nav_back_icon_new, new OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.goBack();
            }
        })).addItem(new ItemSpace(getContext()))
            .addItem(new ItemText(getContext(), title))
            .addItem(new ItemSpace(getContext()));
        return this;
    }

    public void setMainMode() {
        // The leading space takes all free width, pushing the settings icon to the right end.
        addItem(new ItemSpace(getContext()))
            .addItem(new ItemIcon(getContext(), android.R.drawable.ic_menu_manage,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageType.testPage.jump();
                    }
                }));
    }

    public void setTitle(String title) {
        // Nothing happens for a null title or when no items exist yet, so the title text item must
        // be added first.
        if (title == null || items.isEmpty()) {
            return;
        }
        for (ToolbarItem toolbarItem : items) {
            // Only the first ItemText in insertion order is updated; if there is none, the call
            // does nothing.
            if (toolbarItem instanceof ItemText) {
                ((ItemText) toolbarItem).setText(title);
                return;
            }
        }
    }

    /**
     * The factor is stored before anything else so a later attach can re-apply it.
     */
    public void setTransparent(float factor) {
        alpha = factor;
        if (spaceView != null) {
            spaceView.setAlpha(factor);
        }
        for (ToolbarItem item : items) {
            item.setTransparent(factor);
        }
        // set dark and light mode
        Activity activity = Framework.getInstance().getNavigator().getCurrentActivity();
        if (activity != null) {
            // Only the light-status-bar bit is changed; the other visibility flags read from the
            // decor view are kept.
            Window window = activity.getWindow();
            int uiVisibility = window.getDecorView().getSystemUiVisibility();
            // Above 0.5 the light-status-bar flag is cleared. At 0.5 or below the
            // light-status-bar flag is added.
            if (factor > 0.5) {
                window.getDecorView().setSystemUiVisibility(uiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(uiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-applies the stored factor so the status-bar style matches the bar once it is shown in
        // a window.
        setTransparent(alpha);
    }

    public void setBottomLineVisible(boolean visible) {
        // This assumes the inflated layout contains the bottom line view.
        bottomLine.setVisibility(visible ? VISIBLE : GONE);
    }
}
