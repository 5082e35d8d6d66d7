/*
 * Shows a bottom sheet of abuse-reason buttons for one photo and sends the chosen reason to the
 * server. newInstance packs the photo and login into the arguments, and onCreateView reads them
 * back, sets up the toolbar and wires each button. A click stores its reason in reportType and
 * then calls sendReport, which builds a request from photo and reportType. On success the host
 * activity gets RESULT_OK and is finished. On error the server's message is shown as a toast.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ru.quavinia.android.object.Photo;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.ToastHelper;
import ru.twentyfouropen.android.R;

public class PhotosAbuseFragment extends BottomSheetDialogFragment {

    /**
     * Each constant carries the number that sendReport sends as abuse_cause_id. No button handler
     * in this class picks Unknown.
     */
    public enum UserPhotoReportType {
        Unknown(0),
        Porn(3),
        Violence(11),
        Spam(13),
        Fake(14),
        Child(18),
        Contacts(20);

        private int code;
        UserPhotoReportType(int i) {
            this.code = i;
        }

        public int getCode() {
            return code;
        }
    }
    private String login;
    private Photo photo;
    /**
     * Written by a button handler just before sendReport runs, so it stays null until the first
     * click.
     */
    private UserPhotoReportType reportType;

    /**
     * This and the other buttons are bound in setupButtons from the inflated layout, and they are
     * null before onCreateView has run.
     */
    Button abusePorn;

    Button abuseViolence;

    Button abuseSpam;

    Button abuseAlienPhoto;

    Button abuseAloneChildren;

    Button abuseHasContacts;

    /**
     * Puts the photo's getCreatedAt value under photo_id, the reason code and an empty text into a
     * request of type 820, then runs it through the shared request manager. It needs photo and
     * reportType to be set already.
     */
    private void sendReport() {
        Request request = new Request(820);
        request.put("photo_id", photo.getCreatedAt());
        request.put("abuse_cause_id", reportType.getCode());
        request.put("text", "");

        MyLoveRequestManager.getInstance(getActivity()).execute(request,
                new DefaultRequestListener(getActivity(), false) {
                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                    }

                    @Override
                    public void onRequestCustomError(Request request, Bundle resultData) {
                        // The message comes from the result bundle under error_message. The base
                        // class's error handling is not called, so this toast is the only
                        // feedback.
                        String message = resultData.getString("error_message");
                        ToastHelper.showError(getActivity(), message);
                    }


                    @Override
                    public void onRequestFinished(Request request, Bundle resultData) {
                        // isAdded guards against the fragment having left its activity while the
                        // request ran, because getResources and getActivity need a host. A null
                        // bundle is treated as no result and does nothing.
                        if (isAdded() && resultData != null) {
                            ToastHelper.showInfo(getActivity(), getResources().getString(R.string.abuse_accepted));
                            // The whole host activity is closed with RESULT_OK, not just this
                            // sheet, so the screen that started it sees the report as accepted.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }
                }

        );
    }

    /**
     * The photo and login travel in the arguments Bundle so that they survive re-creation of the
     * fragment. This is why the photo must be Parcelable.
     */
    public static PhotosAbuseFragment newInstance(Photo photo, String login) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("photo", photo);
        arguments.putString("login", login);

        PhotosAbuseFragment fragment = new PhotosAbuseFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Installs the layout's toolbar as the activity's support action bar, so the host must be an
     * AppCompatActivity or the casts fail. setHasOptionsMenu lets onOptionsItemSelected receive
     * the home item.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.abuse_user_photo);
        ViewCompat.setPaddingRelative(toolbarTitle, 0, 0, getResources().getDimensionPixelSize(R.dimen.base_64dp), 0);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setHasOptionsMenu(true);
    }

    private void setupButtons(View view) {
        abusePorn = view.findViewById(R.id.abuse_porn);

        abuseViolence = view.findViewById(R.id.abuse_violence);

        abuseSpam = view.findViewById(R.id.abuse_spam);

        abuseAlienPhoto = view.findViewById(R.id.abuse_alien_photo);

        abuseAloneChildren = view.findViewById(R.id.abuse_alone_children);

        abuseHasContacts = view.findViewById(R.id.abuse_has_contacts);

        // Every handler follows the same order: record the reason, tint the pressed button, then
        // send. A later click sends a further request with its own reason.
        abusePorn.setOnClickListener(v -> {
            reportType = UserPhotoReportType.Porn;
            v.setBackgroundColor(getResources().getColor(R.color.paid_service_description));
            sendReport();
        });

        abuseViolence.setOnClickListener(v -> {
            reportType = UserPhotoReportType.Violence;
            v.setBackgroundColor(getResources().getColor(R.color.paid_service_description));
            sendReport();
        });

        abuseSpam.setOnClickListener(v -> {
            reportType = UserPhotoReportType.Spam;
            v.setBackgroundColor(getResources().getColor(R.color.paid_service_description));
            sendReport();
        });

        abuseAlienPhoto.setOnClickListener(v -> {
            reportType = UserPhotoReportType.Fake;
            v.setBackgroundColor(getResources().getColor(R.color.paid_service_description));
            sendReport();
        });

        abuseAloneChildren.setOnClickListener(v -> {
            reportType = UserPhotoReportType.Child;
            v.setBackgroundColor(getResources().getColor(R.color.paid_service_description));
            sendReport();
        });

        abuseHasContacts.setOnClickListener(v -> {
            reportType = UserPhotoReportType.Contacts;
            v.setBackgroundColor(getResources().getColor(R.color.paid_service_description));
            sendReport();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_profile_abuse_photo, container, false);

        setupToolbar(view);
        // Without arguments, login and photo keep their previous values, which start as null.
        if (getArguments() != null) {
            login = getArguments().getString("login");
            photo = getArguments().getParcelable("photo");
        }

        setupButtons(view);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item dismisses only this sheet and leaves the host activity running.
            case android.R.id.home:
                dismiss();
                return true;


        }
        return super.onOptionsItemSelected(item);
    }
}
