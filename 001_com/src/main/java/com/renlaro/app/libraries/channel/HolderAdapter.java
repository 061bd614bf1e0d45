/*
 * Adapts an ObservableList to a BaseAdapter for list-style widgets. The constructor registers the
 * adapter as the list's DataObserver. Each row is built by the MultiTypeHolderFactory for the view
 * type its PositionConverter returns, then bound through that holder. A recycled row keeps its
 * holder in the view tag. Every change callback, whatever range it reports, ends in a full
 * notifyDataSetChanged.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Item适配器,用作Adapter，如果需要Header/Footer等更专业的RecyclerView.Adapter,请使用{@link ReplyAdapter}
 *
 * @see ReplyAdapter
 */
public class HolderAdapter<D> extends BaseAdapter implements cn.gardero.hradapter.model.DataObserver {

    private Context context;
    private cn.gardero.hradapter.model.ObservableList<D> model;
    private LayoutInflater inflater;
    /**
     * Creates holders and defines how many view types exist. The converter is copied into
     * typeResolver once in the constructor, so a converter set on the factory later is not seen by
     * this adapter.
     */
    private cn.gardero.hradapter.viewholder.MultiTypeHolderFactory<D> holderFactory;
    private cn.gardero.hradapter.viewholder.MultiTypeHolderFactory.PositionConverter<D> typeResolver;

    public HolderAdapter(@NonNull Context context, @NonNull cn.gardero.hradapter.model.ObservableList<D> model) {
        // Starts with a new factory that has no holder types registered yet.
        this(context, model, new cn.gardero.hradapter.viewholder.MultiTypeHolderFactory<D>());
    }

    public HolderAdapter(@NonNull Context context, @NonNull cn.gardero.hradapter.model.ObservableList<D> model, @NonNull cn.gardero.hradapter.viewholder.MultiTypeHolderFactory<D> holderFactory) {
        this.context = context;
        this.model = model;
        // From this point the list calls back into this adapter on every change.
        this.model.registerObserver(this);
        inflater = LayoutInflater.from(this.context);

        this.holderFactory = holderFactory;
        typeResolver = this.holderFactory.getConverter();
    }

    public HolderAdapter(@NonNull Context context, @NonNull cn.gardero.hradapter.model.ObservableList<D> model, @LayoutRes int layoutId, @NonNull Class<? extends cn.gardero.hradapter.viewholder.BaseViewHolder<D>> holderCls) {
        this(context, model, layoutId, holderCls, null);
    }

    public <L> HolderAdapter(@NonNull Context context, @NonNull cn.gardero.hradapter.model.ObservableList<D> model, @LayoutRes int layoutId, @NonNull Class<? extends cn.gardero.hradapter.viewholder.BaseViewHolder<D>> holderCls, L listener) {
        this(context, model);
        // Registers the single holder class as view type 0. The listener is handed through to the
        // factory and is null when the four-argument constructor is used.
        holderFactory.register(0, layoutId, holderCls, listener);
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public cn.gardero.hradapter.model.ObservableList<D> getModel() {
        return model;
    }

    @Override
    public int getCount() {
        return this.model.size();
    }

    @Override
    public Object getItem(int position) {
        return this.model.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so an item's id changes whenever rows are inserted or
        // removed before it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // BaseAdapter expects every value returned by getItemViewType to lie between 0 and this
        // count minus one. There is one type per registered factory.
        return this.holderFactory.getHolderFactories().size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.typeResolver.convert(this.model, position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        cn.gardero.hradapter.viewholder.BaseViewHolder<D> holder;
        // A null convertView means there is no row to reuse. A holder is created for this
        // position's type and stored as the tag. The else branch relies on every reused view
        // having been built here with its holder in the tag.
        if (convertView == null) {
            holder = createViewHolder(parent, getItemViewType(position));
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            holder = (cn.gardero.hradapter.viewholder.BaseViewHolder<D>) convertView.getTag();
        }
        // Binding runs on both paths so that a reused row shows the data for its new position.
        bindViewHolder(holder, position);
        return convertView;
    }

    public cn.gardero.hradapter.viewholder.BaseViewHolder<D> createViewHolder(ViewGroup parent, int viewType) {
        return this.holderFactory.createHolder(parent, viewType);
    }

    public void bindViewHolder(cn.gardero.hradapter.viewholder.BaseViewHolder<D> holder, int position) {
        // The holder receives the whole list and a position rather than a single item.
        holder.bind(getModel(), position);
    }

    //==============================================================================================
    //========================================[数据变更通知真正UI变化]================================
    //==============================================================================================

    @Override
    public void onChanged() {
        // All the range callbacks below funnel here, so any model change redraws every visible
        // row.
        notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeChangedWithPayload(int positionStart, int itemCount, Object payload) {
        onChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeChangedWithType(int fromPosition, int toPosition, int itemCount) {
        onChanged();
    }
}
