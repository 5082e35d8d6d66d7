// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * One load into one target: waits for the target's size, answers from the memory cache or
 * fetches and decodes on the executor, then hands the result to the listeners and the target on
 * the main thread. Once finished it drops the target and listeners, so the request kept under a
 * view for {@code clear} holds no view.
 */
final class SingleRequest<R> implements SizeReadyCallback, Runnable {
    private static final String TAG = "Glide";

    private final Glide glide;
    private final Object model;
    private final Class<R> transcodeClass;
    private final RequestOptions options;
    private final TransitionOptions<?, ? super R> transitionOptions;
    private final float thumbSizeMultiplier;
    private RequestManager requestManager;
    /** The manager's context, for the placeholder; loading and decoding use the application's. */
    private Context context;
    private List<RequestListener<R>> listeners;
    private Target<R> target;
    private int width;
    private int height;
    private String key;
    private DataSource dataSource;
    private boolean thumbnailShown;
    private volatile boolean finished;

    SingleRequest(Glide glide, RequestManager requestManager, Context context, Object model, Class<R> transcodeClass,
                  RequestOptions options, List<RequestListener<R>> listeners,
                  TransitionOptions<?, ? super R> transitionOptions, float thumbSizeMultiplier, Target<R> target) {
        this.glide = glide;
        this.requestManager = requestManager;
        this.context = context;
        this.model = model;
        this.transcodeClass = transcodeClass;
        this.options = options;
        this.listeners = listeners;
        this.transitionOptions = transitionOptions;
        this.thumbSizeMultiplier = thumbSizeMultiplier;
        this.target = target;
    }

    void begin() {
        requestManager.requests.add(this);
        if (model == null) {
            onLoadFailed(new GlideException("Received null model"));
            return;
        }
        if (options.getOverrideWidth() != 0 && options.getOverrideHeight() != 0) {
            onSizeReady(options.getOverrideWidth(), options.getOverrideHeight());
        } else {
            target.getSize(this);
        }
        if (!finished) {
            target.onLoadStarted(getPlaceholder());
        }
    }

    /** Stops the request; its target gets nothing more. */
    void cancel() {
        // Cancelling here only drops the target and listeners and leaves the target's view as it
        // is, whereas Glide's clearing of a request also calls the target's onLoadCleared with the
        // placeholder.
        finish();
    }

    Drawable getPlaceholder() {
        int id = options.getPlaceholderId();
        return id == 0 ? null : ContextCompat.getDrawable(context != null ? context : glide.context, id);
    }

    @Override
    public void onSizeReady(int width, int height) {
        if (finished) {
            return;
        }
        this.width = width > 0 ? Math.round(width * options.getSizeMultiplier()) : Target.SIZE_ORIGINAL;
        this.height = height > 0 ? Math.round(height * options.getSizeMultiplier()) : Target.SIZE_ORIGINAL;
        key = cacheKey();
        // The memory cache here holds only Bitmaps, so a decoded Drawable that is not a Bitmap is
        // fetched and decoded again each time, unlike Glide, whose memory cache keeps decoded
        // resources of any type.
        Bitmap cached = options.isSkipMemoryCacheSet() ? null : glide.memoryCache.get(key);
        if (cached != null) {
            try {
                onResourceReady(toTranscodeType(cached, null), DataSource.MEMORY_CACHE);
                return;
            } catch (GlideException e) {
                // Not usable as the requested type: loaded again below.
            }
        }
        glide.executor.execute(this);
    }

    /** Background: fetches the data and decodes it (first as a thumbnail when one is asked for). */
    @Override
    public void run() {
        if (finished) {
            return;
        }
        try {
            Object data = fetch();
            // The thumbnail here is decoded from the bytes already fetched for the full image, and
            // only for byte data, whereas Glide's thumbnail(float) runs a separate request at the
            // reduced size.
            if (thumbSizeMultiplier > 0f && data instanceof byte[]) {
                showThumbnail((byte[]) data);
            }
            final R resource = decode(data, width, height, true);
            glide.mainHandler.post(() -> onResourceReady(resource, dataSource));
        } catch (final Exception | OutOfMemoryError e) {
            glide.mainHandler.post(() -> onLoadFailed(e instanceof GlideException
                    ? (GlideException) e : new GlideException("Failed to load resource", e)));
        }
    }

