/*
 * Stacks several message views vertically and limits the stack to 280dp unless the user expands
 * it. onMeasure measures the children first. If the content is taller than the limit and the stack
 * is not expanded, it clips the measured height, marks the layout shrunk and shows an expand
 * handle near the bottom. A click on the handle sets expanded and requests layout, so the next
 * measure uses the full height. Both flags survive instance-state saves, and clearMessages resets
 * them so a reused layout starts collapsed.
 */
package com.renlaro.app.im.message.view;

import com.renlaro.app.im.R;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.uikit.DrawableCenterTextView;

public class IMMultiMessageLayout extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "IMMultiMessageLayout";

    public static final String KEY_IS_SHRINK = "is_shrink";
    public static final String KEY_EXPANSION = "expansion";
    public static final String KEY_SUPER_STATE = "super_state";

    /**
     * 280dp converted to pixels in the constructor; at a density of 2 this is 560px.
     */
    final int maxHeight;
    /**
     * Gap in dp added above every message view except the first.
     */
    final int marginDp = 8;

    private LinearLayout messageContainer;

    private View expandContainer;
    private View expandButton;
    private View expandGradientBg;
    private View expandBg;
    private DrawableCenterTextView extView;

    private boolean expanded = false;
    /**
     * Set once the content has been clipped; while it is true, later measures do not hide the
     * handle, even when the content fits.
     */
    private boolean shrunk = false;

    public IMMultiMessageLayout(@NonNull Context context) {
        this(context, null);
    }

    public IMMultiMessageLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        maxHeight = com.renlaro.app.libraries.channel.DensityUtil.dp2px(context, 280f);

        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.im_layout_message_multi_img_txt_container, this);
        messageContainer = (LinearLayout) findViewById(R.id.ll_multi_message_messageContainer);
        expandContainer = findViewById(R.id.ll_multi_message_expandContainer);
        expandButton = findViewById(R.id.tv_multi_message_expandButton);
        expandGradientBg = findViewById(R.id.v_multi_message_expandGradientBg);
        expandBg = findViewById(R.id.v_multi_message_expandBg);

        extView = (DrawableCenterTextView) findViewById(R.id.tv_multi_message_ext);
    }

    public void setExtVisible(boolean visible) {
        extView.setVisibility(visible ? VISIBLE : GONE);
        RelativeLayout.LayoutParams expandBtnLp = (RelativeLayout.LayoutParams) this.expandButton.getLayoutParams();
        // With the ext view shown, the button leaves the center and sits 10dp from the left;
        // hiding the ext view centers the button again with no left margin.
        if (visible) {
            expandBtnLp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            expandBtnLp.leftMargin = com.renlaro.app.libraries.channel.DensityUtil.dp2px(getContext(), 10);
        } else {
            expandBtnLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            expandBtnLp.leftMargin = 0;
        }
    }

    public DrawableCenterTextView getExtView() {
        return extView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void hideExpandViews() {
        if (expandContainer != null) {
            expandGradientBg.setVisibility(GONE);
            expandBg.setVisibility(GONE);
            expandButton.setVisibility(GONE);
        }
    }

    private void setupExpandButton(int offset) {
        if (expandContainer == null || expandButton == null) {
            return;
        }

        expandGradientBg.setVisibility(VISIBLE);
        expandBg.setVisibility(VISIBLE);
        expandButton.setVisibility(VISIBLE);
        LayoutParams lp = (LayoutParams) expandContainer.getLayoutParams();
        // Places the handle's top 38dp above the clipped bottom; at density 2 this is 560 - 76 =
        // 484px.
        lp.topMargin = maxHeight - com.renlaro.app.libraries.channel.DensityUtil.dp2px(getContext(), 38f);
        expandContainer.setLayoutParams(lp);

        expandButton.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Clearing the handle's margin first keeps an earlier margin from adding to the height
        // measured just below.
        resetTopMargin();

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        if (expanded) {
            if (!shrunk) {
                hideExpandViews();
            }
        } else {
            // For example, 800px of content against a 560px limit is reported as 560px tall.
            if (measuredHeight > maxHeight) {
                // too tall: clip to max height and show the expand button
                shrunk = true;
                setMeasuredDimension(measuredWidth, maxHeight);
                setupExpandButton(measuredHeight - maxHeight);
            } else {
                // Content that fits hides the handle, unless an earlier measure already shrank the
                // layout.
                if (!shrunk) {
                    hideExpandViews();
                }
            }
        }

        // keep the expand handle at the bottom of the content
        if (expanded && measuredHeight > maxHeight) {
            // At density 2 with 800px of content, the margin becomes 800 - 76 = 724px.
            LayoutParams lp = (LayoutParams) expandContainer.getLayoutParams();
            lp.topMargin = measuredHeight - com.renlaro.app.libraries.channel.DensityUtil.dp2px(getContext(), 38f);
            expandContainer.setLayoutParams(lp);
        }

        // Content shorter than the limit puts the handle 38dp above its own bottom; at exactly
        // maxHeight neither branch runs, and the margin stays 0 from the reset.
        if (!expanded && measuredHeight < maxHeight) {
            LayoutParams lp = (LayoutParams) expandContainer.getLayoutParams();
            lp.topMargin = measuredHeight - com.renlaro.app.libraries.channel.DensityUtil.dp2px(getContext(), 38f);
            expandContainer.setLayoutParams(lp);
        }
    }

    private void resetTopMargin() {
        if (expandContainer == null) return;

        LayoutParams lp = (LayoutParams) expandContainer.getLayoutParams();
        lp.topMargin = 0;
        expandContainer.setLayoutParams(lp);
    }

    public void addMessageView(View view) {

        if (messageContainer == null) {
            Log.d(TAG, "Cannot add view, container is NULL");
            return;
        }

        // Checked before addView, so only views after the first get the gap; addView also gives
        // the view LinearLayout params, which the cast below needs.
        boolean shouldAdjustMargin = messageContainer.getChildCount() > 0;
        messageContainer.addView(view);

        if (shouldAdjustMargin) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            lp.topMargin = DensityUtil.dip2px(getContext(), marginDp);
            view.setLayoutParams(lp);
        }
    }

    public void clearMessages() {

        if (messageContainer == null) {
            Log.d(TAG, "Cannot add view, container is NULL");
            return;
        }

        // Resetting both flags lets the next set of messages be measured as a fresh, collapsed
        // stack.
        expanded = false;
        shrunk = false;
        messageContainer.removeAllViews();
    }

    public void setExpandHandlerStyle(int backgroundId, int frontGroundId, int frontGroundBgId) {
        Resources resources = getResources();
        // The three ids are drawable resources for expandButton, expandGradientBg and expandBg, in
        // that order.
        expandButton.setBackground(resources.getDrawable(backgroundId));
        expandGradientBg.setBackground(resources.getDrawable(frontGroundId));
        expandBg.setBackground(resources.getDrawable(frontGroundBgId));
    }

    @Override
    protected Parcelable onSaveInstanceState() {

        // The superclass state is nested in a Bundle alongside both flags; onRestoreInstanceState
        // casts the state back to Bundle, so it relies on this format.
        Parcelable parcelable = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_EXPANSION, expanded);
        bundle.putBoolean(KEY_IS_SHRINK, shrunk);
        bundle.putParcelable(KEY_SUPER_STATE, parcelable);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle b = (Bundle) state;
        expanded = b.getBoolean(KEY_EXPANSION);
        shrunk = b.getBoolean(KEY_IS_SHRINK);

        Parcelable superState = b.getParcelable(KEY_SUPER_STATE);
        super.onRestoreInstanceState(superState);
    }

    @Override
    public void onClick(View v) {

        // Since shrunk stays true, the next onMeasure skips hideExpandViews, so the handle views
        // are hidden directly here.
        expanded = true;

        expandGradientBg.setVisibility(GONE);
        expandBg.setVisibility(GONE);
        expandButton.setVisibility(GONE);

        // Triggers a new measure so the layout grows to its full content height.
        requestLayout();
    }
}
