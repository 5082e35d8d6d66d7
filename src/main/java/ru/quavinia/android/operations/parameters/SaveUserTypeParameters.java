/*
 * Holds a set of profile fields (texts, age bounds, height, weight and several string lists) and
 * moves them between Android components as a Parcelable. Callers fill it through setters.
 * writeToParcel flattens every field in one fixed sequence, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same sequence. Int fields start at -1 and list fields
 * start as empty lists, so an instance that was never filled still writes and reads with non-null
 * lists.
 */
package ru.quavinia.android.operations.parameters;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SaveUserTypeParameters implements Parcelable {

    private String name;
    /**
     * Starts at -1 rather than 0. If no setter is called, -1 goes through the parcel unchanged, as
     * it does for ageTo, height and weight.
     */
    private int ageFrom = -1;
    private int ageTo = -1;
    /**
     * Created empty here because the Parcel constructor fills this existing list with
     * readStringList instead of assigning a new one. The same holds for interests, hobbies, photos
     * and languages.
     */
    private List<String> cities = new ArrayList<String>();
    private String city;

    private List<String> interests = new ArrayList<String>();
    private int height = -1;
    private String education;

    private String job;
    private String status;
    private int weight = -1;
    private List<String> hobbies = new ArrayList<String>();
    private String aboutMe;

    private String eyeColor;
    private String hairColor;
    private String bodyType;
    private String religion;
    private String smoking;

    private String drinking;
    private String children;
    private String purpose;
    private String zodiac;
    private List<String> photos = new ArrayList<String>();

    private List<String> languages = new ArrayList<String>();


    public SaveUserTypeParameters() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Parcel data carries no
     * field names, so moving or adding a read on one side only shifts every later value into the
     * wrong field, for example an int read where a string was written.
     */
    public SaveUserTypeParameters(Parcel in) {
        name = in.readString();
        ageFrom = in.readInt();
        ageTo = in.readInt();
        // readStringList adds into the list already held by the field, which is why each list
        // field must be non-null when this constructor runs.
        in.readStringList(cities);
        city = in.readString();
        in.readStringList(interests);
        height = in.readInt();
        education = in.readString();
        job = in.readString();
        status = in.readString();
        weight = in.readInt();
        in.readStringList(hobbies);
        aboutMe = in.readString();
        eyeColor = in.readString();
        hairColor = in.readString();
        bodyType = in.readString();
        religion = in.readString();
        smoking = in.readString();
        drinking = in.readString();
        children = in.readString();
        purpose = in.readString();
        zodiac = in.readString();
        in.readStringList(photos);
        in.readStringList(languages);
    }

    public String getHairColor() {
        return hairColor;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHairColor(String hairColor) {
        this.hairColor = hairColor;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes the caller makes to that list
     * show up here and in the next writeToParcel. The other list setters behave the same way.
     */
    public void setInterests(List<String> interests) {
        this.interests = interests;
    }

    public List<String> getInterests() {
        return interests;
    }

    public void setAgeFrom(int ageFrom) {
        this.ageFrom = ageFrom;
    }

    public void setChildren(String children) {
        this.children = children;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public String getChildren() {
        return children;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setZodiac(String zodiac) {
        this.zodiac = zodiac;
    }

    public void setHobbies(List<String> hobbies) {
        this.hobbies = hobbies;
    }

    public String getZodiac() {
        return zodiac;
    }

    public void setAgeTo(int ageTo) {
        this.ageTo = ageTo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCities(List<String> cities) {
        this.cities = cities;
    }

    public String getName() {
        return name;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }

    public String getJob() {
        return job;
    }

    public void setEyeColor(String eyeColor) {
        this.eyeColor = eyeColor;
    }

    public String getEyeColor() {
        return eyeColor;
    }

    public void setSmoking(String smoking) {
        this.smoking = smoking;
    }

    public int getHeight() {
        return height;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSmoking() {
        return smoking;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getCity() {
        return city;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public int getAgeFrom() {
        return ageFrom;
    }

    public void setDrinking(String drinking) {
        this.drinking = drinking;
    }

    public String getReligion() {
        return religion;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public List<String> getHobbies() {
        return hobbies;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEducation() {
        return education;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getDrinking() {
        return drinking;
    }

    public List<String> getCities() {
        return cities;
    }

    public String getBodyType() {
        return bodyType;
    }

    public String getStatus() {
        return status;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public int getWeight() {
        return weight;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    /**
     * Returns 0 because no field holds a file descriptor, which is the only content kind
     * Parcelable flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 24 fields and does not use flags. A field added to the class needs a write here
     * and a read at the matching position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(ageFrom);
        dest.writeInt(ageTo);
        dest.writeStringList(cities);
        dest.writeString(city);
        dest.writeStringList(interests);
        dest.writeInt(height);
        dest.writeString(education);
        dest.writeString(job);
        dest.writeString(status);
        dest.writeInt(weight);
        dest.writeStringList(hobbies);
        dest.writeString(aboutMe);
        dest.writeString(eyeColor);
        dest.writeString(hairColor);
        dest.writeString(bodyType);
        dest.writeString(religion);
        dest.writeString(smoking);
        dest.writeString(drinking);
        dest.writeString(children);
        dest.writeString(purpose);
        dest.writeString(zodiac);
        dest.writeStringList(photos);
        dest.writeStringList(languages);
    }

    public int getAgeTo() {
        return ageTo;
    }

    /**
     * Lets Android rebuild instances from a Parcel by delegating to the Parcel constructor.
     * newArray only allocates an array of null slots of the requested size.
     */
    public static final Parcelable.Creator<SaveUserTypeParameters> CREATOR = new Parcelable.Creator<SaveUserTypeParameters>() {

        public SaveUserTypeParameters createFromParcel(Parcel in) {
            return new SaveUserTypeParameters(in);
        }

        public SaveUserTypeParameters[] newArray(int size) {
            return new SaveUserTypeParameters[size];
        }

    };

}
