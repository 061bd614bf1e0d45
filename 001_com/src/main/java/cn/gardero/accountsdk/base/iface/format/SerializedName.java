/*
 * Field annotation kept at runtime, carrying one required string that reflective code can read
 * from the field.
 */
package cn.gardero.accountsdk.base.iface.format;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SerializedName {

    String value();

}
