package com.renlaro.app.index.ui.view.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.gardero.hradapter.model.TypedItem;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import com.renlaro.app.index.model.entity.IndexItem;
import com.renlaro.app.index.ui.viewholder.MiniCardViewHolder;
import com.renlaro.app.libraries.channel.ReplyAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of small game cards under the large-card banner, one per page, the current one marked.
 * Tapping another card turns the banner to it; tapping the current one reports onItemClick.
 */
public class MiniCardIndicator extends RecyclerView implements BannerPageListener {

    public interface IndicatorListener extends ViewPager.OnPageChangeListener {
        void onItemClick(int position);
    }

    private final List<IndexItem> items = new ArrayList<>();
    private IndicatorListener listener;
    private Banner banner;
    private int current;

    public MiniCardIndicator(Context context) {
        this(context, null);
    }

    public MiniCardIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(v -> onCardClick(getChildAdapterPosition(v)));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public void set(List<TypedItem> typedItems) {
        items.clear();
        for (TypedItem item : typedItems) {
            items.add((IndexItem) item.getEntry());
        }
        MultiTypeHolderFactory<IndexItem> factory = new MultiTypeHolderFactory<>();
        factory.register(0, MiniCardViewHolder.LAYOUT_RES, MiniCardViewHolder.class);
        setAdapter(new ReplyAdapter<>(getContext(), new ArrayList<>(items), factory));
        mark(0);
    }

    public void setListener(IndicatorListener listener) {
        this.listener = listener;
    }

    private void onCardClick(int position) {
        if (position == NO_POSITION) {
            return;
        }
        if (position != current && banner != null) {
            banner.setCurrentPager(position);
        } else if (listener != null) {
            listener.onItemClick(position);
        }
    }

    private void mark(int position) {
        for (int i = 0; i < items.size(); i++) {
            MiniCardViewHolder.SelectState.INSTANCE.setState(items.get(i), i == position);
        }
        current = position;
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
        if (position < items.size()) {
            smoothScrollToPosition(position);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setRootBannerView(Banner banner) {
        this.banner = banner;
    }

    @Override
    public RelativeLayout.LayoutParams getParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onPageIndexChanged(int index) {
        mark(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
