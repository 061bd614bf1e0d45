/*
 * A source-retained annotation whose integer constants rank priority from LOW (1) up to IMMEDIATE
 * (4).
 */
package com.renlaro.app.libraries.channel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Priority {

    int PRIORITY_IMMEDIATE = 4;

    int PRIORITY_HIGH = 3;

    int PRIORITY_NORMAL = 2;

    int PRIORITY_LOW = 1;
}
