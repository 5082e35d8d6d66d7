/*
 * Shows a bottom sheet for editing one photo of the given login: its description, two blocking
 * checkboxes and its album, plus buttons to set it as avatar or delete it. onCreateView reads the
 * photo and login from the arguments and binds the views. Through setupViews it sends request type
 * 214, whose LoadAlbumsRequestListener fills albumIds, albumNames and the spinner. The apply menu
 * item runs savePhoto, which sends the album change and the info change together, while the remove
 * and avatar buttons send their own requests. After a successful save or delete, the photo object
 * is updated or passed to the optional PhotoListener and the sheet is dismissed.
 */
package ru.quavinia.android.ui.photo.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.quavinia.android.object.Album;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.twentyfouropen.android.R;

public class PhotoEditFragment extends BottomSheetDialogFragment {

    private String login;
    private Photo photo;
    private PhotoListener listener;

    private EditText descriptionEdit;
    private CheckBox commentsCheckBox;
    private CheckBox denyEvaluateCheckBox;
    private Button avatarButton;

    private Spinner albumSpinner;
    /**
     * Index-aligned with albumNames and with the spinner entries, filled in response order by
     * LoadAlbumsRequestListener, so spinner position i selects albumIds.get(i).
     */
    private ArrayList<String> albumIds = new ArrayList<>();
    /**
     * Keeps each album name as received, even an empty one, while the spinner shows a default name
     * for empty ones.
     */
    private ArrayList<String> albumNames = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_edit_photo, container, false);
        setupToolbar(view);
        setHasOptionsMenu(true);

        // The arguments come from newInstance; a fragment built without them fails here, and login
        // and photo must be set before setupViews uses both.
        login = getArguments().getString("login");
        photo = (Photo) getArguments().getParcelable("photo");

        // The lists are fields that outlive the view, so clearing them keeps a recreated view from
        // holding a second copy of the albums when the album request answers again.
        albumIds.clear();
        albumNames.clear();

        // descriptionEdit and albumSpinner are looked up before setupViews runs, since it writes
        // the description and attaches the spinner listener.
        descriptionEdit = (EditText) view.findViewById(R.id.add_photo_description);
        albumSpinner = (Spinner) view.findViewById(R.id.add_photo_album);
        setupViews(view);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.apply_menu, menu);
    }

    /**
     * Sends request type 233 with the value of getCreatedAt as photo_id; it runs only from the
     * confirm dialog's positive button. On success it reports the deletion to the listener and
     * closes the sheet, but only while the fragment still has an activity.
     */
    private void deletePhoto() {
        Request request = new Request(233);
        request.put("login", login);
        request.put("photo_id", photo.getCreatedAt());

        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(final Request request, final Bundle resultData) {
                if (getActivity() != null) {
                    ToastHelper.showMessageResId(getActivity(), R.string.photo_was_deleted);
                    final Intent intent = new Intent();
                    intent.putExtra("id", photo.getCreatedAt());
                    intent.putExtra("action", "delete");
                    if (listener != null)
                        listener.onPhotoDeleted(photo);
                    dismiss();
                }
            }
        });
    }

    /**
     * Builds two requests from the current form state and sends them through executeMulti: type
     * 230 moves the photo to the album at the spinner position, and type 229 saves the album, the
     * description and the flags.
     */
    private void savePhoto() {
        Request saveInfoRequest = new Request(229);
        saveInfoRequest.put("login", login);
        saveInfoRequest.put("photo_id", photo.getCreatedAt());
        // getOriginalUrl holds the album id here; the spinner listener rewrites it on each
        // reported selection, so it already follows the user's choice.
        saveInfoRequest.put("album_id", photo.getOriginalUrl());
        saveInfoRequest.put("description", descriptionEdit.getText().toString());
        // The flags travel as one form-style string; with only comments blocked it reads
        // block_comments=on&block_rate=&strawberry=&, and an unchecked box gives an empty value.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("block_comments").append("=").
                append(commentsCheckBox.isChecked() ? "on" : "").append("&");
        stringBuilder.append("block_rate").append("=").
                append(denyEvaluateCheckBox.isChecked() ? "on" : "").append("&");
        stringBuilder.append("strawberry").append("=").append("&");
        saveInfoRequest.put("additional", stringBuilder.toString());

        Request changeAlbum = new Request(230);
        changeAlbum.put("login", login);
        changeAlbum.put("photo_id", photo.getCreatedAt());
        // getSelectedItemPosition gives -1 when nothing is selected, for example before the album
        // list has loaded, and then the photo's current album id is sent instead.
        changeAlbum.put("album_id", albumSpinner.getSelectedItemPosition() > -1 ? albumIds.get(albumSpinner.getSelectedItemPosition()) : photo.getOriginalUrl());

        MyLoveRequestManager.getInstance(getActivity()).executeMulti(new Request[]{changeAlbum, saveInfoRequest}, new DefaultRequestListener(getActivity(), false) {
            @Override
            public void onRequestFailed() {
                super.onRequestFailed();
            }

            @Override
            public void onRequestCustomError(Request request, Bundle bundle) {
                super.onRequestCustomError(request, bundle);
            }

            @Override
            public void onRequestFinished(final Request request, final Bundle resultData) {
                // The response may come after the sheet is closed; without these checks the toast,
                // the view reads and dismiss would run on a detached fragment.
                if (getActivity() != null && isAdded()) {
                    // Only the type 229 result updates the photo and closes the sheet; the 230
                    // result changes nothing here.
                    if (request.getRequestType() == 229) {
                        ToastHelper.showMessageResId(getActivity(), R.string.data_has_been_changed);
                        // The photo object is brought in line with what was sent, inverting the
                        // checkboxes back the same way setupViews inverted them, before the
                        // listener sees it.
                        photo.setThumbnailUrl(descriptionEdit.getText().toString());
                        photo.setPublic(!commentsCheckBox.isChecked());
                        photo.setFavorite(!denyEvaluateCheckBox.isChecked());
                        if (listener != null)
                            listener.onPhotoUpdated(photo);
                        dismiss();
                    } else if (request.getRequestType() == 230) {

                    }
                }
            }
        });
    }

    /**
     * Sends request type 231 for this photo; success only shows a toast and the sheet stays open.
     * A custom error shows the error_message string from the result bundle after the default
     * handling.
     */
    private void setPhotoAsAvatar() {
        Request request = new Request(231);
        request.put("login", login);
        request.put("photo_id", photo.getCreatedAt());
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                ToastHelper.showMessageResId(getActivity(), R.string.photo_was_set_as_avatar);
            }

            @Override
            public void onRequestCustomError(Request request, Bundle resultData) {
                super.onRequestCustomError(request, resultData);
                final String message = resultData.getString("error_message");
                ToastHelper.showError(getActivity(), message);
            }
        });
    }

    /**
     * The photo and login go into the arguments so they are restored with the fragment;
     * onCreateView reads them back under the same keys.
     */
    public static PhotoEditFragment newInstance(final Photo photo, final String login) {
        final Bundle args = new Bundle();
        args.putParcelable("photo", photo);
        args.putString("login", login);

        final PhotoEditFragment fragment = new PhotoEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Makes the sheet's toolbar the host's support action bar with a close icon as home, so the
     * home press reaches onOptionsItemSelected; the host must be an AppCompatActivity.
     */
    private void setupToolbar(View root) {
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.action_settings);
        ViewCompat.setPaddingRelative(title, 0, 0, getResources().getDimensionPixelSize(R.dimen.base_16dp), 0);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    private void setupViews(View content) {
        descriptionEdit.setText(photo.getThumbnailUrl());
        commentsCheckBox = (CheckBox) content.findViewById(R.id.comments_checkbox);
        // Both checkboxes show the inverse of the stored flag: checked comments means isPublic is
        // false, and checked rating means isFavorite is false.
        commentsCheckBox.setChecked(!photo.isPublic());
        denyEvaluateCheckBox = (CheckBox) content.findViewById(R.id.deny_evaluate_checkbox);
        denyEvaluateCheckBox.setChecked(!photo.isFavorite());

        // Request type 214 loads this login's albums; its listener fills the spinner and selects
        // the photo's current album.
        Request request = new Request(214);
        request.put("login", login);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new LoadAlbumsRequestListener(getActivity()));

        avatarButton = (Button) content.findViewById(R.id.btn_photo_set_as_avatar);
        // The avatar button is offered only for a photo that is neither approved nor a cover and
        // that PhotosUtils.filterValidPhotos accepts; otherwise it is removed from the layout.
        if (!photo.isApproved() && !photo.isCover() && PhotosUtils.filterValidPhotos(photo)) {
            avatarButton.setVisibility(View.VISIBLE);
            avatarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPhotoAsAvatar();
                }
            });
        } else {
            avatarButton.setVisibility(View.GONE);
        }

        View delete = content.findViewById(R.id.btn_photo_remove);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag lookup keeps repeated taps from stacking several confirm dialogs; the
                // negative button has no listener, so it only closes the dialog.
                if (getFragmentManager().findFragmentByTag("DELETE_DIALOG_TAG") == null) {
                    final QuestionDialog questionDialog = QuestionDialog.newInstance();
                    questionDialog.setMessageId(R.string.confirm_delete_photo);
                    questionDialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deletePhoto();
                        }
                    });
                    questionDialog.setNegativeButton(R.string.cancel, (View.OnClickListener) null);
                    questionDialog.show(getFragmentManager(), "DELETE_DIALOG_TAG");
                }
            }
        });

        albumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Each reported selection copies that album's id and raw name into the photo,
                // which savePhoto later reads as the album id; positions match because the
                // adapter's names are in the same order as albumIds.
                if (photo != null && albumIds != null && albumNames != null) {
                    photo.setOriginalUrl(albumIds.get(pos));
                    photo.setSmallUrl(albumNames.get(pos));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }


    /**
     * albums is the list of display names in the same order as albumIds, so adapter positions line
     * up with the id list.
     */
    public void fillAlbumSpinner(Spinner albumSpinner, List<String> albums) {
        // Create an ArrayAdapter using the album list and the right-aligned spinner
        // layout
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_text_right_item, albums);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.spinner_text_right_item);

        // Apply the adapter to the spinner
        albumSpinner.setAdapter(adapter);
    }

    /**
     * Optional; with no listener set, a save or delete still completes and dismisses but reports
     * to nobody.
     */
    public void setListener(PhotoListener listener) {
        this.listener = listener;
    }

    /**
     * Home closes the sheet without saving; the apply item starts savePhoto, which dismisses only
     * after the info request succeeds.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                dismiss();
                return true;
            case R.id.apply:
                savePhoto();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handles the albums response: it appends each album's id and name to the parallel lists,
     * builds the shown names, then chooses the initial selection.
     */
    class LoadAlbumsRequestListener extends DefaultRequestListener {

        public LoadAlbumsRequestListener(final Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(final Request request, final Bundle resultData) {
            final List<Album> albumList = resultData.getParcelableArrayList("albums");

            if (getActivity() == null)
                return;
            List<String> albumNamesForView = new LinkedList<String>();
            for (Album album : albumList) {
                albumIds.add(album.getId());
                String albumName = album.getName();
                albumNames.add(albumName);
                // An empty name stays empty in albumNames; only the shown entry gets the default
                // album name.
                if (TextUtils.isEmpty(albumName))
                    albumName = getString(R.string.default_album_name);
                albumNamesForView.add(albumName);
            }
            fillAlbumSpinner(albumSpinner, albumNamesForView);
            // A cover photo selects the last album in the list; any other photo selects the album
            // whose id equals getOriginalUrl, and if none matches the spinner keeps its default
            // position.
            if (photo.isCover())
                albumSpinner.setSelection(albumSpinner.getAdapter().getCount() - 1);
            else {
                int positionOfSelectedAlbum = albumIds.indexOf(photo.getOriginalUrl());
                if (positionOfSelectedAlbum != -1)
                    albumSpinner.setSelection(positionOfSelectedAlbum);
            }
        }
    }

    /**
     * Called after a successful save with the updated photo, or after a successful delete with the
     * removed one.
     */
    public interface PhotoListener {
        void onPhotoUpdated(Photo photo);

        void onPhotoDeleted(Photo photo);
    }
}
