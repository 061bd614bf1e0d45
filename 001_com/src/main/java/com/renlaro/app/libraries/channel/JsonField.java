/*
 * Marks a field with the JSON key JsonSerializer writes it under; runtime retention lets
 * reflection read it.
 */
package com.renlaro.app.libraries.channel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonField {

    String value(); // value表示json的key
}
