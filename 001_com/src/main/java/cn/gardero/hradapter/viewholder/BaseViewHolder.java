/*
 * Wraps one RecyclerView item view and routes data binding and user events through overridable
 * hooks. bind(list, position) stores the list, takes the element at that position and unwraps a
 * TypedEntry to its inner entry. It then stores the result as data and calls the three-argument
 * bind, which runs onItemSelected (onBindData, then holderListener.onBind) and then the
 * four-argument subclass hook. setListener attaches click and long-click handlers depending on
 * which listener interfaces the object implements, and those handlers report the view, list, live
 * position and data.
 */
package cn.gardero.hradapter.viewholder;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import cn.gardero.hradapter.model.ObservableList;
import cn.gardero.hradapter.model.TypedEntry;

import com.renlaro.app.libraries.channel.ItemBinder;
import com.renlaro.app.libraries.channel.ItemListener;
import com.renlaro.app.libraries.channel.ItemLongClickListener;
import com.renlaro.app.libraries.channel.ViewHolderListener;
import com.renlaro.app.libraries.channel.ViewItemBinder;

/**
 * 视图持有者基类
 * 将点击与长按事件回调到对应的监听器
 *
 */
public abstract class BaseViewHolder<D> extends RecyclerView.ViewHolder implements ItemView, ItemListener<D, Object>, ItemBinder<D, Object> {

    /** 布局辅助工具类 */
    private final ViewHelper viewHelper;
    /** 关联列表数据 */
    private ObservableList              dataList;
    /**
     * Raw list element, possibly a TypedEntry wrapper, kept so getItemPosition can find it in the
     * list again.
     */
    private Object                      item;
    /** 自身数据 */
    private D                           data;
    /** 事件监听器 */
    private Object                      listener;
    /** 外部来自Adapter(Holder)的监听器 */
    private ViewHolderListener<D>       holderListener;

