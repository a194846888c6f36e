package com.android.component.mvp.mvp.presenter;

/**
 * Implemented by the generated HostName$$PresenterBinder classes.
 */
public interface PresenterBinder<T> {
    /**
     * Creates each bound presenter, stores it in the host's field and attaches it to the host.
     */
    void bindPresenter(T host);
}
