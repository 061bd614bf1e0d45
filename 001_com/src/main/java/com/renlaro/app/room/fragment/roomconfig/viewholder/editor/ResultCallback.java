/*
 * Receives the value a ValueEditor produces when the user finishes editing.
 */
package com.renlaro.app.room.fragment.roomconfig.viewholder.editor;

public interface ResultCallback<R> {

    void accept(R value);
}
