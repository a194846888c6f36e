/*
 * Presenter bound into MainActivity.mPresenter; keeps the attached view for comparison.
 */
package demo;

import com.android.component.mvp.mvp.presenter.MvpPresenter;

public class UserPresenter implements MvpPresenter<MainActivity> {
    MainActivity view;

    @Override
    public void attachView(MainActivity view) {
        this.view = view;
    }
}
