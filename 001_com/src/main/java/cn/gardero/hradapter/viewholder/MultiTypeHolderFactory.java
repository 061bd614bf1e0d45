/*
 * Maps integer view types to holder factories and creates holders by looking them up. The register
 * overloads either wrap a layout, holder class and listeners in a ViewHolderCreator or store a
 * given factory. Registering a type twice replaces the earlier entry. createHolder looks up the
 * factory, reports the new holder to the optional created-listener and throws when the type is
 * unknown. The position converter is only stored and exposed through getConverter, and
 * MultiTypeBuilder gathers the same parts before building.
 */
package cn.gardero.hradapter.viewholder;

import android.support.annotation.LayoutRes;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.ViewHolderListener;
import com.renlaro.app.libraries.channel.ViewHolderListenerAdapter;

import java.util.List;

/**
 * 按视图类型注册并创建视图持有者
 */
public class MultiTypeHolderFactory<D> implements BaseViewHolder.HolderCreator {

    /**
     * Keyed by view type. When built through MultiTypeBuilder this is the builder's own
     * SparseArray, not a copy.
     */
    private SparseArray<HolderFactory<? extends BaseViewHolder<?>>> holderFactories;
    private PositionConverter<D>                                    converter;
    private OnViewHolderCreatedListener                             createdListener;

    /**
     * Used by MultiTypeBuilder.build; stores its arguments as given, so unlike the public
     * constructors a null converter stays null.
     */
    MultiTypeHolderFactory(SparseArray<HolderFactory<? extends BaseViewHolder<?>>> holderFactories, PositionConverter<D> converter,
                           OnViewHolderCreatedListener createdListener) {
        this.holderFactories = holderFactories;
        this.converter = converter;
        this.createdListener = createdListener;
    }

    public MultiTypeHolderFactory() {
        this(null);
    }

    /**
     * A null converter falls back to the default, so this path never leaves getConverter returning
     * null.
     */
    public MultiTypeHolderFactory(PositionConverter<D> converter) {
        this.converter = converter;
        if (this.converter == null) {
            this.converter = new DefaultPositionConverter<>();
        }
        holderFactories = new SparseArray<HolderFactory<? extends BaseViewHolder<?>>>();
    }

    /**
     * Same null fallback as the constructor.
     */
    public MultiTypeHolderFactory<D> setConverter(PositionConverter<D> converter) {
        this.converter = converter;
        if (this.converter == null) {
            this.converter = new DefaultPositionConverter<>();
        }
        return this;
    }

    public SparseArray<HolderFactory<? extends BaseViewHolder<?>>> getHolderFactories() {
        return holderFactories;
    }

    public MultiTypeHolderFactory<D> register(int viewType, @LayoutRes int layout, Class<? extends BaseViewHolder> clazz) {
        // Creator without any listener, so no click handlers are attached to its holders.
        this.register(viewType, new ViewHolderCreator(layout, clazz));
        return this;
    }

    public <L> MultiTypeHolderFactory<D> register(int viewType, @LayoutRes int layout, Class<? extends BaseViewHolder> clazz, L listener) {
        this.register(viewType, new ViewHolderCreator(layout, clazz, listener));
        return this;
    }


    public <L> MultiTypeHolderFactory<D> register(int viewType, @LayoutRes int layout, Class<? extends BaseViewHolder> clazz, L listener,
                                                  ViewHolderListener holderListener) {
        this.register(viewType, new ViewHolderCreator(layout, clazz, listener, holderListener));
        return this;
    }

    /**
     * Passes null as the item listener, so holders get lifecycle callbacks but no click handling.
     */
    public MultiTypeHolderFactory<D> register(int viewType, @LayoutRes int layout, Class<? extends BaseViewHolder> clazz, ViewHolderListenerAdapter holderListener) {
        this.register(viewType, new ViewHolderCreator(layout, clazz, null, holderListener));
        return this;
    }

    public <VH extends BaseViewHolder<?>> MultiTypeHolderFactory<D> register(int viewType, HolderFactory<VH> factory) {
        // SparseArray.put overwrites any factory already registered for this type.
        holderFactories.put(viewType, factory);
        return this;
    }

