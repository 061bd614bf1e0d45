/*
 * Fragment base that wraps its content in a BottomSheetView placed in an inflated LinearLayout
 * container. The sheet is built with the fragment's extras and a callback that asks the subclass
 * for the content view, an optional header, and its scroll and drag answers. Showing the sheet
 * calls onSheetShown, and dismissing it clears the started flag and navigates back. The view
 * lifecycle hooks forward to onSheetViewCreated and onSheetViewDestroyed.
 */
package com.renlaro.app.businessbase.gundamadapter;

import com.renlaro.app.businessbase.R;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renlaro.app.libraries.base.navigation.Navigation;

public abstract class BaseBizBottomSheetFragment extends BaseBizRootViewFragment {

    /**
     * Only onStart sets this and only the dismiss callback clears it; onStop leaves it unchanged.
     */
    private boolean started;
    protected BottomSheetView bottomSheetView;
    private boolean landscape;

    public BaseBizBottomSheetFragment() {
        this.started = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads orientation once at creation; 2 is Configuration.ORIENTATION_LANDSCAPE. With no
        // context the flag keeps its false default.
        if (getContext() != null) this.landscape = getContext().getResources().getConfiguration().orientation == 2;
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup rootContainter, Bundle savedInstance) {
        LinearLayout container = (LinearLayout) inflater.inflate(R.layout.fragment_bottom_sheet_view, rootContainter, false);
        // Writes the landscape flag into the extras under "disable" before that same bundle is
        // handed to BottomSheetView.
        getExtras().putBoolean("disable",this.landscape);
        this.bottomSheetView = new BottomSheetView(this.getContext(), getExtras(), new BottomSheetView.BottomSheetCallback() {
            @Override
            public void onDismissed() {
                // Cleared before going back so isStarted reports false during and after the exit.
                BaseBizBottomSheetFragment.this.started = false;
                Navigation.goBack();
            }

            @Override
            public boolean isContentScrolled() {
                return BaseBizBottomSheetFragment.this.isContentScrolled();
            }

            @Override
            public boolean canDragDown() {
                return BaseBizBottomSheetFragment.this.canDragDown();
            }

            @Override
            public View createContentView(ViewGroup root) {
                return BaseBizBottomSheetFragment.this.createSheetContent(root);
            }

            @Override
            public View createTopView(ViewGroup root) {
                return BaseBizBottomSheetFragment.this.createSheetHeader(root);
            }

            @Override
            public void onShown() {
                BaseBizBottomSheetFragment.this.onSheetShown(BaseBizBottomSheetFragment.this.getExtras());
            }

            @Override
            public View createBottomView(ViewGroup root) {
                return null;
            }
        });
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Index 0 puts the sheet ahead of any children the inflated layout already has, sized to
        // fill the container.
        container.addView(this.bottomSheetView, 0, childParams);
        return container;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bottomSheetView is already set here, since onCreateView, which calls createContentView,
        // runs before onViewCreated.
        this.onSheetViewCreated(this.getExtras());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.onSheetViewDestroyed();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.started = true;
    }

    public boolean isStarted() {
        return this.started;
    }

    public void dismissSheet() {
        // Null before createContentView has run, in which case the call does nothing.
        if (this.bottomSheetView != null) {
            this.bottomSheetView.dismiss(0L);
        }

    }

    public void setSheetBackgroundColor(@ColorInt int color) {
        // Same null guard as dismissSheet; a color set before the view exists is not kept.
        if (this.bottomSheetView != null) this.bottomSheetView.setBackgroundColor(color);
    }

    /**
     * Supplies the view that BottomSheetView requests through the callback's createContentView.
     */
    protected abstract View createSheetContent(ViewGroup container);

    /**
     * The default of null offers the sheet no header view.
     */
    protected View createSheetHeader(ViewGroup container) {
        return null;
    }

    @CallSuper
    protected void onSheetViewCreated(Bundle extras) {
    }

    @CallSuper
    protected void onSheetShown(Bundle extras) {
    }

    /**
     * Answered through the callback whenever BottomSheetView asks.
     */
    protected abstract boolean isContentScrolled();

    protected abstract boolean canDragDown();

    @CallSuper
    protected void onSheetViewDestroyed() {
    }
}
