/*
 * Runs the registration confirmation form, where the user gives gender, birthday and a country,
 * region and city, then submits them through ConfirmationFormViewModel. onCreateView looks up the
 * views, onViewCreated loads the saved location ids from AppPreferences and wires listeners, and
 * onActivityCreated gets the view model and subscribes to its LiveData. onResume asks for the
 * confirmation data and the country list each time. The three location spinners feed one another:
 * a pick in one spinner goes to the view model, and the observers fill the next spinner and select
 * the stored id. Location ids and names are shared fields that are saved back to AppPreferences in
 * onPause; -1 means no choice.
 */
package ru.quavinia.android.ui.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.quavinia.android.Injection;
import ru.quavinia.android.api.vo.RegConfirmation;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.common.GeoArrayAdapter;
import ru.quavinia.android.ui.common.ProgressFragment;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.profile.ProfileActivity;
import ru.quavinia.android.utils.AnimationUtil;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.PermissionUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.vo.CalendarDate;
import ru.quavinia.android.vo.City;
import ru.quavinia.android.vo.Country;
import ru.quavinia.android.vo.GeoEntity;
import ru.quavinia.android.vo.GpsStatus;
import ru.quavinia.android.vo.Location;
import ru.quavinia.android.vo.Region;
import ru.quavinia.android.vo.Resource;
import ru.twentyfouropen.android.R;

public class ConfirmationFormFragment extends ProgressFragment {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy");

    private ScrollView scrollView;

    private RadioGroup genderGroup;
    private RadioButton girlRadio;
    private RadioButton boyRadio;

    private View birthdayLayout;
    private Spinner daySpinner;
    private Spinner monthSpinner;
    private Spinner yearSpinner;
    private View birthdayError;

    private LinearLayout locationPanel;
    private ViewGroup geoInfoPanel;
    private TextView locationText;
    private Spinner countrySpinner;
    private Spinner regionSpinner;
    private Spinner citySpinner;
    private ProgressBar locationLoader;
    private TextView identifyLocation;

    private Button submitButton;

    /**
     * Used only to work out how many days the chosen month has; it starts at the current date and
     * picks up the year and month from the spinners.
     */
    private Calendar birthdayCalendar = Calendar.getInstance();
    /**
     * Fixes the year range offered by populateYears.
     */
    private Calendar currentCalendar = Calendar.getInstance();

    private AppPreferences preferences;
    private ConfirmationFormViewModel viewModel;
    private GeoArrayAdapter<Country> countryAdapter;
    private GeoArrayAdapter<Region> regionAdapter;
    private GeoArrayAdapter<City> cityAdapter;
    private ArrayAdapter<ValName> dayAdapter;
    private ArrayAdapter<ValName> monthAdapter;
    private ArrayAdapter<ValName> yearAdapter;

    /**
     * Holds "b" or "g" once a radio button is checked, or the raw fragment argument or server
     * value until then; an empty or null value fails validation.
     */
    private String gender;

    /**
     * -1 means nothing is chosen, for this field and the two below it; several observers test
     * these fields to decide whether to select a default entry.
     */
    private long countryId = -1;
    private long regionId = -1;
    private long cityId = -1;
    private String countryName;
    private String cityName;

    /**
     * Set by startLocationDetection so the GPS observer knows a disabled-GPS state came from a
     * request by the user and should open the settings dialog, not just show a toast.
     */
    private boolean awaitingLocation = false;

    /**
     * Null means not chosen, which is also what the placeholder entry at position 0 of each
     * spinner holds; submit needs all three to be non-null.
     */
    private Integer birthYear = null;
    private Integer birthMonth = null;
    private Integer birthDay = null;

