/*
 * Shows one of three views in the fragment's layout at a time by switching their visibility, using
 * ids a subclass supplies through overridable getters. showProgress hides the error and content
 * views before revealing progress, showContent hides progress and error before revealing content,
 * and hideProgress only hides progress. The loading callbacks route into these methods. Views are
 * looked up on the current root at each call, so nothing changes while the fragment has no view.
 */
package ru.quavinia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment that switches its own layout between a progress view, the content and an error view.
 * Subclasses name the views by id; an id of 0 means the layout has no such view.
 */
public abstract class ProgressFragment extends Fragment {

    /**
     * Layout inflated by onCreateView; 0 when the subclass inflates its own layout.
     */
    protected int getContentLayoutId() {
        return 0;
    }

    /**
     * Defaults to getProgressId, so a subclass may override either getter; overriding this one
     * makes getProgressId unused here.
     */
    protected int getProgressViewId() {
        return getProgressId();
    }

    protected int getProgressId() {
        return 0;
    }

    /**
     * Defaults to getContainerId, so overriding either getter names the content view.
     */
    protected int getContentViewId() {
        return getContainerId();
    }

    protected int getContainerId() {
        return 0;
    }

    protected int getErrorViewId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getContentLayoutId();
        // With 0 the call falls back to Fragment's own onCreateView, which a subclass may override
        // instead.
        if (layoutId != 0) {
            return inflater.inflate(layoutId, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void setVisibility(int viewId, int visibility) {
        View root = getView();
        // getView is null before onCreateView returns a view and after the view is destroyed; both
        // cases, like an id of 0, do nothing.
        if (root == null || viewId == 0) {
            return;
        }
        View view = root.findViewById(viewId);
        // findViewById gives null when the id is not in this layout, and that view is then
        // skipped.
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    protected void showProgress() {
        setVisibility(getErrorViewId(), View.GONE);
        setVisibility(getContentViewId(), View.GONE);
        setVisibility(getProgressViewId(), View.VISIBLE);
    }

    protected void hideProgress() {
        setVisibility(getProgressViewId(), View.GONE);
    }

    protected void showContent() {
        setVisibility(getProgressViewId(), View.GONE);
        setVisibility(getErrorViewId(), View.GONE);
        setVisibility(getContentViewId(), View.VISIBLE);
    }

    protected void onLoadingStarted() {
        showProgress();
    }

    protected void onLoadingFinished() {
        showContent();
    }

    /**
     * Runs onLoadingStarted and then showProgress, so overriding onLoadingStarted also changes
     * what showLoading does.
     */
    protected void showLoading() {
        onLoadingStarted();
    }

    protected void hideLoading() {
        onLoadingFinished();
    }
}
