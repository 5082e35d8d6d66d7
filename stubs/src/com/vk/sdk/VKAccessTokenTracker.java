// Stand-in for the VK SDK (com.vk.sdk), which is not used here; written from the app's calls. VK is a
// sign-in service that is not rebuilt: nobody is ever signed in. The current token never changes (it stays null), so a
// tracker is never called.
package com.vk.sdk;

public abstract class VKAccessTokenTracker {

    private boolean tracking;

    public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

    public void startTracking() {
        tracking = true;
    }
}
