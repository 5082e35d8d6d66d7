/*
 * Contract for presenters, with one start call and one stop call.
 */
package ru.quavinia.android.ui.common;

public interface BasePresenter {

    void start();

    void stop();
}
