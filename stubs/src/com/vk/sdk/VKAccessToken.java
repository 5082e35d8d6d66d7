// Stand-in for the VK SDK (com.vk.sdk), which is not used here; written from the app's calls. VK is a
// sign-in service that is not rebuilt: nobody is ever signed in. There is never a current token.
package com.vk.sdk;

public class VKAccessToken {

    public String accessToken;
    public String email;

    public static VKAccessToken currentToken() {
        return null;
    }
}
