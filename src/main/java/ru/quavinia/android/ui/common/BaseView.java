package ru.quavinia.android.ui.common;

/**
 * Contract for views that receive their presenter through setPresenter.
 */
public interface BaseView<T extends BasePresenter> {

    void setPresenter(T presenter);

}
