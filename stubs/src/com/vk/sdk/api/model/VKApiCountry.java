// Stand-in for the VK SDK (com.vk.sdk), which is not used here; written from the app's calls. VK is a
// sign-in service that is not rebuilt: nobody is ever signed in. A country in a VK profile.
package com.vk.sdk.api.model;

public class VKApiCountry {

    public String title;
}
