package com.android.component.router.wrapper;

import android.os.Bundle;

/**
 * Implemented by the generated RouteNameARouterClassWrapper classes.
 */
public interface ARouterClassWrapper<T> {
    /**
     * The returned route's arguments are the given bundle itself.
     */
    T instance(Bundle bundle);
}
