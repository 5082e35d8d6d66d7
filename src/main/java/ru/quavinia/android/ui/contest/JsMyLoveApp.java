/*
 * Exposes four methods to page scripts through @JavascriptInterface: close finishes the host
 * activity and the others show error, info or success toasts with the given text. Each call reads
 * the fragment reference once and does nothing after release has cleared it.
 */
package ru.quavinia.android.ui.contest;

import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import ru.quavinia.android.utils.ToastHelper;

public class JsMyLoveApp {

    /**
     * Cleared by release; calls made after that return without effect.
     */
    private Fragment fragment;

    public JsMyLoveApp(Fragment fragment) {
        this.fragment = fragment;
    }

    public void release() {
        this.fragment = null;
    }

    @JavascriptInterface
    public void close() {
        // The local copy is read once, so a release on another thread cannot null it between the
        // check and the use; bridge calls run off the main thread.
        Fragment fragment = this.fragment;
        // isAdded guards getActivity, which returns null once the fragment is detached.
        if (fragment != null && fragment.isAdded()) {
            fragment.getActivity().finish();
        }
    }

    @JavascriptInterface
    public void showError(String message) {
        Fragment fragment = this.fragment;
        if (fragment == null) return;
        ToastHelper.showError(fragment.getContext(), message);
    }

    @JavascriptInterface
    public void showInfo(String message) {
        Fragment fragment = this.fragment;
        if (fragment == null) return;
        ToastHelper.showInfo(fragment.getContext(), message);
    }

    @JavascriptInterface
    public void showSuccess(String message) {
        Fragment fragment = this.fragment;
        if (fragment == null) return;
        ToastHelper.showSuccess(fragment.getContext(), message);
    }

}
