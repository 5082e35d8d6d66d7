/*
 * Holds a user's notification options as six strings and six booleans, and carries them between
 * Android components through Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, six strings and then six flags as ints, so the two must change
 * together. Several string accessors read and write a field with a different name (getSound uses
 * quietStart, for example). The option-named methods further down delegate to those accessors, so
 * the field an option lands in is set by that chain of calls.
 */
package ru.quavinia.android.object.setting;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationSettings implements Parcelable {

    private boolean pushEnabled;
    private boolean emailEnabled;
    private boolean smsEnabled;
    private boolean vibrateEnabled;
    private boolean lightEnabled;
    private boolean previewEnabled;
    /**
     * Backs getSound/setSound and, through them, getMessages/setMessages.
     */
    private String quietStart;
    /**
     * Backs getVibration/setVibration and, through them, getSympathy/setSympathy.
     */
    private String quietEnd;
    /**
     * Backs getQuietStart/setQuietStart and, through them, the comment-photo option.
     */
    private String quietEnd2;
    /**
     * Backs getQuietEnd/setQuietEnd.
     */
    private String ledColor;
    /**
     * Backs getLedColor/setLedColor.
     */
    private String sound;
    /**
     * Backs getRingtone/setRingtone and, through them, getSurprise/setSurprise.
     */
    private String ringtone;

    public NotificationSettings() {
    }

    /**
     * Reads quietStart through ringtone first and then the flags from pushEnabled to
     * previewEnabled. Reordering either this or writeToParcel shifts every later value into the
     * wrong field.
     */
    public NotificationSettings(Parcel in) {
        quietStart = in.readString();
        quietEnd = in.readString();
        quietEnd2 = in.readString();
        ledColor = in.readString();
        sound = in.readString();
        ringtone = in.readString();
        // Each flag is true only when the int read is exactly 1, so 0 or any other value restores
        // false.
        pushEnabled = in.readInt() == 1;
        emailEnabled = in.readInt() == 1;
        smsEnabled = in.readInt() == 1;
        vibrateEnabled = in.readInt() == 1;
        lightEnabled = in.readInt() == 1;
        previewEnabled = in.readInt() == 1;
    }

    /**
     * Returns ledColor, which is the value setQuietEnd stores.
     */
    public String getQuietEnd() {
        return ledColor;
    }

    public void setQuietEnd(String quietEnd) {
        this.ledColor = quietEnd;
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    /**
     * Returns quietStart, which setSound stores and getMessages reads through this method.
     */
    public String getSound() {
        return quietStart;
    }

    public void setSound(String sound) {
        this.quietStart = sound;
    }

    public void setVibrateEnabled(boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    /**
     * Returns quietEnd2, which setQuietStart stores.
     */
    public String getQuietStart() {
        return quietEnd2;
    }

    public void setQuietStart(String quietStart) {
        this.quietEnd2 = quietStart;
    }

    public void setSmsEnabled(boolean smsEnabled) {
        this.smsEnabled = smsEnabled;
    }

    /**
     * Returns sound, which setLedColor stores.
     */
    public String getLedColor() {
        return sound;
    }

    public void setLedColor(String color) {
        this.sound = color;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getRingtone() {
        return ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public void setEmailEnabled(boolean emailEnabled) {
        this.emailEnabled = emailEnabled;
    }

    /**
     * Returns quietEnd, which setVibration stores and getSympathy reads through this method.
     */
    public String getVibration() {
        return quietEnd;
    }

    public void setVibration(String vibration) {
        this.quietEnd = vibration;
    }

    public void setLightEnabled(boolean lightEnabled) {
        this.lightEnabled = lightEnabled;
    }

    public boolean getPreviewEnabled() {
        return previewEnabled;
    }

    public boolean getVibrateEnabled() {
        return vibrateEnabled;
    }

    public boolean getSmsEnabled() {
        return smsEnabled;
    }

    public boolean getPushEnabled() {
        return pushEnabled;
    }

    public boolean getEmailEnabled() {
        return emailEnabled;
    }

    public boolean getLightEnabled() {
        return lightEnabled;
    }

    // Option names used by the settings screen. They share the fields above in the pairing the
    // push-settings reader and the mail-settings writer use: messages/sound,
    // sympathy/vibration, comment photo/quiet start, surprise/ringtone, new users/push,
    // visitors/email, birthdays/preview, gifts/sms, bonuses/vibrate, push revoked/light.
    public String getMessages() {
        return getSound();
    }

    public void setMessages(String messages) {
        setSound(messages);
    }

    public String getSympathy() {
        return getVibration();
    }

    public void setSympathy(String sympathy) {
        setVibration(sympathy);
    }

    public String getCommentPhoto() {
        return getQuietStart();
    }

    public void setCommentPhoto(String commentPhoto) {
        setQuietStart(commentPhoto);
    }

    public String getSurprise() {
        return getRingtone();
    }

    public void setSurprise(String surprise) {
        setRingtone(surprise);
    }

    public boolean isNewUsers() {
        return pushEnabled;
    }

    public void setNewUsers(boolean newUsers) {
        setPushEnabled(newUsers);
    }

    public boolean isVisitors() {
        return emailEnabled;
    }

    public void setVisitors(boolean visitors) {
        setEmailEnabled(visitors);
    }

    public boolean isBirthdays() {
        return previewEnabled;
    }

    public void setBirthdays(boolean birthdays) {
        setPreviewEnabled(birthdays);
    }

    public boolean isGifts() {
        return smsEnabled;
    }

    public void setGifts(boolean gifts) {
        setSmsEnabled(gifts);
    }

    public boolean isBonuses() {
        return vibrateEnabled;
    }

    public void setBonuses(boolean bonuses) {
        setVibrateEnabled(bonuses);
    }

    /**
     * Reads lightEnabled directly. The class has no setter under this name, so the value is
     * changed through setLightEnabled.
     */
    public boolean isPushDisabled() {
        return lightEnabled;
    }

    /**
     * Android looks up this static field by name to rebuild instances; createFromParcel defers to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<NotificationSettings> CREATOR = new Parcelable.Creator<NotificationSettings>() {
        @Override
        public NotificationSettings createFromParcel(Parcel in) {
            return new NotificationSettings(in);
        }

        @Override
        public NotificationSettings[] newArray(int size) {
            return new NotificationSettings[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes six strings and then six flags as 1 or 0, in the same sequence the Parcel
        // constructor reads.
        dest.writeString(quietStart);
        dest.writeString(quietEnd);
        dest.writeString(quietEnd2);
        dest.writeString(ledColor);
        dest.writeString(sound);
        dest.writeString(ringtone);
        dest.writeInt(pushEnabled ? 1 : 0);
        dest.writeInt(emailEnabled ? 1 : 0);
        dest.writeInt(smsEnabled ? 1 : 0);
        dest.writeInt(vibrateEnabled ? 1 : 0);
        dest.writeInt(lightEnabled ? 1 : 0);
        dest.writeInt(previewEnabled ? 1 : 0);
    }
}
