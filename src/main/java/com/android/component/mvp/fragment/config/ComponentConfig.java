package com.android.component.mvp.fragment.config;

/**
 * One host's binding of a component: the resource that holds it and whether it starts hidden.
 */
public class ComponentConfig {

    /**
     * Both fields are final, so a host's binding cannot change after it is built.
     */
    public final int resId;
    public final boolean initHidden;

    public ComponentConfig(int resId, boolean initHidden) {
        this.resId = resId;
        this.initHidden = initHidden;
    }
}
