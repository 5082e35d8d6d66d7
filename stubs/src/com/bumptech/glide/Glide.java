// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point: {@code with(...)} returns the request manager of an activity or fragment (whose
 * requests are cancelled when it is destroyed) or of the application. Holds the registry, the
 * background executor and the in-memory caches.
 */
public class Glide {
    private static volatile Glide glide;

    final Context context;
    final Registry registry = new Registry();
    final ExecutorService executor = Executors.newFixedThreadPool(4);
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Decoded and transformed bitmaps, by request key. */
    final LruCache<String, Bitmap> memoryCache;
    /** Fetched remote data, by URL, for the disk cache strategies that keep data. */
    final LruCache<String, byte[]> dataCache;
    /** The last request of each target (an ImageView's request is kept under the view); main thread only. */
    final Map<Object, SingleRequest<?>> requestsByTarget = new WeakHashMap<>();
    private final Map<LifecycleOwner, RequestManager> requestManagers = new HashMap<>();
    private final GeneratedAppGlideModuleImpl module = new GeneratedAppGlideModuleImpl();
    private final RequestManagerTreeNode emptyTreeNode = Collections::emptySet;
    private final RequestManager applicationRequestManager;

    private Glide(Context context) {
        this.context = context;
        int maxMemory = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory());
        memoryCache = new LruCache<String, Bitmap>(maxMemory / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        dataCache = new LruCache<String, byte[]>(maxMemory / 32) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                return value.length;
            }
        };
        applicationRequestManager = module.build(this, listener -> { }, emptyTreeNode, context);
    }

    public static Glide get(Context context) {
        if (glide == null) {
            synchronized (Glide.class) {
                if (glide == null) {
                    Context applicationContext = context.getApplicationContext();
                    Glide created = new Glide(applicationContext);
                    created.module.registerComponents(applicationContext, created, created.registry);
                    glide = created;
                }
            }
        }
        return glide;
    }

    public Registry getRegistry() {
        return registry;
    }

    public static RequestManager with(Context context) {
        Glide glide = get(context);
        Context base = context;
        while (!(base instanceof FragmentActivity) && base instanceof ContextWrapper
                && ((ContextWrapper) base).getBaseContext() != null) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        return base instanceof FragmentActivity
                ? glide.requestManager((FragmentActivity) base, base) : glide.applicationRequestManager;
    }

    public static RequestManager with(Fragment fragment) {
        Context context = fragment.getContext();
        if (context == null) {
            throw new IllegalArgumentException(
                    "You cannot start a load on a fragment before it is attached or after it is destroyed");
        }
        return get(context).requestManager(fragment, context);
    }

    public static RequestManager with(View view) {
        return with(view.getContext());
    }

    /** The request manager bound to the owner's lifecycle, or the application's off the main thread. */
    private RequestManager requestManager(final LifecycleOwner owner, Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()
                || owner.getLifecycle().getCurrentState() == androidx.lifecycle.Lifecycle.State.DESTROYED) {
            return applicationRequestManager;
        }
        RequestManager requestManager = requestManagers.get(owner);
        if (requestManager == null) {
            Lifecycle lifecycle = listener -> owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == androidx.lifecycle.Lifecycle.Event.ON_DESTROY) {
                    requestManagers.remove(owner);
                    listener.onDestroy();
                }
            });
            requestManager = module.build(this, lifecycle, emptyTreeNode, context);
            requestManagers.put(owner, requestManager);
        }
        return requestManager;
    }

    /** The key a target's request is kept under. */
    static Object keyOf(Target<?> target) {
        return target instanceof ImageViewTarget ? ((ImageViewTarget<?>) target).getView() : target;
    }
}
