/*
 * Marker annotation for method parameters that carries no values. It is retained at runtime so
 * reflection can find it.
 */
package jaldedex.ackerman.link.houyidns.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface ParamTag {
}
