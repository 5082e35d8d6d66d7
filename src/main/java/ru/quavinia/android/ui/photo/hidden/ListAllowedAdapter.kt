/*
 * Renders one HiddenContact per row: checkbox from h(), info text from a(context), name from e(),
 * struck through when UserUtil.isAllowedState(g()) is false, and an avatar loaded with Glide or a
 * fallback resource from f(). Row views are cached in a holder kept in the view tag. A checkbox
 * click writes the new state into the contact and reports it with d() to callback.
 */
package ru.quavinia.android.ui.photo.hidden

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions

import ru.quavinia.android.glide.GlideApp
import ru.quavinia.android.`object`.setting.HiddenContact
import ru.quavinia.android.utils.PhotosUtils
import ru.quavinia.android.utils.UserUtil
import ru.quavinia.android.utils.interfaces.ChangeUserStateCallback
import ru.twentyfouropen.android.R

open class ListAllowedAdapter(private val context: Context,
                              resource: Int,
                              private val hiddenContacts: List<HiddenContact>) : ArrayAdapter<HiddenContact>(context, resource, hiddenContacts) {

  private val inflater: LayoutInflater
  var callback: ChangeUserStateCallback? = null

  /**
   * Holds the row's views so a recycled row skips the findViewById lookups.
   */
  private class ListRowHolder(row: View) {

    val avatar: ImageView
    val name: TextView
    val info: TextView
    val checkBox: CheckBox

    init {
      this.avatar = row.findViewById<ImageView>(R.id.avatar)!!
      this.name = row.findViewById<TextView>(R.id.name)!!
      this.info = row.findViewById<TextView>(R.id.info)!!
      this.checkBox = row.findViewById<CheckBox>(R.id.contact_checkbox)!!
    }

  }

  init {
    inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
  }

  /**
   * ArrayAdapter keeps the list it is given, so clear and addAll change hiddenContacts too and
   * this count follows them.
   */
  override fun getCount(): Int {
    return hiddenContacts.size
  }

  /**
   * The id is the position, so it changes when rows move.
   */
  override fun getItemId(position: Int): Long {
    return position.toLong()
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    val row: ListRowHolder
    val view: View

    if (convertView == null) {
      view = inflater.inflate(R.layout.list_item_hidden_contact, parent, false)
      row = ListRowHolder(view)
      view.tag = row
    } else {
      view = convertView
      row = view.tag as ListRowHolder
    }

    val contact = hiddenContacts[position]
    val isAllowed= UserUtil.isAllowedState(contact.state)

    row.checkBox.isChecked = contact.is_friend
    row.info.text = contact.getAgeText(context)
    row.name.text = contact.name
    // Both branches are needed because a recycled row keeps the flags of its previous contact: a
    // struck row reused for an allowed contact must lose the strike.
    if (isAllowed) {
      row.name.paintFlags = row.name.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
    } else {
      row.name.paintFlags = row.name.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    // The photo is loaded only for an allowed contact with a non-empty avatar_180 that PhotosUtils
    // accepts.
    if (isAllowed && !TextUtils.isEmpty(contact.avatar_180) && PhotosUtils.hasValidAvatar(contact)) {
      GlideApp.with(row.avatar.getContext())
          .asBitmap()
          .apply(RequestOptions.circleCropTransform())
          .transition(BitmapTransitionOptions.withCrossFade())
          .load(contact.avatar_180)
          .also { it.placeholder(R.drawable.ph_avatar_small) }
          .into(row.avatar)
    } else {
      // Clearing cancels any Glide load still pending for a recycled row, so an older photo cannot
      // replace the fallback later.
      GlideApp.with(row.avatar.getContext()).clear(row.avatar)
      row.avatar.setImageResource(UserUtil.getAvatarResId(contact.sex))
    }

    // The listener is set on every bind so it uses this row's current contact; isChecked is read
    // after the click has already toggled the box.
    row.checkBox.setOnClickListener(View.OnClickListener {
      val isChecked = row.checkBox.isChecked
      contact.is_friend = isChecked
      if (callback != null) {
        callback!!.onUserStateChanged(contact.login, isChecked)
      }
    })
    return view
  }

}
