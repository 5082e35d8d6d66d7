/*
 * Edits the user's profile settings. It fetches a ProfileSettings object with request type 243,
 * then fills a name field, a sex spinner, a birthday picker, a checkbox and cascading country,
 * region and city spinners, and sends the edited object back with request type 245. The location
 * ids sit in the settings object under setWeight/getWeight for the country, setMaxAge/getMaxAge
 * for the region and setMinAge/getMinAge for the city; loading, location lookup and saving all go
 * through these accessors. Each spinner shows a names list that lines up by index with a parallel
 * ids list, and LoadGeoInfoRequestListener refills those lists and reselects the stored ids. The
 * requestInFlight flag is raised by loading and saving and blocks a second save until a listener
 * clears it.
 */
package ru.quavinia.android.ui.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.quavinia.android.Injection;
import ru.quavinia.android.activities.DeleteAccountActivity;
import ru.quavinia.android.activities.base.CometActivity;
import ru.quavinia.android.api.ErrorApi;
import ru.quavinia.android.fragments.ProgressFragment;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.object.setting.ProfileSettings;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.repository.UtilRepository;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.PermissionUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.vo.Location;
import ru.twentyfouropen.android.R;

public class ProfileSettingsFragment extends ProgressFragment implements CometActivity.OnBackPressedListener {


    /**
     * Built once, at class initialisation, with the default locale of that moment, so
     * updateBirthdayText prints the month as a full word in that locale; the picker's month index
     * 2 is shown as March in English.
     */
    static final private SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy");
    /**
     * Request code passed to PermissionUtils and checked again in onRequestPermissionsResult; any
     * other code is handed to the superclass.
     */
    static final private int FINE_LOCATION_PERMISSION_REQUEST_CODE = 1;

    /**
     * Null until the type-243 response arrives; saveSettings returns early while it is null, and
     * populateFields and the restore methods read it.
     */
    private ProfileSettings settings;

    private EditText nameField;
    private TextView errorMessageView;
    private Spinner sexSpinner;
    /**
     * Parallel to the sex_values array shown in sexSpinner, so a spinner position indexes straight
     * into this list of codes.
     */
    private List<String> sexCodes;

    private TextView birthdayDescriptionView;
    private DatePicker birthdayPicker;

    private LinearLayout regionsPanel;
    private TextView regionDescriptionView;
    private Spinner countrySpinner;
    private Spinner regionSpinner;
    private Spinner citySpinner;

    /**
     * Cleared and refilled in place rather than replaced, so the adapter that bindViews attached
     * to countrySpinner keeps pointing at the same list objects.
     */
    private List<String> countryIds = new ArrayList<>();
    private List<String> countryNames = new ArrayList<>();

    /**
     * Replaced with new lists by resetCities; the spinner shows the new lists only after
     * setupSpinner is called again, which restoreCitySelection does.
     */
    private List<String> cityIds;
    private List<String> cityNames;

    private List<String> regionIds;
    private List<String> regionNames;

    private CompoundButton hideUnconventionalDatingCheck;

    private View changeEmailView;
    private View changePasswordView;
    private View deleteProfileView;
    private View identifyLocationView;

    /**
     * Set by loadSettings and saveSettings. It is cleared by the save listener on failure, custom
     * error or success, and by every geo-info response; ProfileSettingsRequestListener does not
     * clear it.
     */
    boolean requestInFlight = false;

