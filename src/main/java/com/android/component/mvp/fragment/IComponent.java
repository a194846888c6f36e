package com.android.component.mvp.fragment;

/**
 * Implemented by an app's components.
 */
public interface IComponent {
}
