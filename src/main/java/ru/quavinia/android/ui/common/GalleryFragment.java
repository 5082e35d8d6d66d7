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

/**
 * Horizontal gallery strip. Subclasses must call initViews before gallery data arrives, because
 * the observer writes into the adapter it creates.
 */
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
      // Tapping a photo with the user's own login, compared case-insensitively, offers removal.
      // Any other login opens that profile.
      if (login.equalsIgnoreCase(AppPreferences.getInstance().getLogin())) {
        // The "delete_photo" tag stops repeated taps from stacking a second confirmation dialog.
        if (y().b("delete_photo") == null) {
          QuestionDialog dialog = QuestionDialog.newInstance();
          dialog.setMessageId(R.string.remove_photo_from_gallery);
          dialog.setNegativeButton(R.string.cancel, (View.OnClickListener) null);
          dialog.setPositiveButton(R.string.ok, v -> removeFromGallery(galleryId));
          dialog.a(y(), "delete_photo");
        }
      } else {
        AppViewsHelper.performAction(() -> NavigationUtils.openProfileFromSource(n(), login, NavigationSource.gallery));
      }
    });
    recyclerView.setAdapter(adapter);
    layoutManager = new LinearLayoutManager(n(), LinearLayoutManager.HORIZONTAL, false);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.a(new SpacesItemDecoration(F().getDimensionPixelSize(R.dimen.gallery_indent), 0, 1, false, true));
    StartSnapHelper startSnapHelper = new StartSnapHelper();
    startSnapHelper.attachToRecyclerView(recyclerView);
    inGalleryView = view.findViewById(R.id.set_in_gallery_view);
    inGalleryView.setOnClickListener(v -> {
      PayGalleryActivity.start(GalleryFragment.this);
    });
  }

  @Override
  public void b(Bundle savedInstanceState) {
    super.b(savedInstanceState);
    viewModelFactory = Injection.createGalleryViewModelFactory();
    viewModel = ViewModelProviders
            .a(this, viewModelFactory)
            .a(GalleryViewModel.class);
    viewModel.getGalleries().a(this, items -> {
      if (items == null) {
        return;
      }

      // Each emission is appended to the adapter list, not swapped in for it.
      adapter.addItems(items.data);
      if (items.status == Resource.Status.SUCCESS) {
        if (layoutManager.I() > 0) {
          // Posted so the scroll runs after the new items have been laid out.
          recyclerView.post(() -> recyclerView.i(0));
        }
      }
    });
  }

  @Override
  public void ga() {
    super.ga();
    viewModel.refresh();
  }

  @Override
  public void aa() {
    super.aa();
    // Guarded because initViews may never have run. Dropping the adapter and listener releases the
    // references held by the views.
    if (recyclerView != null) {
      recyclerView.setAdapter(null);
      inGalleryView.setOnClickListener(null);
    }
  }

  private void removeFromGallery(String galleryId) {
    Request request = new Request(287);
    request.a("gallery_id", galleryId);
    MyLoveRequestManager.getInstance(n()).a(request, new DefaultRequestListener(n()) {
      @Override
      public void onRequestFailed() {
        super.onRequestFailed();
      }

      @Override
      public void showErrors(Request pRequest, Bundle bundle) {
        super.showErrors(pRequest, bundle);
        // The toast is skipped when n() returns null, since the request can finish after the
        // screen is gone.
        if (GalleryFragment.this.n() != null) {
          ToastHelper.showInfo(GalleryFragment.this.n(),
                  GalleryFragment.this.F().getString(R.string.photo_was_removed_from_gallery));
        }
      }
    });
  }
}
