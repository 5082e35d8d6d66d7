// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The components that load and decode images: model loaders (model to data), decoders (data to
 * resource, tried in order) and transcoders (resource to the requested type). Bitmaps are decoded
 * by default and remote images are fetched with OkHttp; modules add to or replace these.
 */
public class Registry {
    /** One registered component and the two classes it goes between. */
    static final class Entry {
        final Class<?> from;
        final Class<?> to;
        final Object component;

        Entry(Class<?> from, Class<?> to, Object component) {
            this.from = from;
            this.to = to;
            this.component = component;
        }
    }

    final List<Entry> modelLoaders = new ArrayList<>();
    final List<Entry> decoders = new ArrayList<>();
    final List<Entry> transcoders = new ArrayList<>();

    Registry() {
        append(InputStream.class, Bitmap.class, new StreamBitmapDecoder());
        replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
    }

    /** Adds a decoder after those already registered for the data class. */
    public <Data, TResource> Registry append(Class<Data> dataClass, Class<TResource> resourceClass,
                                             ResourceDecoder<Data, TResource> decoder) {
        decoders.add(new Entry(dataClass, resourceClass, decoder));
        return this;
    }

    public <TResource, Transcode> Registry register(Class<TResource> resourceClass, Class<Transcode> transcodeClass,
                                                    ResourceTranscoder<TResource, Transcode> transcoder) {
        transcoders.add(new Entry(resourceClass, transcodeClass, transcoder));
        return this;
    }

    /** Replaces the loaders of the model class and data class with the factory's. */
    public <Model, Data> Registry replace(Class<Model> modelClass, Class<Data> dataClass,
                                          ModelLoaderFactory<? extends Model, ? extends Data> factory) {
        for (Iterator<Entry> it = modelLoaders.iterator(); it.hasNext(); ) {
            Entry entry = it.next();
            if (entry.from == modelClass && entry.to == dataClass) {
                it.remove();
            }
        }
        modelLoaders.add(new Entry(modelClass, dataClass, factory));
        return this;
    }

    /** The registered entry from one class to another, or null. */
    static Entry find(List<Entry> entries, Class<?> from, Class<?> to) {
        for (Entry entry : entries) {
            if (entry.from.isAssignableFrom(from) && to.isAssignableFrom(entry.to)) {
                return entry;
            }
        }
        return null;
    }
}
