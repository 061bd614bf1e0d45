/*
 * Base for full-screen user-list dialogs backed by a PagedDataSource model. onCreate picks a
 * horizontal or vertical layout, binds the shared views and places the state panel 800 px
 * off-screen. It then calls the subclass hooks initRecyclerView, initLoadMore and loadData in that
 * order. onStart slides the panel back to its place. The model is created lazily through
 * createModel unless setModel supplied one first.
 */
package com.renlaro.app.room.view;

import com.renlaro.app.room.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.PagedDataSource;

public abstract class UserListDialog<Model extends PagedDataSource> extends Dialog implements View.OnClickListener {
    private View dialogContainer;

    protected Model model;
    protected StateView stateView;
    protected ReplyAdapter adapter;
    protected RecyclerView recyclerView;
    protected TextView titleText;
    protected TextView userNumText;
    protected FrameLayout titleContainer;
    protected FrameLayout titleContainer2;
    protected LoadMoreView loadMoreView;

    private View stateViewContainer;
    private View closeButton;

    /**
     * Chooses both the layout and the slide axis: X when true, Y otherwise.
     */
    private boolean horizontal;

    public UserListDialog(Context context, boolean horizontal) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.horizontal = horizontal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        this.setContentView(horizontal ? R.layout.dialog_user_list_h : R.layout.dialog_user_list_v);

        titleContainer = (FrameLayout) findViewById(R.id.view_title_container);
        titleContainer2 = (FrameLayout) findViewById(R.id.view_title_container2);
        dialogContainer = findViewById(R.id.dialog_container);
        // stateViewContainer and stateView resolve the same id, so the offset set here is the one
        // that onStart animates back to 0.
        stateViewContainer = findViewById(R.id.state_view);
        if (horizontal) {
            stateViewContainer.setTranslationX(800);
        } else {
            stateViewContainer.setTranslationY(800);
        }
        closeButton = findViewById(R.id.btn_close);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        titleText = (TextView) findViewById(R.id.tv_title);
        userNumText = (TextView) findViewById(R.id.tv_user_num);
        stateView = (StateView) findViewById(R.id.state_view);
        // Vertical layout only: the top margin is 30% of the screen height, so a 2000 px screen
        // gives 600 px.
        if (!horizontal) {
            ((ViewGroup.MarginLayoutParams) stateView.getLayoutParams()).topMargin = (int) (DensityUtil.getScreenHeight() * 0.3f);
        }
        // Being clickable, the state view consumes its own taps instead of passing them on.
        stateView.setClickable(true);

        closeButton.setOnClickListener(this);
        dialogContainer.setOnClickListener(this);

        // The recycler and load-more setup run before the first loadData call at the end of
        // onCreate, so loaded data has somewhere to go.
        initRecyclerView();
        initLoadMore();

        // Both the error-retry and the empty-view buttons simply rerun loadData.
        stateView.setOnErrorToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        stateView.setOnEmptyViewBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onCreate runs once per instance but onStart runs on each show, so only the first show
        // starts from the 800 px offset. Later shows animate from 0 to 0.
        if (horizontal) {
            stateViewContainer
                .animate()
                .translationX(0)
                .setDuration(500)
                .setInterpolator(new FastOutSlowInInterpolator())
                .start();
        } else {
            stateViewContainer
                .animate()
                .translationY(0)
                .setDuration(500)
                .setInterpolator(new FastOutSlowInInterpolator())
                .start();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button and the backdrop are registered with this listener, and both
        // cancel.
        if (v == closeButton || v == dialogContainer) {
            cancel();
        }
    }

    /**
     * A model passed to setModel beforehand stops createModel from being called. Passing null
     * brings the lazy creation back.
     */
    protected Model getModel() {
        if (model == null) {
            model = createModel();
        }
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    /**
     * These hooks are package-private, so subclasses must be in this package.
     */
    abstract void initRecyclerView();
    abstract void initLoadMore();
    abstract void loadData();

    protected abstract Model createModel();
}