    /**
     * Holds the location subscription so that onPause can dispose it.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private FusedLocationProviderClient locationClient;
    private UtilRepository utilRepository;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_profile, container, false);

        changeEmailView = view.findViewById(R.id.change_email);
        changePasswordView = view.findViewById(R.id.change_password);
        deleteProfileView = view.findViewById(R.id.delete_profile);
        identifyLocationView = view.findViewById(R.id.identify_location);
        // Read before bindViews, which fills the sex spinner from the matching sex_values array.
        sexCodes = Arrays.asList(getResources().getStringArray(R.array.sex_codes));
        setupToolbar();
        bindViews(view);
        loadSettings();
        setHasOptionsMenu(true);

        // Hides the apply_menu items, so a save normally starts from the custom accept button that
        // setupToolbar puts in the action bar.
        setMenuVisibility(false);
        setRetainInstance(false);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a result for FINE_LOCATION_PERMISSION_REQUEST_CODE is handled here; location is
        // looked up only when every entry in grantResults is granted, otherwise an info toast asks
        // for the permission.
        if (requestCode != FINE_LOCATION_PERMISSION_REQUEST_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (PermissionUtils.allGranted(grantResults)) {
            determineLocation();
        } else {
            ToastHelper.showInfoResId(getContext(), R.string.need_permission_location);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.apply_menu, menu);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        changeEmailView.setOnClickListener(v -> EmailSettingsActivity.start(getContext()));
        changePasswordView.setOnClickListener(v -> PasswordSettingsActivity.start(getContext()));
        deleteProfileView.setOnClickListener(v -> DeleteAccountActivity.Companion.start(getContext()));
        identifyLocationView.setOnClickListener(v -> {
            // When PermissionUtils.requestPermissions returns true, determineLocation runs at
            // once; the permission-result callback above also starts it for the same request code.
            if (PermissionUtils.requestPermissions(this, FINE_LOCATION_PERMISSION_REQUEST_CODE, 
                                                   "android.permission.ACCESS_COARSE_LOCATION")) {
                determineLocation();
            }
        });
    }

    private void loadSettings() {
        // The flag stays raised through ProfileSettingsRequestListener and populateFields, and is
        // cleared only when the geo-info responses started by populateFields arrive.
        requestInFlight = true;
        showLoading();
        // Type 243 is sent as a one-element batch; its response is handled by
        // ProfileSettingsRequestListener, which stores the settings and calls populateFields.
        MyLoveRequestManager.getInstance(getActivity()).executeMulti(new Request[]{new Request(243)},
                                                           new ProfileSettingsRequestListener(getActivity()));
    }

    /**
     * Builds three requests, each tagged with the device language: type 56, type 57 carrying the
     * stored country id, and type 58 carrying the stored region id. All three go out as one list,
     * and every response is handled by LoadGeoInfoRequestListener.
     */
    private void loadGeoInfo() {
        List<Request> requests = new ArrayList<>();
        String language = Locale.getDefault().getLanguage();
        Request request = new Request(56);
        request.put("lang", language);
        requests.add(request);

        // The country id comes from getWeight as a decimal string; a stored 12 is sent as "12".
        request = countryRequest(Integer.toString(settings.getWeight()));
        requests.add(request);

        request = regionRequest(Integer.toString(settings.getMaxAge()));
        requests.add(request);

        MyLoveRequestManager.getInstance(getActivity()).executeList(requests, new LoadGeoInfoRequestListener(getActivity()));
    }

    @SuppressLint("MissingPermission")
    private void determineLocation() {
        // The lookup runs on the io scheduler and its result is handled on the main thread,
        // because the handler touches views and shows toasts.
        disposables.add(utilRepository.requestCurrentLocation()
                             .subscribeOn(Schedulers.io())
                             .observeOn(AndroidSchedulers.mainThread())
                             .subscribe(response -> {
                                 Location location = response.getResult();
                                 ErrorApi<Object> error = response.getError();

                                 // isAdded() is checked so the fragment's state and views are not
                                 // touched after it has been detached while the location lookup
                                 // was running.
                                 if (location != null && isAdded()) {
                                     // Stores the found ids through the same three setters that
                                     // saveSettings uses, so loadGeoInfo and the restore methods
                                     // pick them up as the stored selection.
                                     settings.setMinAge(location.getCityId());
                                     settings.setMaxAge(location.getRegionId());
                                     settings.setWeight(location.getCountryId());
                                     // Refetches the country, region and city lists for the new
                                     // ids; LoadGeoInfoRequestListener then selects them in the
                                     // spinners.
                                     loadGeoInfo();
                                     Toast.makeText(getContext(), getString(R.string.format_your_location, location.toString()),
                                                    Toast.LENGTH_LONG).show();
                                 } else if (error != null) {
                                     Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                                 }
                             }, throwable -> {
                                 Toast.makeText(getContext(), R.string.error_determine_location, Toast.LENGTH_LONG).show();
                                 LogUtils.logException(throwable);
                             }));
    }

    /**
     * Replaces the city lists without rebinding the spinner; the caller refills the lists and then
     * rebinds through restoreCitySelection.
     */
    private void clearCities() {
        resetCities(false);
    }

    private void clearRegions() {
        resetRegions(false);
    }

