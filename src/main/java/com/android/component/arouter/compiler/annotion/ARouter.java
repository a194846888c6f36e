/*
 * Marks a class as a route target under the given path; source retention drops it after
 * compilation.
 */
package com.android.component.arouter.compiler.annotion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface ARouter {

    String path();

}
