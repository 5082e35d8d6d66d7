/*
 * Pairs a SympathyUser with its photo list as an item in a diffed list. Same-login checks compare
 * the two users' logins, and equals defers to User.equals, which compares logins too. photos
 * starts as an empty list, but setPhotos replaces it with whatever value it is given.
 */
package ru.quavinia.android.vo;

import java.util.ArrayList;
import java.util.List;

public class SympathyUserAndPhotos implements DiffItem<SympathyUserAndPhotos> {
    private SympathyUser user;
    private List<SympathyPhoto> photos = new ArrayList<>();

    public void setPhotos(List<SympathyPhoto> photos){
        this.photos=photos;
    }

    public List<SympathyPhoto> getPhotos(){
        return photos;
    }

    public void setUser(SympathyUser user) {
        this.user = user;
    }

    /**
     * Both users and both logins must be set; a null user, or a null login on this side, throws
     * NullPointerException. Does the same as isSameLogin.
     */
    public boolean hasSameLogin(SympathyUserAndPhotos item) {
        return user.getLogin().equals(item.user.getLogin());
    }

    public SympathyUser getUser(){
        return user;
    }

    public boolean isSameLogin(SympathyUserAndPhotos other) {
	    return user.getLogin().equals(other.user.getLogin());
    }

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (other instanceof SympathyUserAndPhotos) {
			SympathyUserAndPhotos o = (SympathyUserAndPhotos)other;
			return o.getUser().equals(user);
		}
		return super.equals(other);
	}
}
