// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.module.LibraryGlideModule;

/**
 * Stands for the class that Glide's annotation processor generates into the app: it runs the
 * app's library modules and makes Glide's request managers the app's GlideRequests, which
 * GlideApp casts them to. The app's classes are named, as in the processor's index, rather than
 * linked, so this library builds while the app's glide sources are still left out of the build.
 */
final class GeneratedAppGlideModuleImpl {
    private static final String[] MODULE_CLASSES = {
            "ru.quavinia.android.glide.OkHttpLibraryGlideModule",
            "ru.quavinia.android.glide.SvgModule"
    };
    private static final String REQUEST_MANAGER_CLASS = "ru.quavinia.android.glide.GlideRequests";

    void registerComponents(Context context, Glide glide, Registry registry) {
        for (String name : MODULE_CLASSES) {
            try {
                ((LibraryGlideModule) Class.forName(name).newInstance()).registerComponents(context, glide, registry);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create the Glide module " + name, e);
            }
        }
    }

    RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        try {
            return (RequestManager) Class.forName(REQUEST_MANAGER_CLASS)
                    .getConstructor(Glide.class, Lifecycle.class, RequestManagerTreeNode.class, Context.class)
                    .newInstance(glide, lifecycle, treeNode, context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + REQUEST_MANAGER_CLASS, e);
        }
    }
}
