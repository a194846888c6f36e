package com.android.component.mvp.fragment.config;

import com.android.component.mvp.fragment.AbstractComponentWrapper;
import com.android.component.mvp.fragment.IComponent;
import com.android.component.mvp.fragment.container.ContainerWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extended by the generated ConfigClassFactoryImpl, whose initClzMap fills the maps.
 */
public abstract class ConfigClassFactory {

    // activity class -> wrapper of its container
    public Map<Class<?>, Class<? extends ContainerWrapper<?>>> mActivityConfigs = new HashMap<>();
    // container class -> its activity class
    public Map<Class<?>, Class<?>> mContainerConfigs = new HashMap<>();
    // component class -> its wrapper
    public Map<Class<?>, Class<? extends AbstractComponentWrapper<?>>> mComponentWrappers = new HashMap<>();
    // host class -> its components in declaration order
    public Map<Class<?>, List<Class<? extends IComponent>>> mCompontents = new HashMap<>();

    /**
     * Callers must run this after construction, before reading any map. Unlike
     * ARouterClassFactory, the base constructor never calls it.
     */
    public abstract void initClzMap();
}
