/*
 * Models a user's profile card, covering personal details, preferences, habits, media, contacts
 * with gifts and contests, and location, and moves it between Android components as a Parcelable.
 * Data comes in through the all-fields constructor, the Parcel constructor or the few setters. It
 * goes out through getters and two derived views: getSympathyState turns a stored string code into
 * an enum value, and getHabits lists which habit fields are filled. writeToParcel and the Parcel
 * constructor share one fixed field order, and the two must be kept in step.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Сущность - "Анкета пользователя"
 */

public class Profile implements Parcelable {

    private String login;
    private String firstName;
    private String lastName;
    private String email;
    private ArrayList<String> photoUrls;
    private String avatarUrl;

    private String birthDate;
    private String weight;
    // Город проживания
    private String city;
    private String country;
    // Дополнительное описание пользователя ("О себе")
    private String bio;
    // Номер телефона
    private String phone;
    // Образование
    private String education;

    private String company;

    private String religion;
    // Возраст от
    private short age;
    // Возраст до
    private short ageMax;

    /**
     * Declared as a List, but the Parcel constructor always fills it as an ArrayList.
     */
    private List<String> interests;

    private String lookingFor;

    private ArrayList<String> languages;

    private String skinColor;
    private String hairColor;
    private String eyeColor;
    private String bodyType;
    private String maritalStatus;

    private List<String> hobbies;

    private String employment;
    private String profession;
    private String incomeLevel;
    private String ethnicity;
    private String zodiacSign;

    private String smoking;
    private String drinking;
    private String drugs;
    private String gambling;

    private ArrayList<String> favoriteFilms;

    private String favoriteMusic;
    private ArrayList<String> favoriteBooks;
    private String pets;

    // Рост
    private int height;
    private int income;
    private String sportsText;
    private String diet;
    // Дети есть/нет
    private boolean children;

    // Данное поле устарело
    private ArrayList<String> tags;
    private String description;
    private ArrayList<Gift> gifts;
    private ArrayList<Contest> contests;
    private ArrayList<String> favorites;
    private boolean verified;
    // Онлайн
    private boolean online;
    // Национальность
    private String nationality;
    // Регион проживания
    private String residence;
    private int viewsCount;
    private double latitude;
    private double longitude;
    // Скрывать ли анкету от всех.
    private boolean hidden = false;
    /**
     * Строковый код состояния симпатии, см. {@link #getSympathyState()}.
     */
    private String sympathyStateCode;
    // "Рейтинг" анкеты.
    private Integer score;

    private String signature;

    /**
     * Возможные состояния симпатий.
     */
    public enum SympathyState {
        /**
         * Each constant matches one lowercase code accepted by getSympathyState, and any other
         * code maps to null rather than to a constant.
         */
        READY, SENDED, REJECTED, MUTUAL, EXPIRED, UNAVAILABLE
    }

    public Profile() {}

    public String getEducation() {
        return education;
    }

    public short getAge() {
        return age;
    }

    public boolean hasChildren() {
        return children;
    }

