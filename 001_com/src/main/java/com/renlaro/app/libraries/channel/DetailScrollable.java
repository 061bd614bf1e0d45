package com.renlaro.app.libraries.channel;

/**
 * A page inside a sheet that tells whether its content can still scroll, so the sheet does not
 * drag over it.
 */
public interface DetailScrollable {

    boolean canScrollUp();

    boolean canScrollDown();
}
