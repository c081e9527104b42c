/*
 * Declares a marker annotation with no members that applies only to fields and is kept at runtime,
 * so reflection can detect it.
 */
package com.norbenor.parkinglock.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface GsonExcludeField {

}
