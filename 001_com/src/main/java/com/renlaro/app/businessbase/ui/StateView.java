package com.renlaro.app.businessbase.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows one of four states over a content area: the content (the view's own children), a loading
 * spinner, an empty notice with a button, or an error notice with a retry button.
 */
public class StateView extends FrameLayout {

    public enum ContentState {
        CONTENT, LOADING, EMPTY, ERROR
    }

    private final ProgressBar loadingView;
    private final LinearLayout emptyView;
    private final TextView emptyText;
    private final Button emptyButton;
    private final LinearLayout errorView;
    private final ImageView errorImage;
    private final TextView errorText;
    private final Button retryButton;
    private ContentState state = ContentState.CONTENT;

    public StateView(Context context) {
        this(context, null);
    }

    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        emptyView = box(context);
        emptyText = new TextView(context);
        emptyText.setText("暂无内容");
        emptyButton = new Button(context);
        emptyButton.setText("刷新");
        emptyView.addView(emptyText);
        emptyView.addView(emptyButton);
        addView(emptyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        errorView = box(context);
        errorImage = new ImageView(context);
        errorText = new TextView(context);
        errorText.setText("加载失败");
        retryButton = new Button(context);
        retryButton.setText("重试");
        errorView.addView(errorImage);
        errorView.addView(errorText);
        errorView.addView(retryButton);
        addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setStyle(false);
        setState(ContentState.CONTENT);
    }

    private static LinearLayout box(Context context) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        return box;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children from the layout were added after the state views: apply the state to them too.
        setState(state);
    }

    public ContentState getState() {
        return state;
    }

    public void setState(ContentState state) {
        this.state = state == null ? ContentState.CONTENT : state;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean visible;
            if (child == loadingView) {
                visible = this.state == ContentState.LOADING;
            } else if (child == emptyView) {
                visible = this.state == ContentState.EMPTY;
            } else if (child == errorView) {
                visible = this.state == ContentState.ERROR;
            } else {
                visible = this.state == ContentState.CONTENT;
            }
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Sets the notice and button text of the empty or error state and shows that state.
     */
    public void setViewState(ContentState state, String desc, String btnText, int where) {
        if (state == ContentState.EMPTY) {
            emptyText.setText(desc);
            setEmptyButton(btnText);
        } else if (state == ContentState.ERROR) {
            errorText.setText(desc);
            if (!TextUtils.isEmpty(btnText)) {
                retryButton.setText(btnText);
            }
        }
        setState(state);
    }

    public void setErrorTxt(String text) {
        errorText.setText(text);
    }

    public void setErrorImage(int resId) {
        errorImage.setImageResource(resId);
    }

    /**
     * An empty text hides the button of the empty state.
     */
    public void setEmptyButton(String text) {
        emptyButton.setText(text);
        emptyButton.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setOnErrorToRetryClickListener(OnClickListener listener) {
        retryButton.setOnClickListener(listener);
    }

    public void setOnEmptyViewBtnClickListener(OnClickListener listener) {
        emptyButton.setOnClickListener(listener);
    }

    /**
     * Light text for a dark background, dark text otherwise.
     */
    public void setStyle(boolean dark) {
        int color = dark ? Color.WHITE : Color.DKGRAY;
        emptyText.setTextColor(color);
        errorText.setTextColor(color);
    }
}