    public MultiTypeHolderFactory<D> setCreatedListener(OnViewHolderCreatedListener createdListener) {
        this.createdListener = createdListener;
        return this;
    }

    /**
     * 创建视图持有者
     *
     * @param parent   父布局容器
     * @param viewType 视图项类型
     * @return 返回视图持有者
     */
    @Override
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        // SparseArray.get yields null for an unregistered type, which leads to the exceptions
        // below.
        HolderFactory<? extends BaseViewHolder<?>> creator = holderFactories.get(viewType);
        if (creator != null) {
            BaseViewHolder holder = creator.create(parent, viewType);
            if (createdListener != null) {
                // Runs after the factory has built and wired the holder, before it is returned.
                createdListener.onCreated(viewType, holder);
            }
            return holder;
        }
        // The message tells "nothing registered" apart from "this type missing", e.g. type 7 when
        // only 1 and 2 exist.
        if (holderFactories.size() == 0) {
            throw new RuntimeException("item view holder factory is undefined!");
        } else {
            throw new RuntimeException("can not found the creator of view type: " + viewType +
                    " of view parent: " + parent.toString());
        }
    }

    public PositionConverter<D> getConverter() {
        return converter;
    }

    /**
     * 多类型列表Builder
     *
     * @param <D> 列表项目数据类型泛型
     */
    public static class MultiTypeBuilder<D> {

        private OnViewHolderCreatedListener                             createdListener;
        private ReplyAdapter.Builder                             builder;
        private PositionConverter<D>                                    converter;
        private SparseArray<HolderFactory<? extends BaseViewHolder<?>>> holderFactories;

        public MultiTypeBuilder() {
            // The field is still null here, so the default is always installed; setConverter can
            // later replace it, even with null.
            if (converter == null) {
                this.converter = new DefaultPositionConverter<>();
            }
            holderFactories = new SparseArray<HolderFactory<? extends BaseViewHolder<?>>>();
        }

        public MultiTypeBuilder<D> setConverter(PositionConverter<D> converter) {
            this.converter = converter;
            return this;
        }

        public MultiTypeBuilder<D> setCreatedListener(OnViewHolderCreatedListener createdListener) {
            this.createdListener = createdListener;
            return this;
        }

        public <HolderData, HolderListener> MultiTypeBuilder<D> register(int viewType,
                                                                         ViewHolderCreator.ViewHolderBuilder<HolderData, HolderListener> holderBuilder) {
            // Builds the creator now, so later changes to holderBuilder are not seen.
            holderFactories.put(viewType, holderBuilder.build());
            return this;
        }

        public <HolderData, HolderListener> MultiTypeBuilder<D> register(int viewType, ViewHolderCreator<HolderData, HolderListener> holderCreator) {
            holderFactories.put(viewType, holderCreator);
            return this;
        }

        public <HolderData> MultiTypeBuilder<D> register(int viewType, HolderFactory<BaseViewHolder<HolderData>> factory) {
            holderFactories.put(viewType, factory);
            return this;
        }

        public MultiTypeHolderFactory<D> build() {
            // Hands over the builder's SparseArray itself, so registrations made after build also
            // reach the factory.
            return new MultiTypeHolderFactory<>(holderFactories, converter, createdListener);

        }
    }

    public interface OnViewHolderCreatedListener {

        /**
         * Called once for each created holder along with its view type.
         */
        void onCreated(int viewType, BaseViewHolder holder);
    }

    /**
     * Maps a list position to the view type used for that position.
     */
    public interface PositionConverter<T> {

        /**
         * 位置转换接口
         *
         * @param dataList     数据列表引用
         * @param itemPosition 数据项位置
         * @return 返回需要插入的数据类型
         */
        int convert(List<T> dataList, int itemPosition);
    }

    public static class DefaultPositionConverter<D> implements PositionConverter<D> {

        @Override
        public int convert(List<D> dataList, int itemPosition) {
            // Every position maps to type 0, e.g. convert(list, 5) gives 0, giving a single-type
            // list.
            return 0;
        }
    }
}
