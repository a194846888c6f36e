package com.android.component.mvp.fragment.container;

/**
 * Implemented by the generated ContainerNameWrapper classes.
 */
public interface ContainerWrapper<T> {
    /**
     * Returns a new container on each call, as ConfigClassFactoryTest checks.
     */
    T instance();

    int resourceId();
}
