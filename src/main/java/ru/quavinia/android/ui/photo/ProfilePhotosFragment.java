/*
 * Shows a user's photos and albums in a three-column grid, and for the viewer's own profile lets
 * them add, rename and delete albums. When the shown login matches the stored login, loadAlbums
 * fetches the albums, and GetAlbumRequestListener then asks for the photos and hands both to the
 * adapter through GetProfileSelfPhotos. For other users, loadProfilePhotos goes straight to
 * GetProfilePhotos. Album edits, the hidden-photos screen, the photo viewer and adding a photo all
 * end by calling one of the two load methods again, so the grid is always rebuilt from fresh
 * server data rather than patched locally.
 */
package ru.quavinia.android.ui.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.quavinia.android.activities.CreateNewPhotoActivity;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.object.Album;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.ui.common.EditDialog;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.photo.hidden.HiddenPhotosListActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.twentyfouropen.android.R;

public class ProfilePhotosFragment extends BaseFragment {
	RecyclerView albumsRecyclerView;
	ProgressBar progressBar;
	private AlbumsUsersAdapter albumsAdapter;
	/**
	 * Starts false and is only set from the login comparison in onCreateView, so code that runs
	 * before that sees false.
	 */
	private boolean ownProfile = false;
	String userLogin;
	private String userName;
	private int userAge;
	/**
	 * Holds the full photo array from the last photo response, before any filtering, and is passed
	 * to the adapter alongside the list it actually shows.
	 */
	private Photo[] photos = null;
	/**
	 * Only GetProfilePhotos assigns this, so on the own-profile path it stays null when passed to
	 * the photo viewer.
	 */
	private String hideBigPhoto;
	/**
	 * Set by addPhotoToAlbum so that fa reloads the albums exactly once afterwards, then cleared.
	 */
	private boolean awaitingNewPhotoResult = false;
	private boolean canAddAlbum = false;
	private ArrayList<Album> albums = new ArrayList<>();
	/**
	 * Rebuilt from albums after every album load, in the same order, and used only for the
	 * exact-match duplicate check when renaming.
	 */
	private ArrayList<String> albumNames = new ArrayList<>();
	/// обработчик нажатий на фотографии и альбомы
	private AlbumsUsersAdapter.AlbumOnClickListener clickListener;