    public String getWeight() {
        return weight;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    /**
     * Getters hand out the stored list objects themselves, so changes a caller makes to a returned
     * list show up in this profile.
     */
    public ArrayList<String> getFavorites() {
        return favorites;
    }

    public List<String> getHobbies() {
        return hobbies;
    }

    public String getEmployment() {
        return employment;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getSignature() {
        return signature;
    }

    public String getPhone() {
        return phone;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getHairColor() {
        return hairColor;
    }

    public String getSportsText() {
        return sportsText;
    }

    public String getCity() {
        return city;
    }

    public String getIncomeLevel() {
        return incomeLevel;
    }

    public ArrayList<String> getFavoriteFilms() {
        return favoriteFilms;
    }

    public String getFavoriteMusic() {
        return favoriteMusic;
    }

    public String getBodyType() {
        return bodyType;
    }

    public String getDiet() {
        return diet;
    }

    public String getEmail() {
        return email;
    }

    public String getSmoking() {
        return smoking;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public String getLogin() {
        return login;
    }

    /**
     * Установить "рейтинг" этой анкеты.
     * @param score "Рейтинг" этой анкеты.
     */
    public void setScore(Integer score) {
        this.score = score;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Вернуть состояние симпатии по сохранённому строковому коду.
     * @return  Состояние симпатии {@link SympathyState}
     */
    public SympathyState getSympathyState() {
        // The null check must come first, because a Java switch on a null String throws
        // NullPointerException.
        if (sympathyStateCode == null) {
            return null;
        }
        // Matching is exact and case-sensitive. For example, "mutual" gives MUTUAL, while "Mutual"
        // or "" fall through to default and return null. Callers must therefore handle a null
        // result for both a missing code and an unknown one.
        switch (sympathyStateCode) {
            case "ready":
                return SympathyState.READY;
            case "sended":
                return SympathyState.SENDED;
            case "rejected":
                return SympathyState.REJECTED;
            case "mutual":
                return SympathyState.MUTUAL;
            case "expired":
                return SympathyState.EXPIRED;
            case "unavailable":
                return SympathyState.UNAVAILABLE;
            default:
                return null;
        }
    }

    /**
     * Сделать список привычек, заполненных для этой анкеты.
     * @return Список заполненных привычек.
     */
    public List<String> getHabits() {
        // A fresh list is built on every call, so the caller can change the result without
        // affecting the profile.
        List<String> resultList = new LinkedList<>();

        // Habits are checked in a fixed order (smoking, gambling, drugs, drinking), adding the
        // labels "smoking", "gambling", "drug" and "drink". For example, if smoking is "  ",
        // drinking is "often" and the rest are null, the result is ["drink"], because
        // whitespace-only text counts as unfilled.
        if (hasText(getSmoking(), "smoking")) {
            resultList.add("smoking");
        }
        if (hasText(getGambling(), "gambling")) {
            resultList.add("gambling");
        }
        if (hasText(getDrugs(), "drug")) {
            resultList.add("drug");
        }
        if (hasText(getDrinking(), "drink")) {
            resultList.add("drink");
        }

        return resultList;
    }

    /**
     * Returns true only when the text is non-null and still has characters after trimming; null,
     * "" and "   " all give false.
     */
    private boolean hasText(String text, String tag) {
        if (text != null) {
            return !TextUtils.isEmpty(text.trim());
        } else {
            return false;
        }
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public ArrayList<String> getPhotoUrls() {
        return photoUrls;
    }

    public ArrayList<String> getFavoriteBooks() {
        return favoriteBooks;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getPets() {
        return pets;
    }

    public void setSympathyStateCode(String sympathyStateCode) {
        this.sympathyStateCode = sympathyStateCode;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getProfession() {
        return profession;
    }

    public Integer getScore() {
        return score;
    }

    public String getCompany() {
        return company;
    }

    public short getAgeMax() {
        return ageMax;
    }

    public List<String> getInterests() {
        return interests;
    }

    public String getCountry() {
        return country;
    }

    public int getHeight() {
        return height;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getNationality() {
        return nationality;
    }

    public int getIncome() {
        return income;
    }

    public String getResidence() {
        return residence;
    }

    public int getViewsCount() {
        return viewsCount;
    }

    public String getReligion() {
        return religion;
    }

    public ArrayList<Contest> getContests() {
        return contests;
    }

    public String getEyeColor() {
        return eyeColor;
    }

    public String getDrinking() {
        return drinking;
    }

    public String getDrugs() {
        return drugs;
    }

    public String getBio() {
        return bio;
    }

    @Deprecated
    public ArrayList<String> getTags() {
        return tags;
    }

    public String getDescription() {
        return description;
    }

    public String getSkinColor() {
        return skinColor;
    }

    public String getGambling() {
        return gambling;
    }

    public ArrayList<Gift> getGifts() {
        return gifts;
    }

    public String getZodiacSign() {
        return zodiacSign;
    }

    public String getLookingFor() {
        return lookingFor;
    }

    public ArrayList<String> getLanguages() {
        return languages;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A read out of order does not
     * fail at once; it silently shifts every later value into the wrong field.
     */
    public Profile(Parcel in) {
        login = in.readString();

        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        // photoUrls and favorites are written with writeList, which tags each element with its
        // type. They are therefore read back with readArrayList and a class loader instead of
        // readStringList.
        photoUrls = in.readArrayList(String.class.getClassLoader());
        avatarUrl = in.readString();
        birthDate = in.readString();
        weight = in.readString();
        city = in.readString();
        country = in.readString();
        bio = in.readString();
        phone = in.readString();
        education = in.readString();
        company = in.readString();
        religion = in.readString();
        // age and ageMax were written as ints and are narrowed back to short here; since they
        // started as shorts, the value returns unchanged, so 35 stays 35.
        age = (short) in.readInt();
        ageMax = (short) in.readInt();
        // Each string list is created empty and then filled in place by readStringList. After
        // unparceling, interests, languages, hobbies, favoriteFilms, favoriteBooks and tags are
        // therefore never null.
        interests = new ArrayList<>();
        in.readStringList(interests);
        lookingFor = in.readString();
        languages = new ArrayList<>();
        in.readStringList(languages);
        skinColor = in.readString();
        hairColor = in.readString();
        eyeColor = in.readString();
        bodyType = in.readString();
        maritalStatus = in.readString();
        hobbies = new ArrayList<>();
        in.readStringList(hobbies);
        employment = in.readString();
        profession = in.readString();
        incomeLevel = in.readString();
        ethnicity = in.readString();
        zodiacSign = in.readString();
        smoking = in.readString();
        drinking = in.readString();
        drugs = in.readString();
        gambling = in.readString();
        favoriteFilms = new ArrayList<>();
        in.readStringList(favoriteFilms);
        favoriteMusic = in.readString();
        favoriteBooks = new ArrayList<>();
        in.readStringList(favoriteBooks);
        pets = in.readString();
        height = in.readInt();
        income = in.readInt();
        sportsText = in.readString();
        diet = in.readString();
        // Booleans travel as single bytes, and any non-zero byte reads as true, matching the 1 or
        // 0 written by writeToParcel.
        children = in.readByte() != 0;
        tags = new ArrayList<>();
        in.readStringList(tags);
        description = in.readString();
        // The Gift and Contest class loaders are passed so that readArrayList can resolve the
        // element classes that writeList recorded.
        gifts = in.readArrayList(ru.quavinia.android.object.Gift.class.getClassLoader());
        contests = in.readArrayList(ru.quavinia.android.object.Contest.class.getClassLoader());
        favorites = in.readArrayList(String.class.getClassLoader());
        verified = in.readByte() != 0;
        online = in.readByte() != 0;
        nationality = in.readString();
        residence = in.readString();
        viewsCount = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        hidden = in.readByte() != 0;
        sympathyStateCode = in.readString();
        // readSerializable returns the Integer written by writeSerializable, including null when
        // no score was set.
        score = (Integer) in.readSerializable();
        signature = in.readString();
    }

    /**
     * Copies every argument into its field, keeping references to the passed lists rather than
     * copies. Among the parameters, bio follows weight and longitude comes before latitude, so
     * positional callers must follow this order rather than the field order. hidden stays false,
     * and sympathyStateCode and score stay null, since no parameter sets them.
     */
    public Profile(String login, String firstName, String lastName, String email, ArrayList<String> photoUrls, String avatarUrl,
                   String birthDate, String weight, String bio, String city, String country, String phone, String education,
                   String company, String religion, short age, short ageMax, List<String> interests, String lookingFor,
                   ArrayList<String> languages, String skinColor, String hairColor, String eyeColor, String bodyType, String maritalStatus,
                   List<String> hobbies, String employment, String profession, String incomeLevel, String ethnicity, String zodiacSign,
                   String smoking, String drinking, String drugs, String gambling, ArrayList<String> favoriteFilms, String favoriteMusic,
                   ArrayList<String> favoriteBooks, String pets, int height, int income, String sportsText, String diet, boolean children,
                   ArrayList<String> tags, String description, ArrayList<Gift> gifts, ArrayList<Contest> contests, ArrayList<String> favorites,
                   boolean verified, String nationality, String residence, int viewsCount, double longitude, double latitude, boolean online,
                   String signature) {
        this.login = login;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.photoUrls = photoUrls;
        this.avatarUrl = avatarUrl;
        this.birthDate = birthDate;
        this.weight = weight;
        this.city = city;
        this.country = country;
        this.bio = bio;
        this.phone = phone;
        this.education = education;
        this.company = company;
        this.religion = religion;
        this.age = age;
        this.ageMax = ageMax;
        this.interests = interests;
        this.lookingFor = lookingFor;
        this.languages = languages;
        this.skinColor = skinColor;
        this.hairColor = hairColor;
        this.eyeColor = eyeColor;
        this.bodyType = bodyType;
        this.maritalStatus = maritalStatus;
        this.hobbies = hobbies;
        this.employment = employment;
        this.profession = profession;
        this.incomeLevel = incomeLevel;
        this.ethnicity = ethnicity;
        this.zodiacSign = zodiacSign;
        this.smoking = smoking;
        this.drinking = drinking;
        this.drugs = drugs;
        this.gambling = gambling;
        this.favoriteFilms = favoriteFilms;
        this.favoriteMusic = favoriteMusic;
        this.favoriteBooks = favoriteBooks;
        this.pets = pets;
        this.height = height;
        this.income = income;
        this.sportsText = sportsText;
        this.diet = diet;
        this.children = children;
        this.tags = tags;
        this.description = description;
        this.gifts = gifts;
        this.contests = contests;
        this.favorites = favorites;
        this.verified = verified;
        this.nationality = nationality;
        this.residence = residence;
        this.viewsCount = viewsCount;
        this.longitude = longitude;
        this.latitude = latitude;
        this.online = online;
        this.signature = signature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract the Parcel constructor reads, so add, remove or
        // reorder fields in both places together.
        dest.writeString(login);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeList(photoUrls);
        dest.writeString(avatarUrl);
        dest.writeString(birthDate);
        dest.writeString(weight);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(bio);
        dest.writeString(phone);
        dest.writeString(education);
        dest.writeString(company);
        dest.writeString(religion);
        dest.writeInt(age);
        dest.writeInt(ageMax);
        dest.writeStringList(interests);
        dest.writeString(lookingFor);
        dest.writeStringList(languages);
        dest.writeString(skinColor);
        dest.writeString(hairColor);
        dest.writeString(eyeColor);
        dest.writeString(bodyType);
        dest.writeString(maritalStatus);
        dest.writeStringList(hobbies);
        dest.writeString(employment);
        dest.writeString(profession);
        dest.writeString(incomeLevel);
        dest.writeString(ethnicity);
        dest.writeString(zodiacSign);
        dest.writeString(smoking);
        dest.writeString(drinking);
        dest.writeString(drugs);
        dest.writeString(gambling);
        dest.writeStringList(favoriteFilms);
        dest.writeString(favoriteMusic);
        dest.writeStringList(favoriteBooks);
        dest.writeString(pets);
        dest.writeInt(height);
        dest.writeInt(income);
        dest.writeString(sportsText);
        dest.writeString(diet);
        // Each boolean is stored as byte 1 for true and 0 for false; masking with 1 leaves these
        // values unchanged.
        dest.writeByte((byte) (1 & (children ? 1 : 0)));
        dest.writeStringList(tags);
        dest.writeString(description);
        dest.writeList(gifts);
        dest.writeList(contests);
        dest.writeList(favorites);
        dest.writeByte((byte) (1 & (verified ? 1 : 0)));
        dest.writeByte((byte) (1 & (online ? 1 : 0)));
        dest.writeString(nationality);
        dest.writeString(residence);
        dest.writeInt(viewsCount);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeByte((byte) (1 & (hidden ? 1 : 0)));
        dest.writeString(sympathyStateCode);
        // writeSerializable is used so that a null score can be written, since unboxing a null
        // Integer for writeInt would throw.
        dest.writeSerializable(score);
        dest.writeString(signature);
    }

    /**
     * Android looks up this CREATOR to rebuild Profile objects and arrays from parcels through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Profile> CREATOR
            = new Parcelable.Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
}
