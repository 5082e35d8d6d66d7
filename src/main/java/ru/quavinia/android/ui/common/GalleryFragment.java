/*
 * Horizontal gallery strip that snaps to its items, inside a navigation fragment. initViews builds
 * the list, the view model supplies gallery data, and onStart asks for a refresh every time the
 * fragment starts. Tapping a photo posted by the logged-in user asks whether to remove it, then
 * sends a removal request. Tapping anyone else's photo opens that user's profile. Subclasses must
 * call initViews with their view before data arrives, because the observer uses adapter,
 * layoutManager and recyclerView.
 */
package ru.quavinia.android.ui.common;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.Injection;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.gallery.GalleryViewModel;
import ru.quavinia.android.ui.gallery.GalleryViewModelFactory;
import ru.quavinia.android.ui.gallery.PayGalleryActivity;
import ru.quavinia.android.ui.search.GalleryAdapter;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppViewsHelper;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.vo.Resource;
import ru.twentyfouropen.android.R;

public abstract class GalleryFragment extends NavigationFragment {

  private GalleryAdapter adapter;
  private GalleryViewModel viewModel;
  private GalleryViewModelFactory viewModelFactory;
  private RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  private View inGalleryView;

  protected void initViews(View view) {
    recyclerView = view.findViewById(R.id.gallery);
    recyclerView.setTag("gallery");
    adapter = new GalleryAdapter(GlideApp.with(GalleryFragment.this), (login, galleryId) -> {
      // Logins are compared with the one in AppPreferences, ignoring case.
      if (login.equalsIgnoreCase(AppPreferences.getInstance().getLogin())) {
        // The tag check stops a second tap from opening another delete dialog over the first.
        if (getFragmentManager().findFragmentByTag("delete_photo") == null) {
          QuestionDialog dialog = QuestionDialog.newInstance();
          dialog.setMessageId(R.string.remove_photo_from_gallery);
          dialog.setNegativeButton(R.string.cancel, (View.OnClickListener) null);
          dialog.setPositiveButton(R.string.ok, v -> removeFromGallery(galleryId));
          dialog.show(getFragmentManager(), "delete_photo");
        }
      } else {
        AppViewsHelper.performAction(() -> NavigationUtils.openProfileFromSource(getActivity(), login, NavigationSource.gallery));
      }
    });
    recyclerView.setAdapter(adapter);
    layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.gallery_indent), 0, 1, false, true));
    StartSnapHelper startSnapHelper = new StartSnapHelper();
    startSnapHelper.attachToRecyclerView(recyclerView);
    inGalleryView = view.findViewById(R.id.set_in_gallery_view);
    // This view opens PayGalleryActivity from this fragment.
    inGalleryView.setOnClickListener(v -> {
      PayGalleryActivity.start(GalleryFragment.this);
    });
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    viewModelFactory = Injection.createGalleryViewModelFactory();
    viewModel = ViewModelProviders
            .of(this, viewModelFactory)
            .get(GalleryViewModel.class);
    // Each emission is appended with addItems rather than replacing what the adapter already
    // shows. A null emission is ignored.
    viewModel.getGalleries().observe(getViewLifecycleOwner(), items -> {
      if (items == null) {
        return;
      }

      adapter.addItems(items.data);
      if (items.status == Resource.Status.SUCCESS) {
        // Scrolls back to the start only on SUCCESS, and only when the first visible item is not
        // already the first one. post runs the scroll on a later pass of the main thread, after
        // this callback returns.
        if (layoutManager.findFirstVisibleItemPosition() > 0) {
          recyclerView.post(() -> recyclerView.smoothScrollToPosition(0));
        }
      }
    });
  }

  @Override
  public void onStart() {
    super.onStart();
    // viewModel is set in onActivityCreated, which runs before onStart.
    viewModel.refresh();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // recyclerView is null when initViews never ran. inGalleryView is set in the same call, so
    // when recyclerView exists it exists too.
    if (recyclerView != null) {
      recyclerView.setAdapter(null);
      inGalleryView.setOnClickListener(null);
    }
  }

  private void removeFromGallery(String galleryId) {
    // Request type 287 carries gallery_id through MyLoveRequestManager, and DefaultRequestListener
    // handles the general outcome.
    Request request = new Request(287);
    request.put("gallery_id", galleryId);
    MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
      @Override
      public void onRequestFailed() {
        super.onRequestFailed();
      }

      @Override
      public void onRequestFinished(Request pRequest, Bundle bundle) {
        super.onRequestFinished(pRequest, bundle);
        // The toast is skipped when getActivity() returns null, since the request can finish after the
        // screen is gone.
        if (GalleryFragment.this.getActivity() != null) {
          ToastHelper.showInfo(GalleryFragment.this.getActivity(),
                  GalleryFragment.this.getResources().getString(R.string.photo_was_removed_from_gallery));
        }
      }
    });
  }
}
