/*
 * One presenter binding, giving a presenter class and a field name that defaults to mPresenter;
 * type-level and source-retained.
 */
package com.android.component.mvp.compiler.annotion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface BindPresenter {
    Class<?> presenter();

    String name() default "mPresenter";
}
