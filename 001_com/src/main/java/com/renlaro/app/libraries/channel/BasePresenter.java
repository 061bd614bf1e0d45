package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import java.lang.ref.WeakReference;

/**
 * Holds its view only through a WeakReference, so the view can be garbage-collected while the
 * presenter is still alive. Always check for null before using the view.
 */
public abstract class BasePresenter<V extends MvpView> {
    private WeakReference<V> viewRef;

    /**
     * 说明当前Presenter是否已经销毁
     **/
    private boolean destroyed = false;

    /**
     * 将{@link MvpView}的实现绑定到当前Presenter上
     *
     * @param view {@link MvpView}的实现
     */
    @UiThread
    public void attachView(V view) {
        // Attaching again replaces the previous view and clears the destroyed flag.
        this.viewRef = new WeakReference<>(view);
        this.destroyed = false;
    }

    /**
     * 获取当前绑定的{@link MvpView}的实现，可能为空
     *
     * @return 当前绑定的{@link MvpView}的实现，可能为空
     */
    @Deprecated
    @UiThread
    public V getView() {
        // Returns null both before attach and after the view has been collected.
        return viewRef == null ? null : viewRef.get();
    }

    /**
     * 说明{@link MvpView}的实现是否被绑定到当前Presenter上
     *
     * @return 是否被绑定到当前Presenter上
     */
    @Deprecated
    @UiThread
    public boolean isViewAttached() {
        // This can become false at any moment once the view is collected.
        return viewRef != null && viewRef.get() != null;
    }

    /**
     * 使用{@link MvpView}的实现执行一段指定代码<br>
     * 这段代码会被立即执行
     *
     * @param viewRequired 说明是否必须有{@link MvpView}实现绑定
     * @param action       包含要使用{@link MvpView}的实现执行的代码
     */
    protected final void runOnView(boolean viewRequired,
                                   ViewAction<V> action) {
        // The view is read into a local once, so it cannot be collected between the null check and
        // the run.
        final V view = viewRef == null ? null : viewRef.get();
        // If no view is present and viewRequired is false, the action is skipped silently.
        if (view != null) {
            action.run(view);
        } else if (viewRequired) {
            // The message includes the destroyed flag to show whether detachView ran earlier.
            throw new IllegalStateException("No View attached to Presenter. Presenter destroyed = " + destroyed);
        }
    }

    /**
     * 使用{@link MvpView}的实现执行一段指定代码<br>
     * 这段代码会被立即执行
     *
     * @param action 包含要使用{@link MvpView}的实现执行的代码
     */
    protected final void runOnView(ViewAction<V> action) {
        // This default does not require a view, so the action may never run.
        runOnView(false, action);
    }

    /**
     * 销毁当前Presenter<br>
     * 具体的销毁逻辑由重载{@link #onDetach(boolean)}来实现
     */
    public void destroy() {
        // onDetach runs before the reference is cleared, so subclasses can still reach the view
        // inside it.
        onDetach(true);
        // 释放对view的引用
        if (viewRef != null) {
            viewRef.clear();
            // After destroy, getView returns null until the presenter is attached again.
            viewRef = null;
        }
    }

    /**
     * 解除和当前Presenter绑定的{@link MvpView}<br>
     * 具体逻辑由重载{@link #onDetach(boolean)}来实现
     */
    public void detachView() {
        // Here the view reference is kept. Only the flag is set, and runOnView still reaches the
        // view if it is alive.
        onDetach(false);
        destroyed = true;
    }

    /**
     * 在与{@link MvpView}的绑定被解除前调用<br>
     * 注意，我们依然可以使用{@link MvpView}的实例
     *
     * @param destroyed 说明当前Presenter是否处于销毁的过程中
     */
    @Deprecated
    @UiThread
    public void onDetach(boolean destroyed) {
        // NOOP
    }

    /**
     * Callback used by runOnView; it is only ever called with a non-null view.
     */
    public interface ViewAction<V> {
        void run(@NonNull V view);
    }
}
