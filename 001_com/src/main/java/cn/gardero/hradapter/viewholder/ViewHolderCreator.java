/*
 * Creates holders by inflating a layout into the parent without attaching it, then reflectively
 * calling the holder class's public constructor that takes a View. Each new holder gets the stored
 * item listener and holder listener, and the holder listener's onCreate runs last. Failures are
 * rethrown unchecked, with InvocationTargetException unwrapped so a constructor's own
 * RuntimeException reaches the caller unchanged. ViewHolderBuilder collects the same fields step
 * by step and either builds a creator or registers itself with an adapter builder.
 */
package cn.gardero.hradapter.viewholder;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.ViewHolderListener;

import java.lang.reflect.InvocationTargetException;

/**
 * 根据布局ID与Holder类型通过反射创建视图持有者
 */
public class ViewHolderCreator<D, LISTENER> implements HolderFactory {

    @LayoutRes private int layoutId;
    private Class<? extends BaseViewHolder<? extends D>> holderClass;
    @Nullable private LISTENER listener;
    @Nullable private ViewHolderListener<D> holderListener;
    /**
     * Only stored and returned by getViewType; createHolder uses its own parameter.
     */
    private int viewType;

    /**
     * Declared with the raw HolderFactory, so the return type is ItemView; callers cast it back to
     * the holder.
     */
    @Override
    public ItemView create(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ViewHolderCreator(@LayoutRes int layoutId, Class<? extends BaseViewHolder<? extends D>> holderClass) {
        this(layoutId, holderClass, null, null);
    }

    public ViewHolderCreator(@LayoutRes int layoutId, Class<? extends BaseViewHolder<? extends D>> holderClass, LISTENER listener) {
        this(layoutId, holderClass, listener, null);
    }

    public ViewHolderCreator(@LayoutRes int layoutId, Class<? extends BaseViewHolder<? extends D>> holderClass, ViewHolderListener<D> holderListener) {
        this(layoutId, holderClass, null, holderListener);
    }

    /**
     * Every constructor ends here; either listener may be null.
     */
    public ViewHolderCreator(@LayoutRes int layoutId, Class<? extends BaseViewHolder<? extends D>> holderClass, LISTENER listener, ViewHolderListener<D> holderListener) {
        this.layoutId = layoutId;
        this.holderClass = holderClass;
        this.listener = listener;
        this.holderListener = holderListener;
    }

    public ViewHolderCreator<D, LISTENER> setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }

    public int getViewType() {
        return viewType;
    }

    public ViewHolderCreator<D, LISTENER> setListener(LISTENER listener) {
        this.listener = listener;
        return this;
    }

    public ViewHolderCreator<D, LISTENER> setHolderListener(ViewHolderListener<D> holderListener) {
        this.holderListener = holderListener;
        return this;
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        try {
            // attachToRoot false lets the parent supply layout params while leaving the view
            // unattached, since RecyclerView adds item views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

            // getConstructor finds only a public constructor taking exactly View. A non-static
            // inner class has no such constructor, so the lookup fails with NoSuchMethodException,
            // which is wrapped below.
            BaseViewHolder holder = holderClass.getConstructor(View.class).newInstance(view);
            // With a null listener setListener attaches no handlers.
            holder.setListener(listener);
            holder.setHolderListener(holderListener);
            // onCreate comes after both setters, so the callback sees a fully wired holder.
            if (holderListener != null) {
                holderListener.onCreate(holder);
            }
            return holder;
        } catch (Exception e) {
            // A constructor's RuntimeException, e.g. IllegalStateException, is rethrown as is; a
            // checked exception or Error cause is wrapped in a new RuntimeException.
            if (e instanceof InvocationTargetException) {
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                throw new RuntimeException(e.getCause());
            }
            // Unchecked failures such as InflateException from inflation pass through unchanged.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            // Checked reflective errors like IllegalAccessException or InstantiationException end
            // up here.
            throw new RuntimeException(e);
        }
    }

    /**
     * Mutable builder whose build produces a fresh ViewHolderCreator from the current field
     * values.
     */
    public static class ViewHolderBuilder<HolderData, HolderListener> {

        /**
         * Only set by the second constructor; without it addToAdapterBuilder returns null.
         */
        private ReplyAdapter.Builder                                   builder;
        private int                                                           viewType;
        private int                                                           layoutId;
        private Class<? extends BaseViewHolder<? extends HolderData>>          holderClass;
        private HolderListener                                                listener;
        private ViewHolderListener<HolderData>                                holderListener;

        public ViewHolderBuilder() {
        }

        public ViewHolderBuilder(ReplyAdapter.Builder builder) {
            this.builder = builder;
        }

        public int getViewType() {
            return viewType;
        }

        /**
         * Sets type, layout and class together; all three are needed before build gives a usable
         * creator.
         */
        public ViewHolderBuilder<HolderData, HolderListener> set(int viewType, @LayoutRes int layout, Class<? extends BaseViewHolder<? extends HolderData>> clazz) {
            this.viewType = viewType;
            this.layoutId = layout;
            this.holderClass = clazz;
            return this;
        }

        public ViewHolderBuilder<HolderData, HolderListener> setListener(HolderListener listener) {
            this.listener = listener;
            return this;
        }

        public ViewHolderBuilder<HolderData, HolderListener> setHolderListener(ViewHolderListener<HolderData> holderListener) {
            this.holderListener = holderListener;
            return this;
        }

        /**
         * Each call makes a new creator. viewType is not passed on; the caller supplies the type
         * when registering.
         */
        public ViewHolderCreator<HolderData, HolderListener> build() {
            return new ViewHolderCreator<>(layoutId, holderClass, listener, holderListener);
        }

        /**
         * Registers this builder, not a built creator, with the adapter builder and returns that
         * builder for chaining; returns null when none was given.
         */
        public <T> ReplyAdapter.Builder<T> addToAdapterBuilder() {
            if (builder != null) {
                builder.addHolderBuilder(this);
                return builder;
            }
            return null;
        }
    }

}
