// Stand-in for the VK SDK (com.vk.sdk), which is not used here; written from the app's calls. VK is a
// sign-in service that is not rebuilt: nobody is ever signed in. A VK user's profile, with the fields the app reads.
package com.vk.sdk.api.model;

public class VKApiUserFull {

    public int id;
    public String first_name;
    public String last_name;
    /** 0 not given, 1 female, 2 male. */
    public int sex;
    /** Birth date as D.M.YYYY or D.M. */
    public String bdate;
    public VKApiCity city;
    public VKApiCountry country;
    public String photo_big;
}