	/**
	 * The three values go into a Bundle under the keys "login", "name" and "age", which
	 * onCreateView reads back through getArguments().
	 */
	public static ProfilePhotosFragment newInstance(String login, String name, int age) {
		Bundle args = new Bundle();
		args.putString("login", login);
		args.putString("name", name);
		args.putInt("age", age);
		ProfilePhotosFragment fragment = new ProfilePhotosFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onCreateView hands this listener to the adapter as it stands at that moment, so it only
		// works if this assignment has already run by then.
		clickListener = new AlbumsUsersAdapter.AlbumOnClickListener() {
			@Override
			public void onHiddenClick() {
				// Request code 2 is shared with openPhotoViewer, and onActivityResult treats both
				// the same way.
				startActivityForResult(new Intent(getActivity(), HiddenPhotosListActivity.class), 2);
			}

			@Override
			public void onPhotoClick(List<Photo> photos, int position) {
				openPhotoViewer(photos.toArray(new Photo[photos.size()]), position);
			}

			@Override
			public void onAlbumEdit(Album album) {
				showAlbumActions(album.getAlbumName());
			}

			@Override
			public void onAddPhotoClick(Album album) {
				addPhotoToAlbum(album.getAlbumId());
			}

		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_profile_photos, container, false);
		albumsRecyclerView = (RecyclerView) rootView.findViewById(R.id.albums);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
		// The adapter starts with an empty list, and later network callbacks fill it through
		// update.
		albumsAdapter = new AlbumsUsersAdapter(new ArrayList<Photo>(), ownProfile, albums, photos, clickListener);
		final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
		// Items of view type 1 take the span count reported by layoutManager.getSpanCount(), while every
		// other item fills one of the three columns.
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				if (albumsAdapter.getItemViewType(position) == 1) {
					return layoutManager.getSpanCount();
				} else {
					return 1;
				}
			}
		});
		albumsRecyclerView.setLayoutManager(layoutManager);
		albumsRecyclerView.setAdapter(albumsAdapter);
		// Without arguments, userLogin stays null and the equalsIgnoreCase call below throws.
		if (getArguments() != null) {
			userAge = getArguments().getInt("age");
			userName = getArguments().getString("name");
			userLogin = getArguments().getString("login");
		}

		// The comparison ignores case, so "Anna" and "anna" count as the same profile, and only a
		// match allows adding albums.
		ownProfile = userLogin.equalsIgnoreCase(AppPreferences.getInstance().getLogin());

		if (ownProfile) {
			canAddAlbum = true;
		}

		setShowNavigationIcon(false);
		setShowRightInset(!ownProfile);
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK is passed on through getActivity().setResult before the request code is checked,
		// whatever screen produced it.
		if (resultCode == Activity.RESULT_OK) getActivity().setResult(Activity.RESULT_OK);
		// Code 2 comes from the hidden-photos screen and the viewer, and code 1 from
		// addPhotoToAlbum; both reload the same way on success.
		switch (requestCode) {
			case 2:
				if (resultCode == Activity.RESULT_OK) {
					if (ownProfile) {
						loadAlbums(userLogin);
					} else {
						loadProfilePhotos(userLogin);
					}
				}
				break;
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					if (ownProfile) {
						loadAlbums(userLogin);
					} else {
						loadProfilePhotos(userLogin);
					}
				}
				break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.photoalmub_add, menu);
	}

	public void setupActionBar(AppCompatActivity actionBarActivity) {
		actionBarActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
		actionBarActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
		final LayoutInflater inflater = LayoutInflater.from(actionBarActivity);
		final View view = inflater.inflate(R.layout.action_bar_simple, null);
		TextView title = (TextView) view.findViewById(R.id.action_bar_title);
		title.setText(getString(R.string.photos));
		actionBarActivity.getSupportActionBar().setCustomView(view);
		actionBarActivity.getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The progress bar stays visible until one of the success listeners calls hideProgress.
		showProgress();
		if (ownProfile) {
			loadAlbums(userLogin);
		} else {
			loadProfilePhotos(userLogin);
		}

		ensureActionBar();
		setHasOptionsMenu(ownProfile);
	}

	/**
	 * The album is looked up by name, so when no name matches, findAlbumByName returns a new empty
	 * Album and its id is used as is.
	 */
	public void showAlbumActions(final String albumName) {
		final Album album = findAlbumByName(albumName);
		final String albumId = album.getAlbumId();
		String[] actions;
		if (album.isSystem()) {
			actions = getResources().getStringArray(R.array.albums_edit_not_delete_actions);
		} else {
			actions = getResources().getStringArray(R.array.albums_edit_actions);
		}

    // System albums use a different action array, and when that array holds a single entry, index
    // 0 is the only choice and means rename.
    if (actions.length == 1) {
      // Only action rename album  
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.choose_action);
			DialogInterface.OnClickListener listener = (dialog, which) -> {
        if (which == 0) {
          // rename
          showRenameAlbumDialog(albumId, albumName);
        }
      };
      builder.setItems(actions, listener);
      builder.setNeutralButton(R.string.cancel, null);
      builder.show();
      return;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.choose_action);

		// With the full array, index 0 renames and index 1 asks for confirmation before deleting,
		// and any other index does nothing.
		DialogInterface.OnClickListener listener = (dialog, which) -> {
      if (which == 0) {
        // rename
        showRenameAlbumDialog(albumId, albumName);
      }
      else if (which == 1) {
        // delete
        confirmDeleteAlbum(albumId);
      }
    };
    builder.setItems(actions, listener);
    builder.setNeutralButton(R.string.cancel, null);
    builder.show();
	}

	public void addPhotoToAlbum(String albumId) {
		// An empty album id starts nothing and leaves the reload flag unset.
		if (albumId.length() != 0) {
			awaitingNewPhotoResult = true;
			CreateNewPhotoActivity.startWithAlbum(this, albumId, 1);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.photoalbum_add:
				// The item is consumed and true is returned even when canAddAlbum is false, so the
				// tap is silently ignored; other items go to super.b.
				if (canAddAlbum) showNewAlbumDialog();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This fires only after addPhotoToAlbum has set the flag, and it always reloads albums
		// even if onActivityResult with code 1 has also reloaded them.
		if (getActivity() != null && awaitingNewPhotoResult) {
			awaitingNewPhotoResult = false;
			loadAlbums(userLogin);
		}
	}

	private void showNewAlbumDialog() {
		// When a dialog with this tag is already found, nothing new is built, which keeps two add
		// dialogs from stacking.
		EditDialog dialog = (EditDialog) getFragmentManager().findFragmentByTag("new_album_tag");
		if (dialog == null) {
			dialog = EditDialog.newInstance();
			dialog.setTitleResId(R.string.add_abum);
			dialog.setHintResId(R.string.new_abum_name);
			// Unlike rename, the typed name is sent without a duplicate check, and failures are
			// left to the default listener's onError.
			dialog.setListener((text) -> {
				Request request = new Request(228);
				request.put("login", userLogin);
				request.put("name", text);
				MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
					@Override
					public void onRequestFinished(Request request, Bundle resultData) {
						super.onRequestFinished(request, resultData);
						loadAlbums(userLogin);
					}
				});
			});
			dialog.show(getFragmentManager(), "new_album_tag");
		}
	}

	/**
	 * The album is deleted only after the positive button is pressed; on success the albums
	 * reload, and on error the server's "error_message" is shown.
	 */
	private void confirmDeleteAlbum(final String albumId) {
		QuestionDialog dialog = (QuestionDialog) getFragmentManager().findFragmentByTag("delete_album_tag");
		if (dialog == null) {
			dialog = QuestionDialog.newInstance();
			dialog.setMessageId(R.string.delete_album_confirm);
			dialog.setPositiveButton(R.string.ok, v -> {
        Request request = new Request(225);
        request.put("login", userLogin);
        request.put("album_id", albumId);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
          @Override
          public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            loadAlbums(userLogin);
          }

          @Override
          public void onRequestCustomError(Request request, Bundle resultData) {
            super.onRequestCustomError(request, resultData);
            ToastHelper.showError(getActivity(), resultData.getString("error_message"));
          }
        });
			});

			// The cast picks the overload that takes a View.OnClickListener, so cancel just closes
			// the dialog.
			dialog.setNegativeButton(R.string.cancel, (View.OnClickListener) null);
			dialog.show(getFragmentManager(), "delete_album_tag");
		}
	}

	public void showRenameAlbumDialog(final String albumId, final String albumName) {
		EditDialog dialog = (EditDialog) getFragmentManager().findFragmentByTag("rename_album_tag");
		if (dialog == null) {
			dialog = EditDialog.newInstance();
			dialog.setTitleResId(R.string.rename_album);
			dialog.setText2(albumName);
			dialog.setListener((text) -> {
        boolean proceedRename = true;
        // The check is exact and case-sensitive against the loaded names, so saving an album under
        // its current name "Trip" is refused, while "trip" goes through.
        if(albumNames.contains(text)) {
          ToastHelper.showInfoResId(getActivity(), R.string.album_name_already_exist);
          proceedRename = false;
        }
        if(proceedRename) {
          Request request = new Request(224);
          request.put("login", userLogin);
          request.put("album_id", albumId);
          request.put("name", text);
          MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
              super.onRequestFinished(request, resultData);
              loadAlbums(userLogin);
            }

            @Override
            public void onRequestCustomError(Request request, Bundle resultData) {
              super.onRequestCustomError(request, resultData);
              ToastHelper.showError(getActivity(), resultData.getString("error_message"));
            }
          });
        }
			});
			dialog.show(getFragmentManager(), "rename_album_tag");
		}
	}

	/**
	 * Request code 2 brings the result back to onActivityResult, which reloads on RESULT_OK.
	 */
	private void openPhotoViewer(Photo[] photos, int position) {
		PhotoViewerActivity.launchViewerWithPhotos(this, position, ownProfile, userLogin, userName, userAge, photos, hideBigPhoto, 2, true);
	}

	/**
	 * The response goes to GetAlbumRequestListener, which then starts a second photo request with
	 * the same login.
	 */
	private void loadAlbums(String login) {
		Request request = new Request(214);
		request.put("login", login);
		MyLoveRequestManager.getInstance(getActivity()).execute(request, new GetAlbumRequestListener(getActivity()));
	}

	/**
	 * Used directly for other users' profiles, and GetProfilePhotos handles the result.
	 */
	public void loadProfilePhotos(String login) {
		Request request = new Request(213);
		request.put("login", login);
		MyLoveRequestManager.getInstance(getActivity()).execute(request, new GetProfilePhotos(getActivity()));
	}

	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	// regular albums first, then system albums, then the hidden one
	private void sortAlbumsByVisibility() {
		ArrayList<Album> sortedAlbums = new ArrayList<>();
		ArrayList<Album> systemAlbums = new ArrayList<>();
		ArrayList<Album> hiddenAlbum = new ArrayList<>();
		for (Album album : albums) {
			// An album that is system and also has the id "hidden" goes to the system group; for
			// example A(regular), S(system), H(id "hidden"), B(regular) becomes A, B, S, H.
			if (!album.isSystem() && !album.getAlbumId().equalsIgnoreCase("hidden")) {
				sortedAlbums.add(album);
			} else {
				if (album.isSystem()) {
					systemAlbums.add(album);
				} else {
					hiddenAlbum.add(album);
				}
			}
		}
		sortedAlbums.addAll(systemAlbums);
		sortedAlbums.addAll(hiddenAlbum);
		albums = sortedAlbums;
	}

	public void ensureActionBar() {
		if (getActivity() instanceof AppCompatActivity) setupActionBar((AppCompatActivity) getActivity());
	}

	/**
	 * Matches names exactly and stops at the first hit, returning a fresh Album when none
	 * match, so callers never get null.
	 */
	public Album findAlbumByName(String albumName) {
		Album album = new Album();
		for (Album albumItem : albums) {
			if (albumItem.getAlbumName().equals(albumName)) {
				album = albumItem;
				break;
			}
		}
		return album;
	}

	private class GetAlbumRequestListener extends DefaultRequestListener {

		GetAlbumRequestListener(Context context) {
			super(context);
		}

		@Override
		public void onRequestFinished(Request request, Bundle resultData) {
			super.onRequestFinished(request, resultData);
			hideProgress();
			// The old list is cleared and then replaced by the list from the response; albumNames
			// is filled only after sorting, so both lists keep the same order.
			albums.clear();
			albums = resultData.getParcelableArrayList("albums");
			albumNames.clear();
			if (albums != null) {
				sortAlbumsByVisibility();
				for (Album album : albums) {
					albumNames.add(album.getAlbumName());
				}
			}
			Request request1 = new Request(213);
			request1.put("login", userLogin);
			// Any exception while starting the photo request is only logged, which leaves the
			// albums sorted but the adapter not updated.
			try {
				MyLoveRequestManager.getInstance(getActivity()).execute(request1, new GetProfileSelfPhotos(getActivity(), albums));
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}
	}

	private class GetProfileSelfPhotos extends DefaultRequestListener {

		/**
		 * The albums argument is not stored, and onSuccess reads the fragment's albums field
		 * instead.
		 */
		GetProfileSelfPhotos(Context context, ArrayList<Album> albums) {
			super(context);
		}

		@Override
		public void onRequestFinished(Request request, Bundle resultData) {
			super.onRequestFinished(request, resultData);
			ArrayList<Photo> photosList = resultData.getParcelableArrayList("photos");
			photos = photosList.toArray(new Photo[photosList.size()]);
			// Other users' photos pass through PhotosUtils.filterValidPhotos, while the viewer's
			// own photos are shown unfiltered.
			Photo[] sortedPhotos = ownProfile ? photos : PhotosUtils.filterValidPhotos(photos);
			hideProgress();
			// The adapter is updated only while getActivity() is non-null, while the progress bar is hidden
			// either way.
			if(getActivity() != null) {
				albumsAdapter.update(new ArrayList<Photo>(Arrays.asList(sortedPhotos)), ownProfile, albums, photos);
			}
		}
	}

	private class GetProfilePhotos extends DefaultRequestListener {

		GetProfilePhotos(Context context) {
			super(context);
		}

		@Override
		public void onRequestFinished(Request request, Bundle resultData) {
			super.onRequestFinished(request, resultData);

			ArrayList<Photo> photosList = resultData.getParcelableArrayList("photos");
			// Collections.sort is stable, so public photos move ahead of private ones and each
			// group keeps the server's order.
			Collections.sort(photosList, (o1, o2) -> {
        if (o1.isPrivate() && !o2.isPrivate()) return 1;
        if (!o1.isPrivate() && o2.isPrivate()) return -1;
        return 0;
      });
			hideBigPhoto = resultData.getString("hide_big_photo");
			photos = photosList.toArray(new Photo[photosList.size()]);
			Photo[] sortedPhotos = ownProfile ? photos : PhotosUtils.filterValidPhotos(photos);
			// The list starts as a copy of the possibly filtered photos, and any photo that is not
			// moderated or is rejected is then removed; remove drops only the first equal element.
			ArrayList<Photo> hiddenPhotosList = new ArrayList<>(Arrays.asList(sortedPhotos));

			for (Photo photo : sortedPhotos) {
				if (!photo.isModerated() || photo.isRejected()) {
					hiddenPhotosList.remove(photo);
				}
			}
			// Unlike GetProfileSelfPhotos, the progress bar is hidden only when getActivity() is non-null.
			if(getActivity() != null) {
        hideProgress();
				albumsAdapter.update(hiddenPhotosList, ownProfile, albums, photos);
			}
		}

	}
}
