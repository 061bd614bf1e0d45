/*
 * Declares a runtime-retained annotation for classes that carries a list of names. The list
 * defaults to empty, and subclasses inherit the annotation.
 */
package cn.belrador.genericframework.basic;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface ModuleRegistration {
    String[] value() default {};
}
