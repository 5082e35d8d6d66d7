// Stand-in for the VK SDK (com.vk.sdk), which is not used here; written from the app's calls. VK is a
// sign-in service that is not rebuilt: nobody is ever signed in. The answer to a VK API request.
package com.vk.sdk.api;

public class VKResponse {

    public Object parsedModel;
}
