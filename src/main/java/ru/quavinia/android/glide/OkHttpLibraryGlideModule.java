package ru.quavinia.android.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.LibraryGlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

import ru.quavinia.android.api.AppDns;

public class OkHttpLibraryGlideModule extends LibraryGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Load GlideUrl models through OkHttp using the app's DNS resolver
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.dns(new AppDns());
        // The flag set through retryOnConnectionFailure(true) is applied before build so that every
        // image request shares it.
        builder.retryOnConnectionFailure(true);
        // Replaces the default GlideUrl loader, so network images go through this client and its
        // DNS.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(builder.build()));
    }
}
