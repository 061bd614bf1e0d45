/*
 * Adapts an observable data list to a RecyclerView and surrounds its rows with header and footer
 * holders, laid out as headers first, then data, then footers. Model edits travel from the list
 * through the nested DataObserver into RecyclerView notifications shifted by the header count,
 * while header and footer edits notify the adapter directly. Headers and footers use their
 * holder's hashCode as view type, and onCreateViewHolder hands back that same instance. All other
 * view types come from a multi-type holder factory assembled by the Builder or the constructors.
 * An optional LifecycleState is listened to only while the adapter is attached to a RecyclerView,
 * and its active state is pushed to the bound holders.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gardero.hradapter.model.AdapterList;
import cn.gardero.hradapter.viewholder.SimpleItemViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * 通用版RecyclerView适配器,支持Header/Footer,可以代替{@link HolderAdapter}
 * 此类实现了{@link LifecycleState.LifecycleListener}，生命周期状态变化时会通知已绑定的ViewHolder
 *
 * @see HolderAdapter
 */
public class ReplyAdapter<D> extends RecyclerView.Adapter<cn.gardero.hradapter.viewholder.BaseViewHolder> implements LifecycleState.LifecycleListener {

    /**
     * Collects the context, the data list and a multi-type holder registry, then creates the
     * adapter through the List-taking constructor. Every with and add method returns this Builder,
     * so calls can be chained before build() or buildInto().
     */
    public static class Builder<D> {
        private Context context;
        private List<D> items;
        private cn.gardero.hradapter.viewholder.MultiTypeHolderFactory.MultiTypeBuilder<D> holderFactory;

        /**
         * @param items 适配器使用的数据List
         */
        public Builder(Context context, List<D> items) {
            this.context = context;
            this.items = items;
            // Holder registrations made by the add methods accumulate in this registry, and
            // holderFactory.build() turns them into the adapter's factory.
            this.holderFactory = new cn.gardero.hradapter.viewholder.MultiTypeHolderFactory.MultiTypeBuilder<>();
        }

        /**
         * 根据数据位置,决定创建的ViewHolder类型
         */
        public Builder<D> withTypeConverter(cn.gardero.hradapter.viewholder.MultiTypeHolderFactory.PositionConverter<D> converter) {
            this.holderFactory.setConverter(converter);
            return this;
        }

        public Builder<D> withTypeListener(cn.gardero.hradapter.viewholder.MultiTypeHolderFactory.OnViewHolderCreatedListener listener) {
            this.holderFactory.setCreatedListener(listener);
            return this;
        }

        /**
         * 创建ViewHolder构建器,可通过{@link #addHolderBuilder}添加
         */
        public <HolderData, HolderListener> cn.gardero.hradapter.viewholder.ViewHolderCreator.ViewHolderBuilder<HolderData, HolderListener> createHolderBuilder() {
            // The returned ViewHolderBuilder receives this Builder. It is registered only when it
            // is passed to addHolderBuilder, which keys it by its own getViewType().
            return new cn.gardero.hradapter.viewholder.ViewHolderCreator.ViewHolderBuilder<>(this);
        }

        /**
         * <code style="color:red">此方法依赖{@see #createHolderBuilder()} 返回的对象</code>
         */
        public <HolderData, HolderListener> Builder<D> addHolderBuilder(cn.gardero.hradapter.viewholder.ViewHolderCreator.ViewHolderBuilder<HolderData, HolderListener> builder) {
            this.holderFactory.register(builder.getViewType(), builder);
            return this;
        }

        /**
         * 添加View类型
         */
        public <HolderData, HolderListener> Builder<D> addHolder(cn.gardero.hradapter.viewholder.ViewHolderCreator<HolderData, HolderListener> creator) {
            this.holderFactory.<HolderData, HolderListener>register(creator.getViewType(), creator);
            return this;
        }

        /**
         * 通过ViewHolder工厂添加ViewType
         */
        public <HolderData> Builder<D> addHolderFactory(int viewType, cn.gardero.hradapter.viewholder.HolderFactory<cn.gardero.hradapter.viewholder.BaseViewHolder<HolderData>> factory) {
            this.holderFactory.register(viewType, factory);
            return this;
        }