    /**
     * Validates all three spinner selections before writing any location id, so a missing city,
     * region or country shows an error toast and sends nothing.
     */
    private void saveSettings() {
        if (settings == null) {
            return;
        }

        // Hides the server error left by a previous onRequestCustomError before a new attempt.
        if (errorMessageView.getVisibility() == View.VISIBLE) {
            errorMessageView.setVisibility(View.GONE);
        }

        settings.setName(nameField.getText().toString());

        String cityId;
        String regionId;
        String countryId;

        // getSelectedItemPosition is -1 when the spinner has no selected item, for example when
        // its list is empty.
        int citySelectedPosition = citySpinner.getSelectedItemPosition();

        if (citySelectedPosition >= 0) {
            cityId = cityIds.get(citySelectedPosition);
        } else {
            ToastHelper.showErrorResId(getActivity(), R.string.error_no_city);
            return;
        }

        int regionSelectedPosition = regionSpinner.getSelectedItemPosition();
        if (regionSelectedPosition >= 0) {
            regionId = regionIds.get(regionSelectedPosition);
        } else {
            ToastHelper.showErrorResId(getActivity(), R.string.error_no_region);
            return;
        }

        int countrySelectedPosition = countrySpinner.getSelectedItemPosition();
        if (countrySelectedPosition >= 0) {
            countryId = countryIds.get(countrySelectedPosition);
        } else {
            ToastHelper.showErrorResId(getActivity(), R.string.error_no_country);
            return;
        }

        // Ids are stored as integers parsed from the selected id strings; the city goes through
        // setMinAge, the region through setMaxAge and the country through setWeight.
        settings.setMinAge(Integer.parseInt(cityId));
        settings.setMaxAge(Integer.parseInt(regionId));
        settings.setWeight(Integer.parseInt(countryId));

        // The sex code is taken at the same index as the selected spinner entry and stored through
        // setAvatarUrl.
        settings.setAvatarUrl(sexCodes.get(sexSpinner.getSelectedItemPosition()));

        // Starts from the current instant and overwrites only year, month and day, so the time of
        // day is kept; the month is zero-based in both DatePicker and Calendar.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, birthdayPicker.getYear());
        calendar.set(Calendar.MONTH, birthdayPicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, birthdayPicker.getDayOfMonth());

        // The birthday is formatted with ProfileSettings.legacyDateFormat and stored through
        // setCity.
        settings.setCity(ProfileSettings.legacyDateFormat.format(calendar.getTimeInMillis()));
        settings.setShowAge(hideUnconventionalDatingCheck.isChecked());

        // The checkbox value is also copied into local preferences as hideSex before the request
        // is sent.
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setHideSex(settings.getShowAge());

        // Type 245 carries the whole settings object; SaveSettingsRequestListener handles the
        // outcome.
        Request request = new Request(245);
        request.put("settings", settings);

        this.showLoading();
        requestInFlight = true;

        MyLoveRequestManager.getInstance(getActivity()).execute(request, new SaveSettingsRequestListener(getActivity()));
    }