    /** The model's data: the encoded bytes, or a Bitmap or Drawable that needs no decoding. */
    private Object fetch() throws IOException, GlideException {
        Object source = model;
        if (source instanceof String) {
            String string = (String) source;
            source = string.startsWith("/") ? new File(string) : Uri.parse(string);
        }
        if (source instanceof Uri && ("http".equals(((Uri) source).getScheme())
                || "https".equals(((Uri) source).getScheme()))) {
            source = new GlideUrl(source.toString());
        }
        // Every source but the network is reported as LOCAL, including a hit in the data cache
        // below, while Glide reports data read from its disk cache as DATA_DISK_CACHE.
        dataSource = DataSource.LOCAL;
        if (source instanceof Bitmap || source instanceof Drawable) {
            return source;
        } else if (source instanceof Integer) {
            return ContextCompat.getDrawable(glide.context, (Integer) source);
        } else if (source instanceof File) {
            return readFully(new FileInputStream((File) source));
        } else if (source instanceof Uri) {
            InputStream in = glide.context.getContentResolver().openInputStream((Uri) source);
            if (in == null) {
                throw new IOException("Cannot open " + source);
            }
            return readFully(in);
        } else if (source instanceof GlideUrl) {
            String url = ((GlideUrl) source).toStringUrl();
            boolean cachesData = options.getDiskCacheStrategy().isDataCacheable(DataSource.REMOTE);
            byte[] cached = cachesData ? glide.dataCache.get(url) : null;
            if (cached != null) {
                return cached;
            }
            // Cache-only loading is checked here only for http(s) models, so files, Uris and
            // resources are still read, whereas Glide fails any source not found in its caches
            // when onlyRetrieveFromCache is set.
            if (options.getOnlyRetrieveFromCache()) {
                throw new GlideException("Failed to load resource from cache only: " + url);
            }
            Registry.Entry entry = Registry.find(glide.registry.modelLoaders, GlideUrl.class, InputStream.class);
            @SuppressWarnings("unchecked")
            ModelLoaderFactory<GlideUrl, InputStream> factory = (ModelLoaderFactory<GlideUrl, InputStream>) entry.component;
            byte[] bytes = readFully(factory.build().loadData((GlideUrl) source));
            dataSource = DataSource.REMOTE;
            if (cachesData) {
                glide.dataCache.put(url, bytes);
            }
            return bytes;
        }
        throw new GlideException("No loader for model " + source.getClass().getName());
    }