        /**
         * 创建适配器,此方法不会自动调用RecyclerView.setAdapter(),如需要请使用buildInto(RecyclerView recyclerView)方法
         */
        public ReplyAdapter<D> build() {
            // The items list reaches the List constructor, which uses it directly when it is
            // already an ObservableList and otherwise wraps it in an AdapterList. No
            // LifecycleState is given here, so setLifecycleState must be called before holders
            // receive active or inactive callbacks.
            return new ReplyAdapter<>(context, items, holderFactory.build());
        }

        /**
         * 构建完成后，自动setAdapter()
         */
        public ReplyAdapter<D> buildInto(RecyclerView recyclerView) {
            ReplyAdapter<D> adapter = new ReplyAdapter<>(context, items, holderFactory.build());
            // A null RecyclerView is tolerated: the adapter is still returned, just not attached.
            if (recyclerView != null) {
                recyclerView.setAdapter(adapter);
            }
            return adapter;
        }
    }

    /**
     * Forwards model change events to RecyclerView notifications. It turns data-list positions
     * into adapter positions by adding the current header count, because headers occupy the first
     * adapter slots. Example: with 2 headers, an insertion of 3 items at model index 0 becomes
     * notifyItemRangeInserted(2, 3).
     */
    public static class DataObserver implements cn.gardero.hradapter.model.DataObserver {
        ReplyAdapter adapter;

