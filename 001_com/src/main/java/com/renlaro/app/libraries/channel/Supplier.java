/*
 * Single-method value source; Work calls get() on it to obtain its input.
 */
package com.renlaro.app.libraries.channel;

public interface Supplier<Output> {

    Output get();
}
