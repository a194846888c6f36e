/*
 * Describes one component by its resource id and component class, plus whether it starts hidden,
 * which is false unless set.
 */
package com.android.component.mvp.compiler.annotion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface Component {
    int res();

    Class<?> component();

    boolean initHidden() default false;
}
