// Stand-in for the VK SDK (com.vk.sdk), which is not used here; written from the app's calls. VK is a
// sign-in service that is not rebuilt: nobody is ever signed in. A request to a VK API method: without a signed-in user it
// is never sent, and executing it reports an error to the listener on the main thread.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

public class VKRequest {

    public final String methodName;
    public int attempts = 1;

    public VKRequest(String methodName, VKParameters parameters) {
        this.methodName = methodName;
    }

    public void executeWithListener(final VKRequestListener listener) {
        final VKError error = new VKError(VKError.VK_REQUEST_NOT_PREPARED);
        error.errorMessage = "VK API is not available: " + methodName;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    public abstract static class VKRequestListener {

        public void onComplete(VKResponse response) {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }

        public void onError(VKError error) {
        }
    }
}
