/*
 * Marker for the base class that route wrappers and the factory are typed by; kept in source only.
 */
package com.android.component.arouter.compiler.annotion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface ARouterClass {

}
