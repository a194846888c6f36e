package com.android.component.mvp.mvp.presenter;

/**
 * Implemented by an app's presenters; the generated binder attaches each one to its host.
 */
public interface MvpPresenter<V> {
    /**
     * The generated binder calls this with the host whose field gets this presenter.
     */
    void attachView(V view);
}
