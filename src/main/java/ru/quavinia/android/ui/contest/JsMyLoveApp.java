package ru.quavinia.android.ui.contest;

import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import ru.quavinia.android.utils.ToastHelper;

public class JsMyLoveApp {

    private Fragment fragment;

    public JsMyLoveApp(Fragment fragment) {
        this.fragment = fragment;
    }

    public void release() {
        this.fragment = null;
    }

    @JavascriptInterface
    public void close() {
        if (this.fragment.isAdded()) {
            this.fragment.getActivity().finish();
        }
    }

    @JavascriptInterface
    public void showError(String message) {
        ToastHelper.showError(this.fragment.getContext(), message);
    }

    @JavascriptInterface
    public void showInfo(String message) {
        ToastHelper.showInfo(this.fragment.getContext(), message);
    }

    @JavascriptInterface
    public void showSuccess(String message) {
        ToastHelper.showSuccess(this.fragment.getContext(), message);
    }

}
