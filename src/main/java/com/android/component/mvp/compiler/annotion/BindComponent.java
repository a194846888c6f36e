/*
 * Type-level list of Component entries, retained in source only for annotation processing.
 */
package com.android.component.mvp.compiler.annotion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface BindComponent {
    Component[] value();
}