    /**
     * Checks the listener type again at click time because setListener may later store an object
     * of another type while this handler stays on the view.
     */
    private View.OnClickListener         onItemClickListener     = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener instanceof ViewItemBinder) {
                ((ViewItemBinder) listener).bind(v, getDataList(), getItemPosition(), getData());
            }
        }
    };
    /**
     * Returns false when no ItemLongClickListener is set, so the long press is not consumed.
     */
    private View.OnLongClickListener onItemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (listener instanceof ItemLongClickListener) {
                return ((ItemLongClickListener) listener).onLongClick(v, getDataList(), getItemPosition(), getData());
            }
            return false;
        }
    };

    /**
     * initView runs inside this constructor, before any subclass field initializer or constructor
     * body, so an override cannot rely on subclass fields yet.
     */
    public BaseViewHolder(View view) {
        super(view);
        // One helper per holder, so its view-id cache lasts as long as the holder.
        this.viewHelper = new ViewHelper(view.getContext(), view);
        initView(view);
    }

    /**
     * 获取视图辅助工具
     *
     * @return 布局帮助工具
     */
    public ViewHelper getViewHelper() {
        return viewHelper;
    }

    /**
     * 返回当前上下文
     *
     * @return 当前的上下文
     */
    @ViewDebug.CapturedViewProperty
    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * 获取数据列表
     *
     * @return 关联的数据列表
     */
    public ObservableList getDataList() {
        return dataList;
    }

    /**
     * 获取当前数据项列表中的位置
     *
     * @return 当前位置, 未关联列表时为-1
     */
    public int getItemPosition() {
        // Recomputed on every call with indexOf, so it follows list changes. With the item at
        // index 3 this gives 3, but if an equal element also sits at index 1 it gives 1, and it
        // gives -1 after removal.
        return dataList == null ? -1 : dataList.indexOf(item);
    }

    /**
     * 获取来自列表的原始数据项
     *
     * @param <T> 项类型范型
     * @return 当前项本身
     */
    public <T> T getItem() {
        // Unchecked cast: a wrong T fails only where the caller assigns the result.
        return (T) item;
    }

    /**
     * 获取当前项数据
     *
     * @return 返回项数据类
     */
    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }

    /**
     * 获取事件监听器
     *
     * @param <L> 监听器类型
     * @return 实例化监听器
     * @throws ClassCastException
     */
    @Nullable
    public <L> L getListener() throws ClassCastException {
        return (L) listener;
    }

    /**
     * Handlers are only added here, never removed, so passing null or another type later leaves
     * earlier handlers attached.
     */
    public void setListener(Object listener) {
        this.listener = listener;
        if (listener instanceof ViewItemBinder) {
            getItemView().setOnClickListener(onItemClickListener);
        }
        if (listener instanceof ItemLongClickListener) {
            getItemView().setOnLongClickListener(onItemLongClickListener);
        }
    }

    /**
     * 设置Holder回调
     */
    public void setHolderListener(ViewHolderListener<D> holderListener) {
        this.holderListener = holderListener;
    }

    /**
     * 查找布局ID对应的视图
     *
     * @param viewId 视图ID
     * @return 对应布局ID的子视图
     */
    public <T extends View> T findView(int viewId) {
        View view = itemView.findViewById(viewId);
        return view == null ? null : (T) view;
    }

    /**
     * 获取绑定父布局
     *
     * @return 当前绑定的视图
     */
    @Override
    public <T extends View> T getItemView() {
        return (T) itemView;
    }

    /**
     * 通知已经添加到界面
     */
    public void notifyAttached() {
        // Lifecycle notifications are skipped silently when no holder listener is set.
        if (holderListener != null) {
            holderListener.onAttach(this);
        }
    }

    /**
     * 通知从界面剔除
     */
    public void notifyDetached() {
        if (holderListener != null) {
            holderListener.onRecycle(this);
        }
    }

    /**
     * 绑定数据到视图
     *
     * @param data 绑定数据
     */
    public final void bindData(D data) {
        // Sets data without touching dataList or item, so getItemPosition still reflects the last
        // list bind.
        setData(data);
        onItemSelected(data);
    }

    /**
     * 绑定数据到视图
     *
     * @param dataList 数据集合
     * @param position 位置
     */
    public final void bind(ObservableList dataList, int position) {
        // The list is stored and data set before the hooks run, so getData and getDataList inside
        // them return the new values.
        this.dataList = dataList;
        D data = resolveData(dataList, position);
        setData(data);
        // 绑定数据列表集合
        bind(dataList, position, data);
    }

    /**
     * 取出列表项, 包装项返回其内部数据
     */
    private D resolveData(ObservableList dataList, int position) {
        // item keeps the wrapper itself, not the entry, so the indexOf lookup matches what the
        // list actually holds.
        item = dataList.get(position);
        if (item instanceof TypedEntry) {
            return (D) ((TypedEntry) item).getEntry();
        }
        return (D) item;
    }


    /**
     * 绑定数据及所在列表位置
     */
    @Override
    @CallSuper
    public void bind(ObservableList dataList, int position, D data) {
        // 绑定数据并通知Holder监听器
        onItemSelected(data);
        // 子类实现数据绑定接口
        bind(dataList, position, data, getListener());
    }

    /**
     * 初始化View
     *
     * @param itemView
     */
    @Override
    public void initView(View itemView) {
    }

    /**
     * 绑定数据并通知Holder监听器
     */
    @Override
    @CallSuper
    public void onItemSelected(D data) {
        // onBindData runs before holderListener.onBind, so the external listener sees views
        // already filled.
        onBindData(data, getListener());
        if (holderListener != null) {
            holderListener.onBind(this, data);
        }
    }

    /**
     * Empty lifecycle hooks for subclasses; nothing in this class calls them.
     */
    public void onInit() {
    }

    public void onRecycled() {
    }

    public void onReleased() {
    }

    /**
     * The adapter's lifecycle became active (shown) or inactive.
     */
    public void onActive() {
    }

    public void onInactive() {
    }

    public void onParentAttached(ViewGroup rvContainer) {
    }

    @Override
    public void bind(ObservableList dataList, int position, D data, Object listener) {
    }

    @Override
    public void onBindData(D data, Object listener) {
    }

    public void onParentDetached(ViewGroup rvContainer) {
    }


    /**
     * 创建Holder接口
     */
    public interface HolderCreator {

        /**
         * Returns the holder for the given view type inside the given parent.
         */
        BaseViewHolder createHolder(ViewGroup parent, int viewType);
    }
}
