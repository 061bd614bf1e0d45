/*
 * Declares two no-argument callbacks, onAttach and onDetach, for implementers.
 */
package com.renlaro.app.libraries.base.floating;

public interface Attachable {
    void onAttach();

    void onDetach();
}