    /** Decodes at a fraction of the size and shows the result before the full image is decoded. */
    private void showThumbnail(byte[] data) {
        int fullWidth = width;
        int fullHeight = height;
        if (width == Target.SIZE_ORIGINAL || height == Target.SIZE_ORIGINAL) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            fullWidth = bounds.outWidth;
            fullHeight = bounds.outHeight;
        }
        if (fullWidth <= 0 || fullHeight <= 0) {
            return;
        }
        try {
            final R thumbnail = decode(data, Math.max(1, Math.round(fullWidth * thumbSizeMultiplier)),
                    Math.max(1, Math.round(fullHeight * thumbSizeMultiplier)), false);
            glide.mainHandler.post(() -> {
                if (!finished) {
                    thumbnailShown = true;
                    target.onResourceReady(thumbnail, null);
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Thumbnail failed for " + model, e);
        }
    }

    /**
     * Decodes the data with the first registered decoder that gives a resource the request can
     * use, applies the transformation to bitmaps, and keeps the bitmap in the memory cache.
     */
    @SuppressWarnings("unchecked")
    private R decode(Object data, int width, int height, boolean cache) throws Exception {
        Object resource = data;
        Class<?> resourceClass = data.getClass();
        if (data instanceof byte[]) {
            resource = null;
            Exception cause = null;
            for (Registry.Entry entry : glide.registry.decoders) {
                if (entry.from != InputStream.class || !options.getResourceClass().isAssignableFrom(entry.to)
                        || !canTranscode(entry.to)) {
                    continue;
                }
                ResourceDecoder<InputStream, Object> decoder = (ResourceDecoder<InputStream, Object>) entry.component;
                byte[] bytes = (byte[]) data;
                try {
                    if (decoder.handles(new ByteArrayInputStream(bytes), options.getOptions())) {
                        Resource<Object> decoded = decoder.decode(new ByteArrayInputStream(bytes), width, height,
                                options.getOptions());
                        if (decoded != null) {
                            resource = decoded.get();
                            resourceClass = entry.to;
                            break;
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    cause = e;
                }
            }
            if (resource == null) {
                throw new GlideException("Failed to decode " + model, cause);
            }
        }
        if (resource instanceof Drawable && transcodeClass == Bitmap.class) {
            resource = toBitmap((Drawable) resource);
        }
        if (resource instanceof Bitmap) {
            // The transformation here is applied only to Bitmaps, so Drawable results pass through
            // unchanged, while Glide also applies a bitmap transformation to BitmapDrawables.
            if (options.getTransformation() != null) {
                resource = options.getTransformation().transform(glide.context, new SimpleResource<>((Bitmap) resource),
                        width, height).get();
            }
            if (cache && !options.isSkipMemoryCacheSet()) {
                glide.memoryCache.put(key, (Bitmap) resource);
            }
            return toTranscodeType((Bitmap) resource, null);
        }
        return toTranscodeType(resource, resourceClass);
    }

    private boolean canTranscode(Class<?> resourceClass) {
        return transcodeClass.isAssignableFrom(resourceClass)
                || (resourceClass == Bitmap.class && transcodeClass.isAssignableFrom(BitmapDrawable.class))
                || Registry.find(glide.registry.transcoders, resourceClass, transcodeClass) != null;
    }

    @SuppressWarnings("unchecked")
    private R toTranscodeType(Object resource, Class<?> resourceClass) throws GlideException {
        if (transcodeClass.isInstance(resource)) {
            return (R) resource;
        }
        if (resource instanceof Bitmap && transcodeClass.isAssignableFrom(BitmapDrawable.class)) {
            return (R) new BitmapDrawable(glide.context.getResources(), (Bitmap) resource);
        }
        Registry.Entry entry = resourceClass == null ? null
                : Registry.find(glide.registry.transcoders, resourceClass, transcodeClass);
        if (entry == null) {
            throw new GlideException("Cannot turn " + resource.getClass().getName() + " into "
                    + transcodeClass.getName());
        }
        ResourceTranscoder<Object, R> transcoder = (ResourceTranscoder<Object, R>) entry.component;
        return transcoder.transcode(new SimpleResource<>(resource), options.getOptions()).get();
    }

    private void onResourceReady(R resource, DataSource dataSource) {
        if (finished) {
            return;
        }
        Target<R> target = this.target;
        List<RequestListener<R>> listeners = this.listeners;
        finish();
        boolean isFirstResource = !thumbnailShown;
        boolean handled = false;
        for (RequestListener<R> listener : listeners) {
            handled |= listener.onResourceReady(resource, model, target, dataSource, isFirstResource);
        }
        if (!handled) {
            target.onResourceReady(resource, transitionOptions == null
                    ? null : transitionOptions.build(dataSource, isFirstResource));
        }
    }

    private void onLoadFailed(GlideException e) {
        if (finished) {
            return;
        }
        Log.w(TAG, "Load failed for " + model, e);
        Target<R> target = this.target;
        List<RequestListener<R>> listeners = this.listeners;
        Drawable placeholder = getPlaceholder();
        finish();
        boolean handled = false;
        for (RequestListener<R> listener : listeners) {
            handled |= listener.onLoadFailed(e, model, target, true);
        }
        if (!handled) {
            // No error drawable is set by the callers, so the placeholder stays.
            target.onLoadFailed(placeholder);
        }
    }

    private void finish() {
        finished = true;
        if (requestManager != null) {
            requestManager.requests.remove(this);
        }
        requestManager = null;
        context = null;
        target = null;
        listeners = null;
    }

    /** The memory cache key: model, size, requested type and what changes the decoded image. */
    private String cacheKey() {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            String parts = model + "|" + width + "x" + height + "|" + transcodeClass.getName() + "|"
                    + options.getResourceClass().getName() + "|" + options.getOptions();
            digest.update(parts.getBytes(Charset.forName("UTF-8")));
            for (Key part : new Key[] {options.getTransformation(), options.getSignature()}) {
                if (part != null) {
                    part.updateDiskCacheKey(digest);
                }
            }
            StringBuilder key = new StringBuilder();
            for (byte b : digest.digest()) {
                key.append(String.format("%02x", b));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] readFully(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