        public DataObserver(ReplyAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            // A full refresh needs no offset because every row is rebound, headers and footers
            // included.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            adapter.notifyItemRangeChanged(adapter.getHeaderCount() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeChangedWithPayload(int positionStart, int itemCount, Object payload) {
            adapter.notifyItemRangeChanged(adapter.getHeaderCount() + positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            adapter.notifyItemRangeInserted(adapter.getHeaderCount() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            adapter.notifyItemRangeRemoved(adapter.getHeaderCount() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeChangedWithType(int fromPosition, int toPosition, int itemCount) {
            // Reported as a single move between the two shifted positions. Example: with 1 header,
            // a move from 0 to 4 becomes notifyItemMoved(1, 5).
            adapter.notifyItemMoved(adapter.getHeaderCount() + fromPosition, adapter.getHeaderCount() + toPosition);
        }
    }


    private Context context;
    /**
     * Source of the data rows. The constructors register dataObserver on it, so edits made through
     * this list also reach the RecyclerView.
     */
    private cn.gardero.hradapter.model.ObservableList<D> model;
    private LayoutInflater inflater;
    private cn.gardero.hradapter.viewholder.MultiTypeHolderFactory<D> holderFactory;
    /**
     * Maps a data position to a view type in getItemViewType. It is read once from holderFactory
     * in the constructors, so it keeps the converter reference the factory held at that time.
     */
    private cn.gardero.hradapter.viewholder.MultiTypeHolderFactory.PositionConverter<D> typeResolver;

    /**
     * Each header and footer is a single holder instance. getItemViewType uses its hashCode as the
     * view type, and onCreateViewHolder returns that very instance, so each one backs exactly one
     * row.
     */
    private List<cn.gardero.hradapter.viewholder.BaseViewHolder<?>> headers;
    private List<cn.gardero.hradapter.viewholder.BaseViewHolder<?>> footers;
    private DataObserver dataObserver;

    /**
     * Holders bound since their last recycle or detach. onStateChanged walks this set to push
     * lifecycle changes to them.
     */
    private final HashSet<cn.gardero.hradapter.viewholder.BaseViewHolder> attachedHolders = new HashSet<>();
    /**
     * Optional. When it is null, updateHolderState does nothing and no lifecycle listener is
     * registered.
     */
    private LifecycleState lifecycleState;

    public ReplyAdapter(@NonNull Context context, @NonNull cn.gardero.hradapter.model.ObservableList<D> model) {
        this(context, model, new cn.gardero.hradapter.viewholder.MultiTypeHolderFactory<D>());
    }

    public ReplyAdapter(@NonNull Context context, @NonNull cn.gardero.hradapter.viewholder.MultiTypeHolderFactory<D> holderFactory) {
        this(context, new AdapterList<D>(), holderFactory, null);
    }

    public ReplyAdapter(@NonNull Context context, @NonNull cn.gardero.hradapter.model.ObservableList<D> model, @NonNull cn.gardero.hradapter.viewholder.MultiTypeHolderFactory<D> holderFactory) {
        this(context, model, holderFactory, null);
    }

    /**
     * Registering dataObserver here ties the model to this adapter from construction on. The
     * lifecycle is only stored here; listening starts in onAttachedToRecyclerView.
     */
    public ReplyAdapter(@NonNull Context context, @NonNull cn.gardero.hradapter.model.ObservableList<D> model, @NonNull cn.gardero.hradapter.viewholder.MultiTypeHolderFactory<D> holderFactory, @Nullable LifecycleState lifecycle) {
        this.context = context;
        this.model = model;
        this.dataObserver = new DataObserver(this);
        this.model.registerObserver(dataObserver);
        inflater = LayoutInflater.from(this.context);
        this.headers = new ArrayList<>();
        this.footers = new ArrayList<>();
        this.holderFactory = holderFactory;
        typeResolver = this.holderFactory.getConverter();
        this.lifecycleState = lifecycle;
    }

    public ReplyAdapter(@NonNull Context context, @NonNull List<D> model, @NonNull cn.gardero.hradapter.viewholder.MultiTypeHolderFactory<D> holderFactory) {
        // No LifecycleState is taken here, so lifecycleState stays null until setLifecycleState is
        // called.
        this.context = context;
        // A List that is already an ObservableList is used as is. Any other List is passed to a
        // new AdapterList, and the adapter observes that wrapper instead.
        this.model = (model instanceof cn.gardero.hradapter.model.ObservableList ? (cn.gardero.hradapter.model.ObservableList<D>) model : new AdapterList<>(model));
        this.dataObserver = new DataObserver(this);
        this.model.registerObserver(dataObserver);
        inflater = LayoutInflater.from(this.context);
        this.headers = new ArrayList<>();
        this.footers = new ArrayList<>();
        this.holderFactory = holderFactory;
        typeResolver = this.holderFactory.getConverter();
    }

    public ReplyAdapter(@NonNull Context context, @NonNull cn.gardero.hradapter.model.ObservableList<D> model, @LayoutRes int layoutId, @NonNull Class<? extends cn.gardero.hradapter.viewholder.BaseViewHolder<D>> holderCls) {
        this(context, model, layoutId, holderCls, null);
    }

    public <L> ReplyAdapter(@NonNull Context context, @NonNull cn.gardero.hradapter.model.ObservableList<D> model, @LayoutRes int layoutId, @NonNull Class<? extends cn.gardero.hradapter.viewholder.BaseViewHolder<D>> holderCls, L listener) {
        this(context, model);
        // The single holder class is registered under view type 0 in the factory created by the
        // delegated constructor.
        holderFactory.register(0, layoutId, holderCls, listener);
    }

    public <L> ReplyAdapter(@NonNull Context context, @NonNull cn.gardero.hradapter.model.ObservableList<D> model, @NonNull cn.gardero.hradapter.viewholder.HolderFactory<cn.gardero.hradapter.viewholder.BaseViewHolder> factory) {
        this(context, model);
        holderFactory.register(0, factory);
    }

    public <L> ReplyAdapter(@NonNull Context context, @NonNull cn.gardero.hradapter.viewholder.HolderFactory<cn.gardero.hradapter.viewholder.BaseViewHolder> factory) {
        this(context, new AdapterList<D>());
        holderFactory.register(0, factory);
    }

    public ReplyAdapter(@NonNull Context context, @NonNull List<D> model) {
        this(context, model, new cn.gardero.hradapter.viewholder.MultiTypeHolderFactory<D>());
    }

    public ReplyAdapter(@NonNull Context context, @NonNull List<D> model, @LayoutRes int layoutId, @NonNull Class<? extends cn.gardero.hradapter.viewholder.BaseViewHolder<D>> holderCls) {
        this(context, model, layoutId, holderCls, null);
    }

    public <L> ReplyAdapter(@NonNull Context context, @NonNull List<D> model, @LayoutRes int layoutId, @NonNull Class<? extends cn.gardero.hradapter.viewholder.BaseViewHolder<D>> holderCls, L listener) {
        this(context, model);
        holderFactory.register(0, layoutId, holderCls, listener);
    }

    public <L> ReplyAdapter(@NonNull Context context, @NonNull List<D> model, @NonNull cn.gardero.hradapter.viewholder.HolderFactory<cn.gardero.hradapter.viewholder.BaseViewHolder> factory) {
        this(context, model);
        holderFactory.register(0, factory);
    }

    //==============================================================================================
    //========================================[Recycler Adapter 方法]================================
    //==============================================================================================

    public LayoutInflater getInflater() {
        return inflater;
    }

    public cn.gardero.hradapter.model.ObservableList<D> getModel() {
        return model;
    }

    public Context getContext() {
        return context;
    }

    public cn.gardero.hradapter.viewholder.MultiTypeHolderFactory<D> getHolderFactory() {
        return this.holderFactory;
    }

    /**
     * Moves this listener from the old state to the new one. hasObservers() is true once a
     * RecyclerView has registered on this adapter; otherwise registration is left to
     * onAttachedToRecyclerView, so the listener is not added twice.
     */
    public void setLifecycleState(LifecycleState state) {
        if (this.lifecycleState != state) {
            if (this.lifecycleState != null) {
                this.lifecycleState.removeListener(this);
            }
            this.lifecycleState = state;
            if (state != null && hasObservers()) {
                state.addListener(this);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions run headers, then data, then footers. Example: 2 headers, 10 data items and 1
        // footer give 13 rows. Position 1 is a header, position 12 gives footerPosition 0, and
        // position 5 asks the converter for data index 3.
        if (getHeaderCount() != 0 && position < getHeaderCount()) {
            return headers.get(position).hashCode();
        }
        if (getFooterCount() != 0) {
            int footerPosition = position - getHeaderCount() - getDataCount();
            // A negative footerPosition means the position still falls in the data range.
            if (footerPosition >= 0) {
                return footers.get(footerPosition).hashCode();
            }
        }
        return this.typeResolver.convert(this.model, position - getHeaderCount());
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getDataCount() + getFooterCount();
    }

    public int getDataCount() {
        return model.size();
    }

    /**
     * Finds the header or footer whose hashCode equals viewType and returns that existing holder
     * instead of creating a new one. Its layout params are replaced by StaggeredGridLayoutManager
     * params with full span, so the row covers every column of a staggered grid. Existing width
     * and height are kept; when there are none, the width is match-parent and the height is
     * wrap-content. Returns null when nothing matches, meaning the type belongs to a data row.
     */
    private cn.gardero.hradapter.viewholder.BaseViewHolder findExtraHolder(ViewGroup parent, int viewType) {
        for (cn.gardero.hradapter.viewholder.BaseViewHolder<?> item : headers) {
            if (item.hashCode() == viewType) {
                View itemView = item.getItemView();
                StaggeredGridLayoutManager.LayoutParams lp;
                if (itemView.getLayoutParams() != null) {
                    lp = new StaggeredGridLayoutManager.LayoutParams(itemView.getLayoutParams());
                } else {
                    lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                lp.setFullSpan(true);
                itemView.setLayoutParams(lp);
                return item;
            }
        }
        for (cn.gardero.hradapter.viewholder.BaseViewHolder<?> item : footers) {
            if (item.hashCode() == viewType) {
                View itemView = item.getItemView();
                StaggeredGridLayoutManager.LayoutParams lp;
                if (itemView.getLayoutParams() != null) {
                    lp = new StaggeredGridLayoutManager.LayoutParams(itemView.getLayoutParams());
                } else {
                    lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                lp.setFullSpan(true);
                itemView.setLayoutParams(lp);
                return item;
            }
        }
        return null;
    }

    @Override
    public cn.gardero.hradapter.viewholder.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        cn.gardero.hradapter.viewholder.BaseViewHolder holder = findExtraHolder(parent, viewType);
        if (holder != null) return holder;
        // Data view types are created by the factory registered through the Builder or the
        // constructors.
        return this.holderFactory.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(cn.gardero.hradapter.viewholder.BaseViewHolder holder, int position, List<Object> payloads) {
        // Delegates to the superclass, which calls the two-argument onBindViewHolder, so payloads
        // get no separate handling.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(cn.gardero.hradapter.viewholder.BaseViewHolder holder, int position) {
        // Recorded before binding so onStateChanged can reach the holder. Because this is a set,
        // rebinding the same holder adds no duplicate.
        attachedHolders.add(holder);
        // Headers and footers rebind the data they already hold. Data rows receive the whole model
        // plus the data index, which is the adapter position minus the header count.
        if (getHeaderCount() > 0 && position < getHeaderCount()) {
            holder.bindData(holder.getData());
        } else if (getFooterCount() > 0 && position - getHeaderCount() - getDataCount() >= 0 && position - getHeaderCount() - getDataCount() < getFooterCount()) {
            holder.bindData(holder.getData());
        } else {
            holder.bind(getModel(), position - getHeaderCount());
        }
        // Applied on every bind, so a reused holder reflects the current active state at once.
        updateHolderState(holder);
    }

    @Override
    public boolean onFailedToRecycleView(cn.gardero.hradapter.viewholder.BaseViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewRecycled(cn.gardero.hradapter.viewholder.BaseViewHolder holder) {
        super.onViewRecycled(holder);
        // Notifies the holder, then drops it from the lifecycle set so it stops receiving state
        // changes.
        holder.onRecycled();
        attachedHolders.remove(holder);
    }

    @Override
    public void onViewAttachedToWindow(cn.gardero.hradapter.viewholder.BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.notifyAttached();
    }

    @Override
    public void onViewDetachedFromWindow(cn.gardero.hradapter.viewholder.BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // A detached holder stops receiving lifecycle updates. onViewAttachedToWindow does not add
        // it back, so it is tracked again only after its next bind.
        attachedHolders.remove(holder);
        holder.notifyDetached();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The listener is held only while the adapter sits in a RecyclerView.
        // onDetachedFromRecyclerView removes it, which ends lifecycle callbacks.
        if (lifecycleState != null) {
            lifecycleState.addListener(this);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (lifecycleState != null) {
            lifecycleState.removeListener(this);
        }
    }

    public List<cn.gardero.hradapter.viewholder.BaseViewHolder<?>> getHeaders() {
        return headers;
    }

    /**
     * Replaces the list without sending any change notification, so the caller must notify the
     * adapter itself.
     */
    public void setHeaders(List<cn.gardero.hradapter.viewholder.BaseViewHolder<?>> headers) {
        this.headers = headers;
    }

    public List<cn.gardero.hradapter.viewholder.BaseViewHolder<?>> getFooters() {
        return footers;
    }

    /**
     * As with setHeaders, no notification is sent.
     */
    public void setFooters(List<cn.gardero.hradapter.viewholder.BaseViewHolder<?>> footers) {
        this.footers = footers;
    }

    //==============================================================================================
    //========================================[Items Main]===========================================
    //==============================================================================================

    public void addHeaderView(View view) {
        // A view already wrapped by a header is not added twice; that header's row is refreshed
        // instead. A new view is wrapped in a SimpleItemViewHolder and appended, and its adapter
        // position is the new header count minus one.
        if (view == null) throw new NullPointerException("ItemView can't be null");
        for (cn.gardero.hradapter.viewholder.BaseViewHolder<?> header : headers) {
            if (header != null) {
                if (header.itemView == view) {
                    notifyItemChanged(headers.indexOf(header));
                    return;
                }
            }
        }
        headers.add(new SimpleItemViewHolder(view));
        notifyItemInserted(getHeaderCount() - 1);
    }

    public void insertHeader(int position, cn.gardero.hradapter.viewholder.BaseViewHolder holder) {
        if (holder == null) throw new NullPointerException("ItemView can't be null");
        // Positions outside 0..getHeaderCount() are silently ignored. getHeaderCount() itself is
        // allowed and appends the holder.
        if (position < 0 || position > getHeaderCount()) return;
        for (cn.gardero.hradapter.viewholder.BaseViewHolder<?> header : headers) {
            if (header != null) {
                // Compared by identity: a holder instance that is already present is only
                // refreshed, never inserted again.
                if (header == holder) {
                    notifyItemChanged(headers.indexOf(header));
                    return;
                }
            }
        }
        headers.add(position, holder);
        notifyItemInserted(position);
    }

    public void insertHeaderView(int position, View view) {
        if (view == null) throw new NullPointerException("ItemView can't be null");
        if (position < 0 || position > getHeaderCount()) return;
        for (cn.gardero.hradapter.viewholder.BaseViewHolder<?> header : headers) {
            if (header != null) {
                if (header.itemView == view) {
                    notifyItemChanged(headers.indexOf(header));
                    return;
                }
            }
        }
        headers.add(position, new SimpleItemViewHolder(view));
        notifyItemInserted(position);
    }

    public void addHeader(cn.gardero.hradapter.viewholder.BaseViewHolder holder) {
        if (holder == null) throw new NullPointerException("ItemView can't be null");
        // A duplicate, as judged by equals, is ignored without any notification, unlike
        // addHeaderView, which refreshes the existing row.
        if (headers.indexOf(holder) != -1) return;
        headers.add(holder);
        notifyItemInserted(getHeaderCount() - 1);
    }

    public void addFooterView(View view) {
        if (view == null) throw new NullPointerException("ItemView can't be null");
        for (cn.gardero.hradapter.viewholder.BaseViewHolder<?> footer : footers) {
            if (footer != null) {
                if (footer.itemView == view) {
                    int index = footers.indexOf(footer);
                    // Footer rows start after all headers and data rows. Example: with 1 header
                    // and 4 items, footer index 0 is adapter position 5.
                    notifyItemChanged(getHeaderCount() + getDataCount() + index);
                    return;
                }
            }
        }
        footers.add(new SimpleItemViewHolder(view));
        // After the append, getItemCount() already includes the new footer, so the last position
        // is its slot.
        notifyItemInserted(getItemCount() - 1);
    }

    public void insertFooterView(int position, View view) {
        if (view == null) throw new NullPointerException("ItemView can't be null");
        // Accepts positions 0..getFooterCount(); anything else is ignored.
        if (position < 0 || position > getFooterCount()) return;
        for (cn.gardero.hradapter.viewholder.BaseViewHolder<?> footer : footers) {
            if (footer != null) {
                if (footer.itemView == view) {
                    notifyItemChanged(getHeaderCount() + getDataCount() + footers.indexOf(footer));
                    return;
                }
            }
        }
        footers.add(position, new SimpleItemViewHolder(view));
        notifyItemInserted(getHeaderCount() + getDataCount() + position);
    }

    public void addFooter(cn.gardero.hradapter.viewholder.BaseViewHolder holder) {
        if (holder == null) throw new NullPointerException("ItemView can't be null");
        if (footers.indexOf(holder) != -1) return;
        footers.add(holder);
        notifyItemInserted(getItemCount() - 1);
    }

    public void removeAllHeaders() {
        int count = getHeaderCount();
        headers.clear();
        // The count is read before clear() because getHeaderCount() is zero afterwards.
        notifyItemRangeRemoved(0, count);
    }

    public void removeAllFooters() {
        int count = getFooterCount();
        footers.clear();
        // After clearing, getItemCount() equals headers plus data, which is the first former
        // footer position. Example: with 2 headers, 5 items and 3 footers, the removed range
        // starts at 7 with a count of 3.
        notifyItemRangeRemoved(getItemCount(), count);
    }

    public cn.gardero.hradapter.viewholder.BaseViewHolder getHeader(int position) {
        return this.headers.get(position);
    }

    public cn.gardero.hradapter.viewholder.BaseViewHolder getFooter(int position) {
        return this.footers.get(position);
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    public void removeHeader(cn.gardero.hradapter.viewholder.BaseViewHolder holder) {
        // The index is taken before removal. For an absent holder, remove() returns false, so the
        // -1 from indexOf is never notified.
        int index = headers.indexOf(holder);
        if (headers.remove(holder)) {
            notifyItemRemoved(index);
        }
    }

    public void removeHeaderView(View view) {
        if (view == null) return;
        for (cn.gardero.hradapter.viewholder.BaseViewHolder<?> header : headers) {
            if (header != null) {
                if (header.itemView == view) {
                    int index = headers.indexOf(header);
                    if (index != -1) {
                        // The method returns right after removing, so the loop never continues
                        // over the changed list.
                        headers.remove(header);
                        notifyItemRemoved(index);
                    }
                    return;
                }
            }
        }
    }

    public void removeFooter(cn.gardero.hradapter.viewholder.BaseViewHolder holder) {
        // The adapter position is computed while the holder is still in the list. When the holder
        // is absent, remove() fails and nothing is notified.
        int index = getHeaderCount() + getDataCount() + footers.indexOf(holder);
        if (footers.remove(holder)) {
            notifyItemRemoved(index);
        }
    }

    public void removeFooterView(View view) {
        if (view == null) return;
        for (cn.gardero.hradapter.viewholder.BaseViewHolder<?> footer : footers) {
            if (footer != null) {
                if (footer.itemView == view) {
                    int index = footers.indexOf(footer);
                    footers.remove(footer);
                    notifyItemRemoved(getHeaderCount() + getDataCount() + index);
                    return;
                }
            }
        }
    }


    //==============================================================================================
    //========================================[Data List Items]======================================
    //==============================================================================================

    public void setData(Collection<? extends D> data) {
        // Only the model is changed here. Any notification comes from the model through
        // dataObserver, which adds the header offset.
        model.setAll(data);
    }

    public void addItem(D data) {
        model.add(data);
    }

    public void insertItem(D data, int position) {
        model.add(position, data);
    }

    public void addAllItems(Collection<? extends D> datas) {
        model.addAll(datas);
    }

    public void insertAllItems(int position, Collection<? extends D> datas) {
        model.addAll(position, datas);
    }

    public void addItems(D[] datas) {
        // A null or empty array is a no-op rather than an error.
        if (datas == null || datas.length == 0) return;
        model.addAll(Arrays.asList(datas));
    }

    public void removeItem(D data) {
        model.remove(data);
    }

    public void removeItemAt(int position) {
        model.remove(position);
    }

    public void clearItems() {
        model.clear();
    }

    //==============================================================================================
    //========================================[数据UI变化通知]========================================
    //==============================================================================================

    public void notifyDataItem(int position) {
        // Converts a data index to an adapter position. Example: with 3 headers, data index 0
        // refreshes adapter row 3.
        notifyItemChanged(getHeaderCount() + position);
    }

    @Override
    public void onStateChanged(LifecycleState state) {
        // Pushes the new state to each holder bound since its last recycle or detach.
        for (cn.gardero.hradapter.viewholder.BaseViewHolder holder : attachedHolders) {
            updateHolderState(holder);
        }
    }

    /**
     * An active state calls onActive and any other state calls onInactive. Without a
     * LifecycleState, holders get neither call.
     */
    private void updateHolderState(cn.gardero.hradapter.viewholder.BaseViewHolder holder) {
        if (lifecycleState != null) {
            if (lifecycleState.isActive()) {
                holder.onActive();
            } else {
                holder.onInactive();
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the adapter position itself, so it changes whenever rows shift.
        return position;
    }
}
