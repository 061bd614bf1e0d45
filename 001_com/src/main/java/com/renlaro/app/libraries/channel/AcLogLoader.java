/*
 * Declares loading for one or several parameter strings, reporting the outcome to a LoadCallback.
 */
package com.renlaro.app.libraries.channel;

import java.util.Collection;

public interface AcLogLoader {

    void load(String params, LoadCallback handler);

    void load(Collection<String> params, LoadCallback handler);

}
