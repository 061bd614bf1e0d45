/*
 * Reports whether some scope is active and lets listeners hear of changes.
 * ObservableLifecycleState wraps another state: isActive is answered by that delegate, but the
 * wrapper keeps its own listener list. That list is called only when notifyListeners is invoked.
 */
package com.renlaro.app.libraries.channel;

import java.util.ArrayList;
import java.util.List;

public interface LifecycleState {

    boolean isActive();

    void addListener(LifecycleListener listener);

    void removeListener(LifecycleListener listener);

    interface LifecycleListener {
        void onStateChanged(LifecycleState state);
    }

    class ObservableLifecycleState implements LifecycleState {

        private final LifecycleState delegate;

        private final List<LifecycleListener> listeners;

        public ObservableLifecycleState(LifecycleState delegate) {
            this.delegate = delegate;
            this.listeners = new ArrayList<>();
        }

        @Override
        public boolean isActive() {
            return delegate.isActive();
        }

        @Override
        public void addListener(LifecycleListener listener) {
            if (listener == null) return;
            // Nulls and duplicates are ignored, so each listener is called at most once per
            // notification.
            if (listeners.contains(listener)) return;
            listeners.add(listener);
        }

        @Override
        public void removeListener(LifecycleListener listener) {
            if (listener == null) return;
            listeners.remove(listener);
        }

        public void notifyListeners() {
            for (LifecycleListener listener : listeners) {
                // Listeners receive the wrapped delegate, not this wrapper.
                listener.onStateChanged(this.delegate);
            }
        }
    }
}
