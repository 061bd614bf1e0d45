/*
 * Keeps a current state object and publishes its integer code through LiveData to the one observer
 * registered with a lifecycle owner in the constructor. Each event goes to the current state,
 * which returns the next state. The code is published again only when the returned object is a
 * different instance, compared by identity.
 */
package com.renlaro.app.cloudgame.floatview.viewmodel;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

public class StateMachine {

    private final MutableLiveData<Integer> liveState = new MutableLiveData<>();

    private State defaultState = new State() {
        @Override
        public int getCode() {
            return State.INITIAL;
        }

        @Override
        public State next(int event, Object aux) {
            return this;
        }
    };
    private State currentState = defaultState;
    public StateMachine(
            LifecycleOwner lifecycleOwner,
            Observer<Integer> observer) {
        // The initial code is set before the observer is added, so the observer receives it as
        // soon as the owner is active; setValue must run on the main thread.
        liveState.setValue(currentState.getCode());
        observeState(lifecycleOwner, observer);
    }

    private void observeState(
            LifecycleOwner lifecycleOwner,
            Observer<Integer> observer) {
        liveState.observe(lifecycleOwner, observer);
    }

    public void transition(int event, Object aux) {
        State nextState = currentState.next(event, aux);
        if (nextState != currentState) {
            currentState = nextState;
            liveState.setValue(currentState.getCode());
        }
    }

    public interface State {
        int INITIAL = 1;
        int ACTIVE = 2;

        int getCode();

        State next(int event, Object aux);
    }
}
