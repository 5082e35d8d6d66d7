/*
 * Shows the coin transaction history as a paged list grouped by day. onCreateView builds the
 * adapter and list and requests page 1, and scrolling near the end requests the next page. Each
 * non-empty response advances the page counter and appends to the accumulated history, which is
 * then resubmitted to the adapter. The loading and endReached flags are shared by the scroll
 * listener and the network callbacks. They keep at most one request in flight and stop paging
 * after an empty page.
 */
package ru.quavinia.android.ui.wallet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.model.cash.CashHistory;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.widget.SectionItemDecorator;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.twentyfouropen.android.R;

public class CoinsHistoryFragment extends NavigationFragment {

  private PaymentHistoryAdapter adapter;
  private RecyclerView recyclerView;
  /**
   * Next page to request. It starts at 1 and advances only after a non-empty page arrives.
   */
  private int page = 1;
  private boolean loading = false;
  private boolean endReached = false;
  /**
   * All items loaded so far. The list is created on the first response.
   */
  private List<CashHistory> history = null;
  private ProgressBar progressBar;
  private LinearLayoutManager layoutManager;
  private SectionItemDecorator<?> sectionDecorator;

  /**
   * Guarded by isAdded because it runs from network callbacks that can arrive after the fragment
   * is detached.
   */
  private void hideProgress() {
    if (isAdded()) {
      progressBar.setVisibility(View.GONE);
    }
  }

  private void setupList() {
    recyclerView.setAdapter(adapter);
    layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);

    sectionDecorator = new SectionItemDecorator<>(getResources().getDimensionPixelSize(R.dimen.base_4dp),
        true, adapter);
    recyclerView.addItemDecoration(sectionDecorator);
    recyclerView.addItemDecoration(
        new PaddingDividerItemDecorator(recyclerView.getContext(), layoutManager.getOrientation()));

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int itemCount = layoutManager.getItemCount();
        int visibleItemCount = layoutManager.getChildCount();

        // Loads when the last visible row is within three of the end. With 20 items, first visible
        // 14 and 4 visible, 18 >= 17 triggers a load. loadNextPage ignores repeats while a request
        // is running.
        if (((firstVisiblePosition + visibleItemCount) >= (itemCount - 3))
            && (visibleItemCount >= 0)) {
          loadNextPage();
        }
      }
    });
  }

  private void loadNextPage() {
    // Returns at once while a request is pending or after an empty page, so a burst of scroll
    // events causes a single request.
    if (!loading && !endReached) {
      loading = true;

      Map<String, Object> params = new HashMap<>();
      params.put("page", page);
      String url = RequestUtil.buildRequest("pay/cash", "history", params);

      showProgress();

      Application.getCashModelApi().loadHistory(url).enqueue(new Callback<List<CashHistory>>() {
        @Override
        public void onResponse(Call<List<CashHistory>> call, Response<List<CashHistory>> response) {
          hideProgress();
          // A failed response, or one with no body, changes neither page nor endReached, so a
          // later scroll retries the same page.
          if (response.body() != null && response.isSuccessful()) {
            List<CashHistory> evaluations = response.body();
            if (!evaluations.isEmpty()) {
              page++;
              endReached = false;
              appendHistory(evaluations);
            } else {
              // An empty page marks the end, but the list is still submitted, so the adapter gets
              // a list even when there is no history.
              endReached = true;
              appendHistory(new ArrayList<>());
            }
          }
          // Cleared only after page and endReached are updated, so the next request uses the
          // advanced page number.
          loading = false;
        }

        @Override
        public void onFailure(Call<List<CashHistory>> call, Throwable throwable) {
          loading = false;
          hideProgress();
          Crashlytics.log(Log.ERROR, "CoinHistory", "load payment list Retrofit error" + throwable.getLocalizedMessage());
        }
      });
    }
  }

  protected void showProgress() {
    if (isAdded()) {
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  public static CoinsHistoryFragment newInstance() {
    return new CoinsHistoryFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_coins_history, container, false);
    recyclerView = v.findViewById(R.id.payment_history_list);
    progressBar = v.findViewById(R.id.progress);
    setupToolbar(v);
    // Paging restarts from page 1 each time the view is built.
    page = 1;
    adapter = new PaymentHistoryAdapter();
    adapter.setupHeaders();
    setupList();
    loadNextPage();
    return v;
  }

  private void setupToolbar(View v) {
    Toolbar toolbar = v.findViewById(R.id.toolbar);
    TextView textView = toolbar.findViewById(R.id.toolbar_title);
    textView.setText(R.string.buy_coins_history);

    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    ViewCompat.setPaddingRelative(textView, 0, 0, v.getResources().getDimensionPixelSize(R.dimen.base_72dp), 0);

    AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
    appCompatActivity.setSupportActionBar(toolbar);
    appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    appCompatActivity.getSupportActionBar().setDisplayShowTitleEnabled(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar home arrow closes the whole host activity.
      case android.R.id.home:
        getActivity().finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Required for onOptionsItemSelected to receive the home click.
    setHasOptionsMenu(true);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Lets the section decorator rebuild its header for the new configuration.
    sectionDecorator.resetHeader();
  }

  private void appendHistory(List<CashHistory> list) {
    if (history == null) history = new ArrayList<>();
    history.addAll(list);
    // Submits a fresh copy each time, so the adapter never holds the list that this fragment keeps
    // appending to.
    adapter.submitList(Lists.newArrayList(history));
  }
}
