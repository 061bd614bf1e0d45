package com.renlaro.app.libraries.channel;

/**
 * One state of a {@link StateMachine}: handles the actions posted while it is current.
 */
public abstract class State {

    /**
     * @return true when the action was handled; the base state handles none.
     */
    public boolean doAction(int action, Object params) {
        return false;
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public abstract String name();
}
