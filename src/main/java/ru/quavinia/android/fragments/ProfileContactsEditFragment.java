/*
 * Lets a user edit three social-network contact fields and save them as one batch of three
 * requests, but only as a VIP. onCreateView reads the login and contacts from the arguments and
 * fills each field, first with its network prefix and then with any stored value. The apply menu
 * item calls applyChanges. Non-VIP users instead get a dialog that offers a purchase or closes the
 * activity. saveContacts passes each value through sanitizeContact and sends the results with a
 * listener built with the count 3.
 */
package ru.quavinia.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.object.ProfileContact;
import ru.quavinia.android.object.ProfileContacts;
import ru.quavinia.android.operations.user.SaveSettingsRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.ui.vip.BuyVipActivityWithHistory;
import ru.quavinia.android.utils.AppPreferences;
import ru.twentyfouropen.android.R;

public class ProfileContactsEditFragment extends BaseFragment {
    private ProfileContacts contacts;
    private String login;
    private EditText fbField;
    private EditText okField;
    private EditText vkField;

    public static ProfileContactsEditFragment newInstance(final String login, final ProfileContacts contacts) {
        Bundle bundle = new Bundle();
        bundle.putString("login", login);
        bundle.putParcelable("contacts", contacts);
        ProfileContactsEditFragment fragment = new ProfileContactsEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Puts each network's prefix in its field with the cursor at the end. A field with no stored
     * contact therefore starts as just the prefix, which sanitizeContact later turns into an empty
     * string.
     */
    private void setPrefixes() {
        fbField.setText(getResources().getString(R.string.fb_prefix));
        fbField.setSelection(getResources().getString(R.string.fb_prefix).length());
        okField.setText(getResources().getString(R.string.ok_prefix));
        okField.setSelection(getResources().getString(R.string.ok_prefix).length());
        vkField.setText(getResources().getString(R.string.vk_prefix));
        vkField.setSelection(getResources().getString(R.string.vk_prefix).length());
    }

    /**
     * Overwrites the prefixes with the stored values: the vk field from getFriend, the ok field
     * from getSibling and the fb field from getParent. A null entry leaves the prefix in place.
     * This has to run after setPrefixes, or the prefixes would replace the stored values.
     */
    private void fillContacts() {
        final ProfileContact vkContact = contacts.getFriend();
        if (vkContact != null) {
            vkField.setText(vkContact.getValue());
            vkField.setSelection(vkContact.getValue().length());
        }

        final ProfileContact okContact = contacts.getSibling();
        if (okContact != null) {
            okField.setText(okContact.getValue());
            okField.setSelection(okContact.getValue().length());
        }

        final ProfileContact fbContact = contacts.getParent();
        if (fbContact != null) {
            new SpannableString(fbContact.getValue());
            fbField.setText(fbContact.getValue());
            fbField.setSelection(fbContact.getValue().length());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.block_profile_contacts_edit, container, false);
        fbField = view.findViewById(R.id.contacts_fb);
        okField = view.findViewById(R.id.contacts_ok);
        vkField = view.findViewById(R.id.contacts_vk);

        // Arguments and contacts are used without null checks, because fillContacts dereferences
        // contacts right away.
        login = getArguments().getString("login");
        contacts = getArguments().getParcelable("contacts");
        setPrefixes();
        fillContacts();

        // Enables the apply item that onCreateOptionsMenu inflates.
        setHasOptionsMenu(true);
        setShowRightInset(false);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.apply_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.apply) {
            applyChanges();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void applyChanges() {

        // VIP status from AppPreferences decides whether anything is sent. Otherwise the dialog
        // either opens the purchase screen with the stored login or, on cancel, finishes the host
        // activity and drops the edits.
        if (AppPreferences.getInstance().isVip()) {
            saveContacts();
        } else {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage(R.string.vip_status_buy_notification);
            dialog.setPositiveButton(R.string.buy_vip_status, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BuyVipActivityWithHistory.start(getActivity(), AppPreferences.getInstance().getLogin());
                }
            });
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
            dialog.show();
        }
    }

    public void saveContacts() {
        // The second argument tells sanitizeContact which prefix length counts as empty: 556 for
        // fb, 557 for ok and 555 for vk, matching its comparisons.
        final String fbNotPrefixed = sanitizeContact(fbField.getText().toString(), 556);
        final String okNotPrefixed = sanitizeContact(okField.getText().toString(), 557);
        final String vkNotPrefixed = sanitizeContact(vkField.getText().toString(), 555);

        Request requestFb = new Request(218);
        requestFb.put("login", login);
        requestFb.put("contact_type", "facebook");
        requestFb.put("contact_value", fbNotPrefixed);

        Request requestOk = new Request(218);
        requestOk.put("login", login);
        requestOk.put("contact_type", "odnoklassniki");
        requestOk.put("contact_value", okNotPrefixed);

        Request requestVk = new Request(218);
        requestVk.put("login", login);
        requestVk.put("contact_type", "vk");
        requestVk.put("contact_value", vkNotPrefixed);

        // All three type 218 requests go through executeMulti together. The listener's count of 3
        // equals the number of requests in the array.
        MyLoveRequestManager.getInstance(getActivity()).executeMulti(
                new Request[]{requestFb, requestOk, requestVk},
                new SaveSettingsRequestListener(getActivity(), 3));
    }

    // Returns "" for a value that is only the network's prefix or has no known prefix
    private String sanitizeContact(String contact, int socialNet) {
        String prefixVk = getResources().getString(R.string.vk_prefix);
        String prefixFb = getResources().getString(R.string.fb_prefix);
        String prefixOk = getResources().getString(R.string.ok_prefix);

        // A value passes if it starts with any of the three prefixes, not only its own field's
        // prefix. For example, a vk-prefixed string typed into the fb field is returned unchanged.
        final boolean isVk = contact.startsWith(prefixVk);
        final boolean isFb = contact.startsWith(prefixFb);
        final boolean isOk = contact.startsWith(prefixOk);

        // The length test comes before the prefix tests, so the bare prefix or anything shorter
        // gives an empty string. For example, with a 15-character vk prefix, a 15-character entry
        // returns empty and a 16-character one goes on to the prefix checks.
        if (contact.length() <= prefixVk.length() && socialNet == 555) {
            return "";
        }

        if (contact.length() <= prefixFb.length() && socialNet == 556) {
            return "";
        }

        if (contact.length() <= prefixOk.length() && socialNet == 557) {
            return "";
        }

        // A matching value is returned with its prefix kept, so the full string is what gets sent.
        if (isVk) {
            return contact;
        }

        if (isFb) {
            return contact;
        }

        if (isOk) {
            return contact;
        }

        return "";
    }

}
