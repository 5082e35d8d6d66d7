/*
 * Profile section for contact details: a location block with a map image and a distance or
 * location prompt, plus buttons for three social networks. The setters store the address,
 * coordinates, distance text and contact list. The location and contact setters also recompute the
 * section's visibility, and the row count is derived from the same fields whenever the list asks.
 * The view holder wires its clicks once at creation and dispatches them by view id: a social
 * button passes the Contact held in its tag, and the map and edit views go to their own listeners.
 * The isOwn flag switches between the owner's editable view and a visitor's view.
 */
package ru.quavinia.android.ui.profile;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.GlideRequest;
import ru.quavinia.android.ui.common.EmptySpacesView;
import ru.quavinia.android.ui.common.FooterViewHolder;
import ru.quavinia.android.ui.common.OnClickListener;
import ru.quavinia.android.widget.Section;
import ru.twentyfouropen.android.R;

class ContactSection extends Section {

    /**
     * Starts empty rather than null; updateVisibility and bind also accept a null list after
     * setContacts.
     */
    private List<Contact> contacts = new ArrayList<>();
    private String address;
    /**
     * When both coordinates are zero, the own profile treats the location as unset.
     */
    private double latitude;
    private double longitude;
    /**
     * Shown only on another user's profile; the own profile shows a location prompt in the same
     * view instead.
     */
    private String distanceText;
    private final View.OnClickListener editListener;
    private View.OnClickListener mapListener;
    private final OnClickListener<String> socialListener;
    /**
     * Read by the holder at creation and on each bind to choose between owner and visitor
     * behaviour.
     */
    private boolean isOwn;

    ContactSection(boolean isOwn, View.OnClickListener editListener, View.OnClickListener mapListener, OnClickListener<String> socialListener) {
        this.isOwn = isOwn;
        this.editListener = editListener;
        this.mapListener = mapListener;
        this.socialListener = socialListener;
    }

    @Override
    public int getItemCount() {
        // One row when there is an address or at least one contact, otherwise none.
        return TextUtils.isEmpty(address) && contacts.isEmpty() ? 0 : 1;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_profile_contacts;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View view) {
        return new ContactViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ContactViewHolder) holder).bind(contacts, latitude, longitude);
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(View view) {
        return new FooterViewHolder(view);
    }

    @Override
    public int getFooterLayoutId() {
        return FooterViewHolder.getLayoutRes();
    }

    /**
     * Does not recompute visibility; the new text appears on the next bind.
     */
    public void setDistanceText(String distanceText) {
        this.distanceText = distanceText;
    }

    /**
     * The address is also used as the map image source at bind time.
     */
    public void setLocation(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        updateVisibility();
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
        updateVisibility();
    }

    // The own profile always shows the section, others only when there is something to show
    private void updateVisibility() {
        boolean isVisible = true;
        if (!isOwn) {
            // Example: on a visitor's view, no contacts and an empty address hide the section; the
            // same data on the own profile keeps it visible.
            isVisible = (contacts != null && !contacts.isEmpty()) || !TextUtils.isEmpty(address);
        }
        setVisible(isVisible);
    }

    /**
     * One social contact: the icon resource selects which network button shows it, and the value
     * is what a click hands to the social listener.
     */
    static class Contact {
        private final int iconRes;
        private final String value;

        Contact(int iconRes, String value) {
            this.iconRes = iconRes;
            this.value = value;
        }
    }

    private class ContactViewHolder extends RecyclerView.ViewHolder implements EmptySpacesView, View.OnClickListener {

        private final View actionView;
        private final ImageView mapView;
        private final TextView distanceView;
        private final View socialView;
        private final View vkView;
        private final View okView;
        private final View fbView;

        public ContactViewHolder(View view) {
            super(view);
            actionView = view.findViewById(R.id.action);
            // The edit action exists only on the own profile, so only there does it get a click
            // handler.
            if (isOwn) {
                actionView.setVisibility(View.VISIBLE);
                actionView.setOnClickListener(this);
            } else {
                actionView.setVisibility(View.GONE);
            }
            mapView = view.findViewById(R.id.map);
            mapView.setOnClickListener(this);
            distanceView = view.findViewById(R.id.distance);
            socialView = view.findViewById(R.id.social);
            vkView = view.findViewById(R.id.vk);
            vkView.setOnClickListener(this);
            okView = view.findViewById(R.id.ok);
            okView.setOnClickListener(this);
            fbView = view.findViewById(R.id.fb);
            fbView.setOnClickListener(this);
        }

        public void bind(List<Contact> contacts, double latitude, double longitude) {
            // The address string is given to Glide as the load source and center-cropped into the
            // map view.
            if (!TextUtils.isEmpty(address)) {
                mapView.setVisibility(View.VISIBLE);
                GlideRequest<Drawable> request = GlideApp.with(mapView.getContext())
                        .load(address);
                request.centerCrop();
                request.into(mapView);
            } else {
                mapView.setVisibility(View.GONE);
            }
            if (isOwn) {
                distanceView.setVisibility(View.VISIBLE);
                // Exactly 0,0 counts as unset and gives the add prompt; any other pair gives the
                // change prompt.
                if (latitude == 0 && longitude == 0) {
                    distanceView.setText(R.string.add_location);
                } else {
                    distanceView.setText(R.string.change_location);
                }
            } else if (!TextUtils.isEmpty(distanceText)) {
                distanceView.setVisibility(View.VISIBLE);
                distanceView.setText(distanceText);
            } else {
                distanceView.setVisibility(View.GONE);
            }
            // All three buttons are hidden first, so a button shown for an earlier binding does
            // not linger when the holder is reused.
            vkView.setVisibility(View.GONE);
            okView.setVisibility(View.GONE);
            fbView.setVisibility(View.GONE);
            boolean hasContacts = false;
            if (contacts != null && !contacts.isEmpty()) {
                for (Contact contact : contacts) {
                    final View vkImageView;
                    // Contacts are matched by icon resource. One with an unknown icon is skipped,
                    // and if two share an icon, the later one's tag wins.
                    switch (contact.iconRes) {
                        case R.drawable.ic_fb:
                            vkImageView = fbView;
                            vkImageView.setVisibility(View.VISIBLE);
                            break;
                        case R.drawable.ic_odnoklasniki:
                            vkImageView = okView;
                            vkImageView.setVisibility(View.VISIBLE);
                            break;
                        case R.drawable.ic_vk:
                            vkImageView = vkView;
                            vkImageView.setVisibility(View.VISIBLE);
                            break;
                        default:
                            vkImageView = null;
                            break;
                    }
                    if (vkImageView != null) {
                        vkImageView.setTag(contact);
                        hasContacts = true;
                    }
                }
            }
            // Example: contacts with the vk icon and an unknown icon show the block with only the
            // vk button; a list with only unknown icons hides it.
            socialView.setVisibility(hasContacts ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            View.OnClickListener listener = null;
            // Social clicks are handled right here and leave listener null; map and action clicks
            // pick a listener for the shared call below.
            switch (view.getId()) {
                case R.id.fb:
                case R.id.vk:
                case R.id.ok:
                    if (socialListener != null) {
                        // bind sets this tag on every button it makes visible, so a visible button
                        // carries its Contact.
                        Contact contact = (Contact) view.getTag();
                        socialListener.onClick(contact.value);
                    }
                    break;
                case R.id.map:
                    listener = mapListener;
                    break;
                case R.id.action:
                    listener = editListener;
                    break;
            }
            if (listener != null) {
                listener.onClick(view);
            }
        }

    }

}