    private void populateFields() {
        nameField.setText(settings.getName());
        nameField.setSelection(settings.getName().length()); // Вернуть позицию курсора и поставить в конец
        // If the stored code is not among sexCodes, the spinner keeps its default selection.
        int sexIndex = sexCodes.indexOf(settings.getAvatarUrl());
        if (-1 != sexIndex) {
            sexSpinner.setSelection(sexIndex);
        }


        // The current year is captured once, so the date-change listener clamps against the year
        // in which the picker was initialised.
        Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        // The birthday is read from getLastSeen as epoch milliseconds.
        calendar.setTime(new Date(settings.getLastSeen()));
        birthdayPicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Allowed birth years run from 85 years back to 16 years back. If the current year
                // is Y, picking Y-10 resets the year to Y-16, and picking Y-90 resets it to Y-85;
                // month and day are kept.
                final int maximumYear = currentYear - 16;
                final int minimumYear = currentYear - 85;
                if ((year > currentYear) || (year > maximumYear)) {
                    // updateDate fires this listener again with the clamped year, which then falls
                    // into the else branch and refreshes the text.
                    birthdayPicker.updateDate(maximumYear, monthOfYear, dayOfMonth);
                } else if (year < minimumYear) {
                    birthdayPicker.updateDate(minimumYear, monthOfYear, dayOfMonth);
                } else {
                    updateBirthdayText();
                }
            }
        });
        // Refreshes the text once for the initial date, because init does not call the listener.
        updateBirthdayText();

        hideUnconventionalDatingCheck.setChecked(settings.getShowAge());

        // The geo lists are fetched only after settings exist, since the requests carry the stored
        // country and region ids.
        loadGeoInfo();
    }


    /**
     * Builds a type-58 request for the given region id with the device language; its response
     * fills the city lists.
     */
    private Request regionRequest(String region) {
        String language = Locale.getDefault().getLanguage();
        Request request = new Request(58);
        request.put("lang", language);
        request.put("region", region);
        return request;
    }

    /**
     * Builds a type-57 request for the given country id with the device language; its response
     * fills the region lists and, if it carries city keys, the city lists too.
     */
    private Request countryRequest(String country) {
        String language = Locale.getDefault().getLanguage();
        Request request = new Request(57);
        request.put("lang", language);
        request.put("country", country);
        return request;
    }

    private void bindViews(View parentView) {
        errorMessageView = (TextView) parentView.findViewById(R.id.settings_error_message_view);
        nameField = (EditText) parentView.findViewById(R.id.settings_name);
        sexSpinner = (Spinner) parentView.findViewById(R.id.settings_sex);
        birthdayDescriptionView = (TextView) parentView.findViewById(R.id.birthday_descripton);
        regionDescriptionView = (TextView) parentView.findViewById(R.id.region_description);
        regionsPanel = (LinearLayout) parentView.findViewById(R.id.regions_selection_panel);
        birthdayPicker = (DatePicker) parentView.findViewById(R.id.birthday);

        birthdayDescriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBirthdayText();

                // Toggles the picker between shown and gone; the text is refreshed first so it
                // matches the picker.
                birthdayPicker.setVisibility(birthdayPicker.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        regionDescriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regionsPanel.setVisibility(regionsPanel.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        // Copied into a new ArrayList so the adapter gets its own list rather than the fixed-size
        // one from Arrays.asList.
        List<String> items = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sex_values)));
        setupSpinner(sexSpinner, items);

        countrySpinner = (Spinner) parentView.findViewById(R.id.settings_country);
        // Bound to the field list that LoadGeoInfoRequestListener later fills in place.
        setupSpinner(countrySpinner, countryNames);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // ArrayAdapter item ids equal positions, so previousId becomes 0 or more after the
            // first callback and every later selection is handled.
            long previousId = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback comes from the initial adapter setup and is skipped
                if (previousId >= 0) {

                    String countryId = countryIds.get(countrySpinner.getSelectedItemPosition());

                    updateLocationText();

                    // A country whose id is a single space empties the region and city spinners
                    // instead of sending a request.
                    if (countryId.equalsIgnoreCase(" ")) {
                        resetCities(true);
                        resetRegions(true);
                    } else {
                        // Fetches the regions of the chosen country; the stored region and city
                        // ids are reselected when the lists arrive.
                        Request request = countryRequest(countryId);
                        MyLoveRequestManager.getInstance(getActivity()).execute(request,
                                                                      new LoadGeoInfoRequestListener(getActivity()));
                    }
                }

                previousId = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        regionSpinner = (Spinner) parentView.findViewById(R.id.settings_region);
        resetRegions(true);
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            long previousId = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (previousId >= 0) {
                    // Cities are emptied at once, so the old region's cities are never shown under
                    // the new region.
                    resetCities(true);
                    String regionId = regionIds.get(regionSpinner.getSelectedItemPosition());

                    updateLocationText();

                    // A region id that is a single space leaves the city list empty and sends no
                    // request.
                    if (regionId.equalsIgnoreCase(" ")) {
                        return;
                    }
                    Request request = regionRequest(regionId);
                    MyLoveRequestManager.getInstance(getActivity()).execute(request,
                                                                  new LoadGeoInfoRequestListener(getActivity()));
                }

                previousId = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        citySpinner = (Spinner) parentView.findViewById(R.id.settings_city);
        resetCities(true);
        // Only refreshes the summary text; choosing a city sends no request.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            long previousId = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String cityName = cityNames.get(citySpinner.getSelectedItemPosition());
                updateLocationText();
                previousId = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        hideUnconventionalDatingCheck = (CompoundButton) parentView.findViewById(R.id.hide_unconventional_dating);
    }

    /**
     * Creates fresh, empty id and name lists; with shouldUpdate true the spinner is rebound to the
     * empty names list at once.
     */
    private void resetCities(boolean shouldUpdate) {
        cityIds = new ArrayList<>();
        cityNames = new ArrayList<>();
        if (shouldUpdate) {
            setupSpinner(citySpinner, cityNames);
        }
    }

    /**
     * Works like resetCities for the region lists and regionSpinner.
     */
    private void resetRegions(boolean shouldUpdate) {
        regionIds = new ArrayList<>();
        regionNames = new ArrayList<>();
        if (shouldUpdate) {
            setupSpinner(regionSpinner, regionNames);
        }
    }

    /**
     * Only runs when the host is an AppCompatActivity, because the action bar setup below needs
     * getSupportActionBar.
     */
    public void setupToolbar() {
        if (getActivity() instanceof AppCompatActivity) {
            setupToolbar((AppCompatActivity)getActivity());
        }
    }

    /**
     * Builds the date from the picker the same way saveSettings does, but formats it with the
     * locale-dependent dateFormat for display.
     */
    void updateBirthdayText() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, birthdayPicker.getYear());
        calendar.set(Calendar.MONTH, birthdayPicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, birthdayPicker.getDayOfMonth());

        birthdayDescriptionView.setText(dateFormat.format(calendar.getTime()));
    }

    /**
     * Shows the most specific chosen place: the city if it is known, otherwise the region,
     * otherwise the country, otherwise the empty_value text.
     */
    void updateLocationText() {

        String unknown = getString(R.string.empty_value);
        String country;
        String region;
        String city;

        country = getString(R.string.empty_value);
        region = getString(R.string.empty_value);
        city = getString(R.string.empty_value);

        // A spinner with no selection keeps the empty_value text for its level.
        if (countrySpinner.getSelectedItemPosition() != -1) {
            country = countryNames.get(countrySpinner.getSelectedItemPosition());
        }

        if (regionSpinner.getSelectedItemPosition() != -1) {
            region = regionNames.get(regionSpinner.getSelectedItemPosition());
        }

        if (citySpinner.getSelectedItemPosition() != -1) {
            city = cityNames.get(citySpinner.getSelectedItemPosition());
        }

        // A name counts as unknown when it equals the empty_value string, ignoring case. With no
        // city selected and region "North", the region name is shown.
        if (city.equalsIgnoreCase(unknown)) {
            if (region.equalsIgnoreCase(unknown)) {
                if (country.equalsIgnoreCase(unknown)) {
                    regionDescriptionView.setText(unknown);
                } else {
                    regionDescriptionView.setText(country);
                }
            } else {
                regionDescriptionView.setText(region);
            }
        } else {
            regionDescriptionView.setText(city);
        }

    }

    /**
     * Each call creates a new adapter over the given list. Binding a list object that has been
     * replaced makes the spinner show the new contents, which is why the restore methods call this
     * first.
     */
    public void setupSpinner(Spinner spinnerView, List<String> values) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text_right_item, values);
        adapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        spinnerView.setAdapter(adapter);
    }

    /**
     * Replaces the action bar title with a custom view that shows a profile title and an accept
     * image.
     */
    public void setupToolbar(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        View actionBarAddView = LayoutInflater.from(activity).inflate(R.layout.action_bar_with_images, null);
        ((TextView)actionBarAddView.findViewById(R.id.action_bar_title)).setText(getString(R.string.profile));
        ImageView actionButton = (ImageView)actionBarAddView.findViewById(R.id.second_image);
        actionButton.setImageResource(R.drawable.ic_action_accept);
        // Uses the same requestInFlight guard as the apply menu item, so the button does nothing
        // while a load or save is running.
        actionButton.setOnClickListener(v -> {
            if (!requestInFlight) {
                saveSettings();
            }
        });

        activity.getSupportActionBar().setCustomView(actionBarAddView);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs in the superclass's onActivityCreated(Bundle) hook, before the view exists, so determineLocation
        // can use utilRepository.
        locationClient = LocationServices.getFusedLocationProviderClient(getContext());
        utilRepository = Injection.getUtilRepository(getContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the apply item from apply_menu; it reports the item as handled even when a
        // request is in flight and nothing is saved.
        if (item.getItemId() == R.id.apply) {
            if (!requestInFlight) {
                saveSettings();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // clear disposes the location subscription, so a lookup still pending when the fragment
        // pauses never calls back; the container can still be reused by a later determineLocation.
        disposables.clear();
    }

    /**
     * Handles the type-245 save and releases the loading state and requestInFlight on every
     * outcome.
     */
    class SaveSettingsRequestListener extends DefaultRequestListener {

        public SaveSettingsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFailed() {
            super.onRequestFailed();

            hideLoading();
            requestInFlight = false;
        }

        @Override
        public void onRequestCustomError(Request request, Bundle resultData) {
            super.onRequestCustomError(request, resultData);
            hideLoading();
            requestInFlight = false;

            errorMessageView.setText(resultData.getString("error_message"));
            errorMessageView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            hideLoading();
            requestInFlight = false;
            // The local fields are reset before super.onRequestFinished runs. The name and flag are
            // then copied into preferences, and the activity closes with RESULT_OK.
            super.onRequestFinished(request, resultData);
            AppPreferences prefs = AppPreferences.getInstance();
            prefs.setName(settings.getName());

            prefs.setInSearch(settings.getLegacyFlag());

            ToastHelper.showMessageResId(getActivity(), R.string.settings_was_changed);

            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }

    /**
     * Handles only type 243: it stores the parcelled settings and fills the form, which in turn
     * starts the geo-info load.
     */
    class ProfileSettingsRequestListener extends DefaultRequestListener {

        public ProfileSettingsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            switch (request.getRequestType()) {
                case 243:
                    settings = resultData.getParcelable("settings");
                    populateFields();
                    break;
            }
        }
    }

    /**
     * Handles types 56, 57 and 58. Each response hides the loading view and clears
     * requestInFlight, even when the fragment is no longer added.
     */
    class LoadGeoInfoRequestListener extends DefaultRequestListener {

        public LoadGeoInfoRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            hideLoading();
            requestInFlight = false;

            // Past this point the spinners, lists and getString are used, and these need the
            // fragment to be attached.
            if(!isAdded())
                return;

            // Cases fall through: a country response also refreshes regions and cities
            switch (request.getRequestType()) {
                case 56:
                    // Each block runs only when both its id and name keys are present, so a
                    // response without region keys leaves the region spinner as it was and moves
                    // on to the city keys.
                    if (resultData.containsKey("country_ids_additional")
                            && resultData.containsKey("country_names_additional")) {
                        countryIds.clear();
                        countryNames.clear();
                        countryIds.addAll(resultData.getStringArrayList("country_ids_additional"));
                        countryNames.addAll(resultData.getStringArrayList("country_names_additional"));
                        restoreCountrySelection();
                    }
                case 57:
                    if (resultData.containsKey("region_ids_additional")
                            && resultData.containsKey("region_names_additional")) {
                        clearRegions();
                        regionIds.addAll(resultData.getStringArrayList("region_ids_additional"));
                        regionNames.addAll(resultData.getStringArrayList("region_names_additional"));
                        restoreRegionSelection();
                    }
                case 58:
                    if (resultData.containsKey("city_ids_additional")
                            && resultData.containsKey("city_names_additional")) {
                        clearCities();
                        cityIds.addAll(resultData.getStringArrayList("city_ids_additional"));
                        cityNames.addAll(resultData.getStringArrayList("city_names_additional"));
                        restoreCitySelection();
                    }
                    break;
            }

            // Runs after every handled response, so the summary follows the newly restored
            // selections.
            updateLocationText();

        }
    }

    /**
     * Rebinds the spinner to the current city lists and selects the stored city id as a decimal
     * string; a stored 7 selects the entry whose id is "7", and an id not in the list leaves the
     * default selection.
     */
    public void restoreCitySelection() {
        if (citySpinner == null || getActivity() == null) {
            return;
        }

        setupSpinner(citySpinner, cityNames);

        // getMinAge is an int, so its decimal form is never empty and the check below always
        // passes.
        String cityId = Integer.toString(settings.getMinAge());

        if (!TextUtils.isEmpty(cityId)) {
            int index = cityIds.indexOf(cityId);
            if (-1 != index) {
                citySpinner.setSelection(index);
            }
        }
    }

    /**
     * Same as restoreCitySelection, for countries and the id from getWeight.
     */
    public void restoreCountrySelection() {
        if (countrySpinner == null || getActivity() == null) {
            return;
        }

        setupSpinner(countrySpinner, countryNames);

        String countryId = Integer.toString(settings.getWeight());

        if (countryId != null && !countryId.equalsIgnoreCase("")) {
            int index = countryIds.indexOf(countryId);
            if (-1 != index) {
                countrySpinner.setSelection(index);
            }
        }
    }

    /**
     * Same as restoreCitySelection, for regions and the id from getMaxAge.
     */
    public void restoreRegionSelection() {
        if (regionSpinner == null || getActivity() == null) {
            return;
        }

        setupSpinner(regionSpinner, regionNames);

        String regionId = Integer.toString(settings.getMaxAge());

        if (!TextUtils.isEmpty(regionId)) {
            int index = regionIds.indexOf(regionId);
            if (-1 != index) {
                regionSpinner.setSelection(index);
            }
        }
    }

    @Override
    protected int getContentViewId() {
        return R.id.content;
    }

    @Override
    protected int getProgressViewId() {
        return R.id.progress;
    }
}
