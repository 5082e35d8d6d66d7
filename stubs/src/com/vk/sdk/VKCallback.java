// Stand-in for the VK SDK (com.vk.sdk), which is not used here; written from the app's calls. VK is a
// sign-in service that is not rebuilt: nobody is ever signed in. The result of a VK call.
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<RESULT> {

    void onResult(RESULT result);

    void onError(VKError error);
}