    /**
     * Matches each spinner by stored value, not by position, because position 0 is a placeholder
     * and the years run newest first; for example birthMonth 2 sits at index 3, after the
     * placeholder, January and February.
     */
    private void restoreSpinnerSelections() {
        if (birthYear != null) {
            for (int i = 0; i < yearAdapter.getCount(); i++) {
                final ValName valName = yearAdapter.getItem(i);
                if (valName != null && birthYear.equals(valName.value)) {
                    yearSpinner.setSelection(i);
                    break;
                }
            }
        }
        if (birthMonth != null) {
            for (int i = 0; i < monthAdapter.getCount(); i++) {
                final ValName valName = monthAdapter.getItem(i);
                if (valName != null && birthMonth.equals(valName.value)) {
                    monthSpinner.setSelection(i);
                    break;
                }
            }
        }
        if (birthDay != null) {
            for (int i = 0; i < dayAdapter.getCount(); i++) {
                final ValName valName = dayAdapter.getItem(i);
                if (valName != null && birthDay.equals(valName.value)) {
                    daySpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Shows progress only after validation passes; the result comes back through the
     * getRegistrationResult observer, which dismisses it.
     */
    private void submit() {
        if (validateForm()) {
            showProgress(getString(R.string.login_in_progress));
            // validateForm has already checked that all three parts are non-null, so this does not
            // unbox a null; the month is zero-based, as populateMonths builds it.
            final CalendarDate birthdayDate = new CalendarDate(birthYear, birthMonth, birthDay);
            viewModel.confirmRegistration(gender, birthdayDate, cityId);
        }
    }

    /**
     * Only gender and the birthday are checked. Gender is checked first, so a missing birthday is
     * reported only after a gender is chosen.
     */
    private boolean validateForm() {
        if (TextUtils.isEmpty(gender)){
            // genderGroup is not an EditText, so showFieldError reports this as an error toast
            // instead of an inline error.
            showFieldError(genderGroup, getString(R.string.sex_require));
            return false;
        }
        // Any one of the three still on its placeholder fails the check; the spinner listeners
        // hide birthdayError again when a real value is picked.
        if (birthYear != null && birthMonth != null && birthDay != null) {
            return true;
        }
        scrollToAndShake(birthdayLayout);
        birthdayError.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * ArrayAdapter shows each ValName through its toString label. The overrides below color
     * position 0, the placeholder, in the hint color and every other row in the label color, in
     * both the closed spinner and its dropdown.
     */
    private ArrayAdapter<ValName> createValNameAdapter(Context context, List<ValName> valNames) {
        final int leftItemLayout = R.layout.spinner_text_left_item_without_padding;
        final int labelColorId = R.color.text_color2;
        final int hintColorId = R.color.text_color4;
        final ArrayAdapter<ValName> adapter = new ArrayAdapter<ValName>(context, leftItemLayout, valNames) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                final View view = super.getDropDownView(position, convertView, parent);
                final TextView item = (TextView) view;
                item.setTextColor(ContextCompat.getColor(item.getContext(), position == 0 ? hintColorId : labelColorId));
                return (item);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(ContextCompat.getColor(view.getContext(), position == 0 ? hintColorId : labelColorId));
                return (view);
            }
        };
        // The closed spinner uses the layout without padding given above; the dropdown rows use
        // this one.
        adapter.setDropDownViewResource(R.layout.spinner_text_left_item);
        return adapter;
    }

    /**
     * Uses the same right-aligned layout for the closed view and the dropdown; the observers match
     * rows through getItemId against the stored ids.
     */
    public static <T extends GeoEntity> GeoArrayAdapter<T> createGeoAdapter(Context context, List<T> values) {
        final GeoArrayAdapter<T> adapter = new GeoArrayAdapter<>(context, R.layout.spinner_reg_right_item, values);
        adapter.setDropDownViewResource(R.layout.spinner_reg_right_item);
        return adapter;
    }

    /**
     * A value of null marks the placeholder row; toString returns the label, which is the text
     * ArrayAdapter draws.
     */
    private class ValName {
        private final Integer value;
        private final String label;

        ValName(Integer value, String label) {
            this.value = value;
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }


    /**
     * Posted to scrollView so it runs after pending layout, when field.getBottom gives a real
     * position to scroll to.
     */
    private void showFieldError(final View field, final String errorMessage) {
        scrollView.post(() -> {
            // An EditText gets its error and focus inline; any other view gets an error toast.
            if (field instanceof EditText) {
                final EditText editText = (EditText) field;
                editText.setError(errorMessage);
                editText.requestFocus();
            } else {
                ToastHelper.showError(getActivity(), errorMessage);
            }
            scrollView.scrollTo(0, field.getBottom());
            field.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake_animation));
        });
    }

    /**
     * The gender argument is stored only when non-empty, so onCreate reads null in that case; the
     * Bundle itself is always set.
     */
    public static ConfirmationFormFragment newInstance(String gender) {
        final ConfirmationFormFragment fragment = new ConfirmationFormFragment();
        final Bundle args = new Bundle();
        if (!TextUtils.isEmpty(gender)) {
            args.putString("arg_gender", gender);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same scroll and shake as showFieldError, posted for the same layout reason, but it shows no
     * message; validateForm makes birthdayError visible itself.
     */
    private void scrollToAndShake(final View field) {
        scrollView.post(() -> {
            scrollView.scrollTo(0, field.getBottom());
            field.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake_animation));
        });
    }

    /**
     * Guarded by isAdded because getResources needs an attached context, and the view-model
     * callbacks can arrive when the fragment is not attached.
     */
    void updateLocationText() {
        if (isAdded()) {
            final boolean hasCity = !TextUtils.isEmpty(cityName);
            // Shows "country, city", for example "A, B", or just the city when no country name is
            // known; with no city name it shows the placeholder string even if a country is set.
            if (hasCity) {
                final List<String> addressParts = new ArrayList<>();
                if (!TextUtils.isEmpty(countryName)) {
                    addressParts.add(countryName);
                }
                addressParts.add(cityName);
                locationText.setText(TextUtils.join(", ", addressParts));
                locationText.setTextColor(
                        getResources().getColor(R.color.text_selected_color));
            } else {
                locationText.setText(R.string.city);
                locationText.setTextColor(
                        getResources().getColor(R.color.text_unselected_color));
            }
        }
    }


    /**
     * Values are zero-based month indexes, the same scale as Calendar.MONTH, so the month listener
     * can pass them straight to birthdayCalendar.
     */
    public void populateMonths() {
        final List<ValName> valNames = new ArrayList<>();
        valNames.add(new ValName(null, getString(R.string.month)));
        String[] monthNames = new DateFormatSymbols().getMonths();
        for (int i = 0; i < monthNames.length; i++) {
            valNames.add(new ValName(i + 0, monthNames[i]));
        }
        monthAdapter = createValNameAdapter(monthSpinner.getContext(), valNames);
        monthSpinner.setAdapter(monthAdapter);
    }

    /**
     * For a current year Y this lists Y-10 down to Y-80, 71 years, newest first, after the
     * placeholder row.
     */
    public void populateYears() {
        final List<ValName> valNames = new ArrayList<>();
        valNames.add(new ValName(null, getString(R.string.year)));
        final int currentYear = currentCalendar.get(Calendar.YEAR);
        final int startYear = currentYear - 80;
        final int stopYear = currentYear - 10;
        for (int i = stopYear; i >= startYear; i--) {
            valNames.add(new ValName(i, String.valueOf(i)));
        }
        yearAdapter = createValNameAdapter(yearSpinner.getContext(), valNames);
        yearSpinner.setAdapter(yearAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_confirmation, container, false);
        scrollView = view.findViewById(R.id.scroll_view);
        genderGroup = view.findViewById(R.id.gender_group);
        girlRadio = view.findViewById(R.id.gender_girl);
        boyRadio = view.findViewById(R.id.gender_boy);

        birthdayLayout = view.findViewById(R.id.birthday_layout);
        daySpinner = view.findViewById(R.id.birthday_day);
        monthSpinner = view.findViewById(R.id.birthday_month);
        yearSpinner = view.findViewById(R.id.birthday_year);
        birthdayError = view.findViewById(R.id.birthday_error);
        locationPanel = view.findViewById(R.id.location_panel);
        geoInfoPanel = view.findViewById(R.id.geo_info_panel);
        locationText = view.findViewById(R.id.location);
        countrySpinner = view.findViewById(R.id.location_country);
        regionSpinner = view.findViewById(R.id.location_region);
        citySpinner = view.findViewById(R.id.location_city);
        locationLoader = view.findViewById(R.id.location_loader);
        identifyLocation = view.findViewById(R.id.identify_location);
        submitButton = view.findViewById(R.id.submit);
        return view;
    }

    public void showToast(int resId) {
        ToastHelper.showInfoResId(getContext(), resId);
    }

    /**
     * Request code 1 is the one identifyLocation passes to requestLocationPermission; any other
     * code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (PermissionUtils.allGranted(grantResults)) {
                    startLocationDetection();
                } else {
                    showToast(R.string.need_permission_location);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Runs before onActivityCreated, so viewModel is still null here; the listeners that use it
     * only run once their spinners have data, and that data comes through the view model.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        preferences = AppPreferences.getInstance();

        // Restores the location from the last onPause. The confirmation observer only fills fields
        // that are still -1, so these saved values win over the server's.
        countryId = preferences.getCountryId();
        countryName = preferences.getCountryName();
        regionId = preferences.getRegionId();
        cityId = preferences.getCityId();
        cityName = preferences.getCityName();

        // Checking a radio button from code in setGenderVisible also runs this listener, so gender
        // ends up as "b" or "g" whatever form it had before.
        genderGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i) {
                case R.id.gender_boy:
                    gender = "b";
                    break;
                case R.id.gender_girl:
                    gender = "g";
                    break;
            }
        });

        // 31 days is the widest month; the month and year listeners shrink or grow this list
        // later.
        populateDays(31);
        populateMonths();
        populateYears();

        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // selected.value is null for the placeholder row, which clears birthDay again.
                final ValName selected = (ValName) adapterView.getSelectedItem();
                birthDay = selected.value;
                if (birthDay != null) {
                    birthdayError.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Recomputes the day count for each pick. With no month chosen it uses January, 31 days;
        // with February it gives 28 or 29, depending on the year in birthdayCalendar, which is the
        // current year until a birth year is picked.
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                final ValName selected = (ValName) adapterView.getSelectedItem();
                birthMonth = selected.value;
                // Day 1 keeps the month from rolling over when today's day is past its end
                birthdayCalendar.set(Calendar.DAY_OF_MONTH, 1);
                if (birthMonth != null) {
                    birthdayCalendar.set(Calendar.MONTH, birthMonth);
                    birthdayError.setVisibility(View.GONE);
                } else {
                    birthdayCalendar.set(Calendar.MONTH, Calendar.JANUARY);
                }
                final int daysInMonth = birthdayCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                populateDays(daysInMonth);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Refills the days only for a real year, so a leap-year February, for example, grows to 29
        // days; picking the placeholder clears birthYear and leaves the day list as it is.
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                final ValName selected = (ValName) adapterView.getSelectedItem();
                birthYear = selected.value;
                if (birthYear != null) {
                    birthdayCalendar.set(Calendar.YEAR, birthYear);
                    birthdayError.setVisibility(View.GONE);
                    populateDays(birthdayCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        updateLocationText();
        // Toggles the geo panel open and shut on each tap; the expanded flag lives in this
        // listener and starts false.
        locationText.setOnClickListener(new View.OnClickListener() {
            private boolean expanded;
            @Override
            public void onClick(View v) {
                if (!expanded) {
                    expanded = true;
                    AnimationUtil.expand(geoInfoPanel);
                } else {
                    expanded = false;
                    AnimationUtil.collapse(geoInfoPanel);
                }
            }
        });

        // Picking a country stores its id and name and passes the id to viewModel.setCountryId, so
        // the next step of the chain can fill the region spinner.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Select country from spinner

                countryId =((Country) countrySpinner.getSelectedItem()).getId();
                countryName = ((Country) countrySpinner.getSelectedItem()).getName();

                Log.d("RegistrationForm", "onItemSelected: CountryId=" + countryId);

                viewModel.setCountryId(countryId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Passes the region pick to viewModel.setRegionId, the step that leads to the city list.
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Select region from spinner

                regionId =((Region) regionSpinner.getSelectedItem()).getId();

                Log.d("RegistrationForm", "onItemSelected: RegionId=" + regionId);

                viewModel.setRegionId(regionId);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The last link of the chain: it only records the city and refreshes the label, with no
        // view-model call.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Select city from spinner

                cityId =((City) citySpinner.getSelectedItem()).getId();
                cityName = ((City)citySpinner.getSelectedItem()).getName();

                Log.d("RegistrationForm", "onItemSelected: CityId=" + cityId);

                updateLocationText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Asks for coarse location with request code 1; detection starts either here or from
        // onRequestPermissionsResult.
        identifyLocation.setOnClickListener(v ->  {
            requestLocationPermission(1);
        });

        submitButton.setOnClickListener(v -> submit());
    }

    /**
     * Creates the view model and subscribes every observer before onResume calls loadConfirmation
     * and loadCountries.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = ViewModelProviders.of(this,
                Injection.createConfirmationFormViewModelFactory(getContext())).get(ConfirmationFormViewModel.class);


        //Load countries to country spinner
        viewModel.getCountries().observe(this, countriesResource -> {
            // Shows the loader while loading; whenever country data arrives, it builds a new
            // adapter and passes the stored countryId to viewModel.setYear. The getYear observer
            // then treats that value as a country id to select.
            if (countriesResource != null) {
                locationLoader.setVisibility(countriesResource.status == Resource.Status.LOADING ? View.VISIBLE : View.GONE);
                final List<Country> countries = countriesResource.data;
                if (countries != null) {
                    countryAdapter = createGeoAdapter(getContext(), countries);
                    countrySpinner.setAdapter(countryAdapter);
                    viewModel.setYear(countryId);
                }
            }
        });


        //Load regions by country id
        viewModel.getRegions().observe(this, regionsResource -> {
            if (regionsResource != null) {
                // Same pattern for regions: a new adapter, then the stored regionId goes through
                // viewModel.setMonth to the getMonth observer.
                locationLoader.setVisibility(regionsResource.status == Resource.Status.LOADING ? View.VISIBLE : View.GONE);
                final List<Region> regions = regionsResource.data;
                if (regions != null) {
                    Log.d("RegistrationForm", "onActivityCreated: viewModel.getRegions()" + regions);

                    regionAdapter = createGeoAdapter(getContext(), regions);
                    regionSpinner.setAdapter(regionAdapter);
                    viewModel.setMonth(regionId);
                }
            }
        });

        //Load cities by region id
        viewModel.getCities().observe(this, citiesResource -> {
            if (citiesResource != null) {
                // Same pattern for cities: a new adapter, then the stored cityId goes through
                // viewModel.setDay to the getDay observer.
                locationLoader.setVisibility(citiesResource.status == Resource.Status.LOADING ? View.VISIBLE : View.GONE);
                final List<City> cities = citiesResource.data;
                if (cities != null) {
                    Log.d("RegistrationForm", "onActivityCreated: viewModel.getCities()" + cities);

                    cityAdapter = createGeoAdapter(getContext(), cities);
                    citySpinner.setAdapter(cityAdapter);
                    viewModel.setDay(cityId);
                }
            }
        });

        // When country adapter is created, then select selected country id
        viewModel.getYear().observe(this, countryId -> {
            // Returns early on a match, so the default code at the end runs only when there is no
            // stored id or the id is not in the list. Selecting a row then fires the country
            // listener above.
            if (countryAdapter == null) return;
            if (countryId != null && countryId != -1) {

                for (int j = 0; j < countryAdapter.getCount(); j++) {
                    if (countryAdapter.getItemId(j) == countryId) {
                        countrySpinner.setSelection(j);
                        return;
                    }
                }
            } else {
                if (countrySpinner.getCount() > 0) {
                    countrySpinner.setSelection(0);
                }
            }

            // With no region chosen yet, this falls back to the first country and pushes it to the
            // view model so that regions load for it.
            if (regionId == -1 && countryAdapter != null && countryAdapter.getCount() > 0) {
                this.countryId = countryAdapter.getItemId(0);
                viewModel.setCountryId(this.countryId);
            }
        });

        // When region adapter is created, then select selected region id
        viewModel.getMonth().observe(this, regionId -> {
            // Follows the getYear observer: a match ends the call, and otherwise the first region
            // becomes the default when no city is chosen yet. The loop compares rows with the
            // regionId field, not with the lambda argument.
            if (regionAdapter == null) return;
            if (regionId != null && regionId != -1) {
                for (int i = 0; i < regionAdapter.getCount(); i++) {
                    if (regionAdapter.getItemId(i) == this.regionId) {
                        regionSpinner.setSelection(i);
                        return;
                    }
                }
            } else {
                if (regionSpinner.getCount() > 0) {
                    regionSpinner.setSelection(0);
                }
            }

            if (cityId == -1 && regionAdapter.getCount() > 0) {
                this.regionId = regionAdapter.getItemId(0);
                viewModel.setRegionId(this.regionId);
            }
        });

        // When city adapter is created, then select selected city id
        viewModel.getDay().observe(this, cityId -> {
            // Selects by the cityId field; the value passed to the lambda is not read. Selecting a
            // row fires the city listener, which updates the label.
            if (cityAdapter == null) return;
            if (this.cityId != -1) {
                for (int i = 0; i < cityAdapter.getCount(); i++) {
                    if (cityAdapter.getItemId(i) == this.cityId) {
                        citySpinner.setSelection(i);
                        break;
                    }
                }
            } else {
                if (citySpinner.getCount() > 0) {
                    citySpinner.setSelection(0);
                }
            }
        });

        //Fill the form with the data already known for the user
        viewModel.getConfirmation().observe(this, confirmationResource -> {
            // Fills only values that are still empty, so anything from the arguments, from
            // preferences or from the user's picks made before this data arrived stays as it is.
            if (confirmationResource == null) return;

            // Error code 9 forces a logout
            if (confirmationResource.status == Resource.Status.ERROR && confirmationResource.errorCode == 9) {
                AnalyticsUtils.logEvent("forced_logout", new Param[0]);
                AuthHelper.handleAuthError(getContext(), confirmationResource.message);
                return;
            }

            final RegConfirmation confirmation = confirmationResource.data;
            if (confirmation != null) {
                // Gender from the fragment argument or from a radio pick takes priority over the
                // server's value.
                if (gender == null) {
                    gender = confirmation.getGender();
                }
                final CalendarDate birthDate = confirmation.getBirthday();
                if (birthDate != null) {
                    // Each birthday part is copied only when unset; restoreSpinnerSelections then
                    // moves all three spinners to the values now held.
                    if (birthYear == null) {
                        birthYear = birthDate.getYear();
                    }
                    if (birthMonth == null) {
                        birthMonth = birthDate.getMonth();
                    }
                    if (birthDay == null) {
                        birthDay = birthDate.getDay();
                    }
                    restoreSpinnerSelections();
                }
                // Country and city come from the server only when no city is known, and the region
                // only when no region is known.
                if (cityId == -1L) {
                    countryId = confirmation.getCountryId() != null ? confirmation.getCountryId() : -1L;
                    countryName = confirmation.getLocation().getCountryName();
                }
                if (regionId == -1L) {
                    regionId = confirmation.getRegionId() != null ? confirmation.getRegionId() : -1L;
                }
                if (cityId == -1L) {
                    cityId = confirmation.getCityId() != null ? confirmation.getCityId() : -1L;
                    cityName = confirmation.getLocation().getCityName();
                }
                // Checks the radio button for the current gender, which runs the genderGroup
                // listener.
                setGenderVisible(confirmation.isGenderHidden());
                updateLocationText();
            }
        });

        // Handles a forced logout on error code 9 the same way the confirmation observer does.
        viewModel.getRegistrationResult().observe(this, locationResult -> {
            if (locationResult == null) return;
            if (locationResult.status == Resource.Status.ERROR && locationResult.errorCode == 9) {
                AnalyticsUtils.logEvent("forced_logout", new Param[0]);
                AuthHelper.handleAuthError(getContext(), locationResult.message);
                return;
            }
            // Any final state dismisses the dialog opened by submit; a loading state leaves it up.
            if (locationResult.status != Resource.Status.LOADING) {
                dismissProgress();
            }
            switch (locationResult.status) {
                case SUCCESS:
                    final TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getContext());
                    // Stacks NavigationActivity under ProfileActivity, so leaving the profile
                    // returns to navigation instead of this form.
                    taskStackBuilder.addNextIntent(NavigationActivity.createIntent(getContext(), 4));
                    taskStackBuilder.addNextIntent(ProfileActivity.createIntent(getContext()));
                    taskStackBuilder.startActivities();
                    break;
                case ERROR:
                    final Toast toast;
                    if (locationResult.httpCode != null) {
                        toast = Toast.makeText(getContext(), locationResult.httpCode, Toast.LENGTH_LONG);
                    } else {
                        toast = Toast.makeText(getContext(), locationResult.message, Toast.LENGTH_LONG);
                    }
                    toast.show();
                    break;
            }
        });

        // The pair's first value is the GPS status and its second the position, if any.
        viewModel.getGpsState().observe(this, stateLocation -> {
            if (stateLocation == null) return;
            if (stateLocation.first == GpsStatus.DISABLED) {
                // The flag is cleared at once, so only the first disabled state after a user
                // request opens the dialog; later ones show the error toast.
                if (awaitingLocation) {
                    awaitingLocation = false;
                    // The tag lookup keeps a second settings dialog from stacking on top of one
                    // already shown.
                    final DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(
                            "dialog_location_settings");
                    if (dialog == null) {
                        final ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
                        confirmDialog.setMessage(R.string.need_turn_on_geolocation);
                        confirmDialog.setPositiveButton(R.string.settings,
                                v -> startActivityForResult(
                                        new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                        2));
                        confirmDialog.setNegativeButton(R.string.cancel,
                                v -> Toast.makeText(getContext(), R.string.error_determine_location,
                                        Toast.LENGTH_LONG).show());
                        confirmDialog.show(getFragmentManager(), "dialog_location_settings");
                    }
                } else {
                    Toast.makeText(getContext(), R.string.error_determine_location, Toast.LENGTH_LONG).show();
                }
            } else if (stateLocation.second != null) {
                viewModel.setLocation(stateLocation.second);
            }
        });

        // The toast uses the first of these that exists: the found location, the server message,
        // the HTTP code, then a generic error.
        viewModel.getLocationResult().observe(this, locationResource -> {
            if (locationResource == null) return;
            final Toast toast;
            final Location location = locationResource.data;
            // A found location replaces all five location fields, then setCountryAndRegion lets
            // the spinners reload for the new ids.
            if (location != null) {
                countryId = location.getCountryId();
                regionId = location.getRegionId();
                cityId = location.getCityId();
                countryName = location.getCountryName();
                cityName = location.getCityName();
                viewModel.setCountryAndRegion(countryId, regionId);
                updateLocationText();
                final String message = getString(R.string.format_your_location, location.toString());
                toast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
            } else if (!TextUtils.isEmpty(locationResource.message)) {
                toast = Toast.makeText(getContext(), locationResource.message, Toast.LENGTH_LONG);
            } else if (locationResource.httpCode != null) {
                toast = Toast.makeText(getContext(), locationResource.httpCode, Toast.LENGTH_LONG);
            } else {
                toast = Toast.makeText(getContext(), R.string.error_determine_location, Toast.LENGTH_LONG);
            }

            toast.show();
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the gender that newInstance stored, or null when none was given.
        gender = getArguments().getString("arg_gender");
    }

    /**
     * Saves the location state so onViewCreated can restore it the next time the view is built.
     */
    @Override
    public void onPause() {
        super.onPause();
        preferences.setCountryId(countryId);
        preferences.setCountryName(countryName);
        preferences.setRegionId(regionId);
        preferences.setCityId(cityId);
        preferences.setCityName(cityName);
    }

    /**
     * Runs on each resume, so the confirmation data and country list load again and their
     * observers rerun; fields already set are kept.
     */
    @Override
    public void onResume() {
        super.onResume();
        viewModel.loadConfirmation();
        viewModel.loadCountries();
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtils.trackEvent("screen_view", Param.of("screen_name", "confirmation"));
    }

    /**
     * Sets the message before showing so the dialog opens with the right text.
     */
    protected void showProgress(String message) {
        setProgressMessage(message);
        showProgress();
    }

    /**
     * When requestPermissions returns true, detection starts at once; otherwise it starts from
     * onRequestPermissionsResult with the same request code.
     */
    public void requestLocationPermission(int requestCode) {
        if (PermissionUtils.requestPermissions(this, requestCode, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            startLocationDetection();
        }
    }

    /**
     * Builds a placeholder plus 1..numDays; for example numDays 30 gives 31 rows.
     */
    public void populateDays(int numDays) {
        ArrayList<ValName> valNames = new ArrayList<>();
        valNames.add(new ValName(null, getString(R.string.day)));
        for (int i = 1; i <= numDays; i++) {
            valNames.add(new ValName(i, String.valueOf(i)));
        }
        if (dayAdapter == null) {
            dayAdapter = createValNameAdapter(daySpinner.getContext(), valNames);
            daySpinner.setAdapter(dayAdapter);
        } else {
            // Reuses the existing adapter the spinner already holds. Notifying is turned off so
            // clear and addAll do not each redraw, then one notifyDataSetChanged updates the
            // spinner.
            dayAdapter.setNotifyOnChange(false);
            dayAdapter.clear();
            dayAdapter.addAll(valNames);
            dayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * true hides the gender group; the radio button for a known gender is checked either way.
     */
    public void setGenderVisible(boolean hideGender) {
        genderGroup.setVisibility(hideGender ? View.GONE : View.VISIBLE);
        // UserUtil.isMale decides the boy button; any other non-empty gender checks the girl
        // button.
        if (!TextUtils.isEmpty(gender)) {
            if (UserUtil.isMale(gender)) {
                boyRadio.setChecked(true);
            } else {
                girlRadio.setChecked(true);
            }
        }
    }

    public void startLocationDetection() {
        // Set before the GPS state is requested so the getGpsState observer can tell that a
        // disabled result answers this request.
        awaitingLocation = true;
        viewModel.requestGpsState();
        Toast.makeText(getContext(), R.string.wait, Toast.LENGTH_LONG).show();
    }

}
