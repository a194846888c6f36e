package com.android.component.router.factory;

import com.android.component.router.wrapper.ARouterClassWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Extended by the generated BaseNameClassFactory, whose initARouterClassMap puts each route path
 * with its wrapper class.
 */
public abstract class ARouterClassFactory<T> {

    public Map<String, Class<? extends ARouterClassWrapper<T>>> routerUrls = new HashMap<>();

    /**
     * The abstract initializer runs from here, before any subclass field initializers have run.
     */
    protected ARouterClassFactory() {
        initARouterClassMap();
    }

    protected abstract void initARouterClassMap();
}
