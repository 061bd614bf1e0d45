/*
 * Annotation retained only in source, holding two int load-mode constants, 0 and 1.
 */
package com.renlaro.app.libraries.channel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LoadMode {
    int MODE_0 = 0;
    int MODE_1 = 1;
}
