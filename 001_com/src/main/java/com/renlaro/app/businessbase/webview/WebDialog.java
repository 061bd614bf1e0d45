/*
 * Dialog fragment that shows a WebViewFragment full screen in one of two layouts. CENTER is a card
 * with margins and a close button; LEFT has back and close buttons and a title bar fed by the
 * page. The url and style are kept across recreation through saved instance state, because the
 * no-argument constructor used on recreation sets url to null and style to CENTER. onStart logs an
 * exposure event and records a start time, and onDestroy logs an exit event with the time elapsed
 * since then. An optional listener is notified on dismiss.
 */
package com.renlaro.app.businessbase.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.belrador.genericframework.ui.BaseDialogFragment;

import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.R;
import com.renlaro.app.stat.BizLogBuilder;

@SuppressLint("ValidFragment")
public class WebDialog extends BaseDialogFragment {

    /**
     * Set in onStart from uptimeMillis; onDestroy subtracts it to get how long the dialog was
     * shown.
     */
    private long              startTime;

    private String            url;

    private DialogStyle style;

    private DialogInterface.OnDismissListener dismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public WebDialog() {
        this(null, DialogStyle.CENTER);
    }

    //默认为 居中有叉样式
    public WebDialog(String url) {
        this(url, DialogStyle.CENTER);
    }

    /**
     * The framework dismissal runs first, then the optional external listener.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public WebDialog(String url, DialogStyle style) {
        this.url = url;
        this.style = style;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved values override the constructor values; a missing url key keeps the current
            // url, and a missing style keeps the current style.
            url = savedInstanceState.getString("web_dialog_url", url);
            DialogStyle savedStyle = (DialogStyle) savedInstanceState.getSerializable("web_dialog_style");
            if (savedStyle != null) {
                style = savedStyle;
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("web_dialog_url", url);
        outState.putSerializable("web_dialog_style", style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;

        // Landscape uses 100dp side margins and 50dp top and bottom margins, and portrait the
        // reverse. Example: at a density of 2, portrait gives 100px left and right and 200px top
        // and bottom.
        if (style == DialogStyle.CENTER) {
            view = inflater.inflate(R.layout.fragment_dialog_center_style, container, false);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.findViewById(R.id.container).getLayoutParams();

            boolean isLandscape = isLandscape(getContext());

            boolean largerMargin = isLandscape ? true : false;

            int largerMarginValue = DensityUtil.dipToPx(getContext(), 100);
            int smallerMarginValue = DensityUtil.dipToPx(getContext(), 50);

            params.leftMargin = largerMargin ? largerMarginValue : smallerMarginValue;
            params.rightMargin = largerMargin ? largerMarginValue : smallerMarginValue;

            params.topMargin = isLandscape ? smallerMarginValue : largerMarginValue;
            params.bottomMargin = isLandscape ? smallerMarginValue : largerMarginValue;
        }
        else {
            view = inflater.inflate(R.layout.fragment_dialog_left_style, container, false);
            view.findViewById(R.id.root).setOnClickListener(v -> onRootClick(view, v));
        }

        // A new child fragment is created on every onCreateView, and replace swaps out any earlier
        // one in web_container.
        WebViewFragment fragment = new WebViewFragment();

        {
            Bundle bundle = new BundleBuilder()
                .putString("url", url)
                .putBoolean("fullscreen", true)
                .getBundle();
            fragment.setExtras(bundle);//此处默认为全屏样式
        }


        if (style == DialogStyle.LEFT){
            view.findViewById(R.id.back).setOnClickListener(v -> onBackClick(fragment, v));
            view.findViewById(R.id.close).setOnClickListener(v -> onCloseClick(v));

            // Titles reported through the fragment's title observer are written into the title
            // TextView.
            fragment.setTitleObserver(((TextView)view.findViewById(R.id.title))::setText);

        }
        else if (style == DialogStyle.CENTER) {
            view.findViewById(R.id.close).setOnClickListener(v -> onDismissClick(v));
        }


        // When the fragment consults its back handler, the dialog closes and reports the back
        // press as handled by returning true.
        fragment.setBackHandler(new WebViewFragment.BackHandler() {
            @Override
            public boolean handleBack() {
                dismiss();
                return true;
            }
        });


        // commitAllowingStateLoss lets the transaction run after state is saved, at the cost that
        // it may not be restored.
        getChildFragmentManager().beginTransaction()
            .replace(R.id.web_container, fragment).commitAllowingStateLoss();


        return view;
    }

    /**
     * With the soft keyboard open, a tap on the root only hides the keyboard; with it closed, the
     * tap dismisses the dialog.
     */
    private void onRootClick(View view, View rootView){
        if (DensityUtil.isKeyboardOpen(getActivity())){
            DensityUtil.hideSoftInput(view);
        }
        else{
            dismiss();
        }
    }

    private void onBackClick(WebViewFragment webViewFragment, View view) {
        // Dismisses only when the fragment's interceptBackPress() is false. Otherwise the back
        // button does nothing.
        if (!webViewFragment.interceptBackPress()) {
            dismiss();
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onDismissClick(View view){dismiss();}

    public enum DialogStyle {
        CENTER,LEFT
    }


    @Override
    public void onStart() {
        super.onStart();
        // The window is stretched to the full screen, so the card size in CENTER style comes from
        // the layout margins set in onCreateView.
        Window window = getDialog().getWindow();
        window.getAttributes().gravity = Gravity.CENTER;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // This is reset on every onStart, so the exit duration counts from the most recent start.
        startTime = SystemClock.uptimeMillis();

        //拉起 WebDialog 时的曝光
        BizLogBuilder.map("page_view_web_dialog")
            .putValue("url", url)
            .commitAsync();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // uptimeMillis does not advance during deep sleep, so that time is left out of the
        // duration.
        long resumeTime = SystemClock.uptimeMillis() - startTime;

        //拉起的 WebDialog 被回收时的曝光
        BizLogBuilder.map("page_exit_web_dialog")
            .putValue("url", url)
            .putValue("duration", resumeTime)
            .commitAsync();
    }

    /**
     * Only ORIENTATION_LANDSCAPE returns true; portrait and undefined orientations both return
     * false.
     */
    public static boolean isLandscape(Context context) {
        int ori = context.getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        } else {
            return false;
        }
    }
}
