/*
 * Parcelable holder for one contact entry: login, name, age, sex, a state list, a friend flag and
 * two avatar strings. The Parcel constructor and writeToParcel must use the same field order, and
 * CREATOR rebuilds instances through that constructor.
 */
package ru.quavinia.android.`object`.setting

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import ru.quavinia.android.utils.HasAvatar
import ru.quavinia.android.utils.PluralHelper
import ru.twentyfouropen.android.R

data class HiddenContact(
        val login: String?,
        val name: String?,
        val age: Int,
        val sex: String?,
        val state: ArrayList<String>?,
        var is_friend: Boolean,
        val avatar_100: String?,
        val avatar_180: String?
) : Parcelable, HasAvatar {

    /**
     * Reads fields in the order writeToParcel writes them. is_friend becomes true only for 1, and
     * createStringArrayList pairs with writeStringList, so a null state list comes back null.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readString(),
            source.createStringArrayList(),
            source.readInt() == 1,
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.run {
            writeString(login)
            writeString(name)
            writeInt(age)
            writeString(sex)
            writeStringList(state)
            writeInt(if (is_friend) 1 else 0)
            writeString(avatar_100)
            writeString(avatar_180)
        }
    }

    /**
     * Chooses the form of R.plurals.ages that matches age, through PluralHelper.
     */
    fun getAgeText(context: Context): String = PluralHelper.getQuantityString2(context, R.plurals.ages, age)

    /**
     * Both answers are fixed: hasAvatar is true even when avatar_100 and avatar_180 are null.
     */
    override fun hasPhoto(): Boolean {
        return false
    }

    override fun hasAvatar(): Boolean {
        return true
    }

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<HiddenContact> = object : Parcelable.Creator<HiddenContact> {
            override fun createFromParcel(source: Parcel): HiddenContact = HiddenContact(source)
            override fun newArray(size: Int): Array<HiddenContact?> = arrayOfNulls(size)
        }
    }
}
