/*
 * Hands out the app's typed GlideRequests for a context, activity, fragment or view by calling
 * Glide.with and casting the manager it returns.
 */
package ru.quavinia.android.glide;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Entry points that return the app's typed request managers.
 */
public final class GlideApp {
    public static GlideRequests with(Context context) {
        // Each cast succeeds only if Glide is set up to build GlideRequests as its request
        // managers; any other manager type makes this line throw ClassCastException.
        return (GlideRequests) Glide.with(context);
    }

    public static GlideRequests with(FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    public static GlideRequests with(View view) {
        return (GlideRequests) Glide.with(view);
    }
}
