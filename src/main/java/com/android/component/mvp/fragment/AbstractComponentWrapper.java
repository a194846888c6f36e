package com.android.component.mvp.fragment;

import com.android.component.mvp.fragment.config.ComponentConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Extended by the generated ComponentNameWrapper classes, whose constructor puts the config of
 * every host class that binds the component.
 */
public abstract class AbstractComponentWrapper<T> {

    /**
     * Keyed by host class, so one wrapper serves every host that binds the component.
     */
    public Map<Class<?>, ComponentConfig> mConfigs = new HashMap<>();

    /**
     * Builds the component itself, typed by T.
     */
    public abstract T createInstance();
}
