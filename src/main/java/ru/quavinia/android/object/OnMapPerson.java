/*
 * Holds one person shown on a map and passes it between Android components as a Parcelable. As a
 * ClusterItem from the Google Maps utility library, it gives the clusterer a position built from
 * the stored latitude and longitude. It offers no title and no snippet. hasAvatar and hasPhoto
 * answer from the premium and online flags.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import ru.quavinia.android.utils.HasAvatar;

public class OnMapPerson implements Parcelable, HasAvatar, ClusterItem {
    private String name;
    private String avatarUrl;
    private String city;
    private String country;
    private double latitude;
    private double longitude;
    private boolean online;
    private boolean premium;

    public OnMapPerson(Parcel p) {
        this.name = p.readString();
        this.avatarUrl = p.readString();
        this.city = p.readString();
        this.country = p.readString();
        this.latitude = p.readDouble();
        this.longitude = p.readDouble();
        this.online = p.readInt() == 1;
        this.premium = p.readInt() == 1;
    }

    public OnMapPerson(String name, String avatarUrl, String city, String country, double latitude, double longitude,
                       boolean online, boolean premium) {
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.city = city;
        this.country = country;
        this.latitude = latitude;
        this.longitude = longitude;
        this.online = online;
        this.premium = premium;
    }

    /**
     * Returns the premium flag.
     */
    @Override
    public boolean hasAvatar() {
        return premium;
    }

    /**
     * Returns the online flag.
     */
    @Override
    public boolean hasPhoto() {
        return online;
    }

    /**
     * Null, so the clustering library gets no snippet text for this item.
     */
    @Override
    public String getSnippet() {
        return null;
    }

    public String getCountry() {
        return country;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    /**
     * Builds a new LatLng from the stored doubles on every call, so changing the returned object
     * does not move this person.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    /**
     * Null, so the clustering library gets no title text either.
     */
    @Override
    public String getTitle() {
        return null;
    }

    public static final Parcelable.Creator<OnMapPerson> CREATOR = new Parcelable.Creator<OnMapPerson>() {
        @Override
        public OnMapPerson createFromParcel(Parcel source) {
            return new OnMapPerson(source);
        }

        @Override
        public OnMapPerson[] newArray(int size) {
            return new OnMapPerson[size];
        }
    };

    /**
     * Order must match the Parcel constructor: four strings, latitude, longitude, then online and
     * premium as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int f) {
        dest.writeString(name);
        dest.writeString(avatarUrl);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(online ? 1 : 0);
        dest.writeInt(premium ? 1 : 0);
    }
}
