// Stand-in for the VK SDK (com.vk.sdk), which is not used here; written from the app's calls. VK is a
// sign-in service that is not rebuilt: nobody is ever signed in. Entry point to the VK API methods.
package com.vk.sdk.api;

import com.vk.sdk.api.methods.VKApiUsers;

public class VKApi {

    public static VKApiUsers users() {
        return new VKApiUsers();
    }
}
