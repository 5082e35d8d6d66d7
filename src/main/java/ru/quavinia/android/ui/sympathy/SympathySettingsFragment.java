/*
 * Edits the sympathy search settings: who is sought (target), an age range, a goal, and a location
 * chosen through cascading country, region and city spinners. Setup runs in lifecycle order:
 * onCreate reads the goal labels, onCreateView finds the views, onViewCreated builds the adapters
 * and listeners, onActivityCreated obtains the view model and observes its streams, and onResume
 * asks it to load the stored settings. When the settings arrive, applySettings fills the spinners
 * and requests the country list and, for the stored ids, the region and city lists; each list that
 * comes back is rebuilt with a leading "doesn't matter" entry and the stored id is reselected. The
 * fields ageFrom, ageTo, countryId, regionId and cityId hold the current choice; the spinner
 * listeners and applySettings write them, and the apply menu item reads them. The fields are
 * turned into a SympathySettings and handed to the view model, and a successful save finishes the
 * activity with RESULT_OK.
 */
package ru.quavinia.android.ui.sympathy;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import ru.quavinia.android.Injection;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.SpinnerHelper;
import ru.quavinia.android.vo.City;
import ru.quavinia.android.vo.Country;
import ru.quavinia.android.vo.Region;
import ru.quavinia.android.vo.SympathySettings;
import ru.twentyfouropen.android.R;

/**
 * The sympathy search settings screen.
 */
@SuppressWarnings("CodeBlock2Expr")
public class SympathySettingsFragment extends NavigationFragment {

    /**
     * Id of the synthetic "doesn't matter" entry that heads each location list; choosing it is
     * stored as a null id, and null in turn reselects this entry.
     */
    private static final Long anyId = -1L;

    /**
     * Inclusive lower bound of the age spinners, and the fallback for ageFrom when its spinner has
     * no selection.
     */
    private static final Integer minAge = 16;

    /**
     * Inclusive upper bound of the age spinners, and the fallback for ageTo; with the lower bound
     * of 16 this gives 65 entries.
     */
    private static final Integer maxAge = 80;

    /**
     * Goal codes indexed by goal spinner position, so entry i here pairs with entry i of the
     * dating_goal labels; for example position 2 is saved as "f".
     */
    private static final List<String> goalValues = new ArrayList<String>(){
        {
            add(" ");
            add("l");
            add("f");
            add("s");
        }
    };

    private Spinner targetSpinner;
    /**
     * Target codes parallel to the labels in targetAdapter, assigned by loadTargetValues; the
     * apply action and applySettings map between spinner position and code through this list.
     */
    private List<String> targetValues;
    private ArrayAdapter<String> targetAdapter;

    private TextView agePickerText;
    private View agePickerLayout;
    private Spinner ageFromSpinner;
    private ArrayAdapter<String> ageFromAdapter;
    private Spinner ageToSpinner;
    private ArrayAdapter<String> ageToAdapter;
    /**
     * Current age bounds as text, taken from the spinners and parsed with Integer.valueOf when
     * saving.
     */
    private String ageFrom = null;
    private String ageTo = null;

    private Spinner goalSpinner;
    private List<String> goalItems;
    private ArrayAdapter<String> goalAdapter;

    private TextView placePickerText;
    private View placePickerLayout;
    private Spinner countrySpinner;
    private ArrayAdapter<Country> countryAdapter;
    /**
     * Selected location ids, where null means "any". The listeners reset the lower levels when a
     * higher level changes, and setCountries, setRegions and setCities use these ids to reselect
     * after a reload.
     */
    private Long countryId;
    private Spinner regionSpinner;
    private ArrayAdapter<Region> regionAdapter;
    private Long regionId;
    private Spinner citySpinner;
    private ArrayAdapter<City> cityAdapter;
    private Long cityId;

    private View contentView;
    private View progressView;

    private SympathySettingsViewModelFactory viewModelFactory;
    private SympathySettingsViewModel viewModel;
    /**
     * Becomes true on the first successful settings load; until then the apply action does
     * nothing.
     */
    private boolean settingsLoaded = false;

    public static SympathySettingsFragment newInstance() {
        return new SympathySettingsFragment();
    }

    /**
     * Loads available values for target field.
     * @return a list of values
     */
    private List<String> loadTargetValues() {
        // Builds the target labels from a string-array resource and, as a side effect, sets
        // targetValues to the codes in the same order, so each labels array must match its code
        // list in length and order. The full set of six is used when the isAchtung preference is
        // set; otherwise the choice depends on the stored sex and the number of search interests.
        // For example, sex "b" with interests {"interest_girl"} gives search_boy_target_values
        // with codes ["w", " "].
        List<String> result = new ArrayList<>();
        String[] items = null;
        List<String> values = null;
        List<String> allTargets = new ArrayList<String>(){
            {
                add("b");
                add("w");
                add("m");
                add("l");
                add("g");
                add(" ");
            }
        };
        // A null or empty interest set is treated alike in both branches below.
        Set<String> searchInterests = AppPreferences.getInstance().getSearchInterests();
        if (AppPreferences.getInstance().isAchtung()) {
            items = getResources().getStringArray(R.array.search_target_values);
            values = allTargets;
        } else if (AppPreferences.getInstance().getSex().equalsIgnoreCase("b")) {
            if (searchInterests == null || searchInterests.isEmpty()) {
                items = getResources().getStringArray(R.array.search_boy_target_values);
                values = new ArrayList<String>() {
                    {
                        add("w");
                        add(" ");
                    }
                };
            } else if (searchInterests.size() > 1) {
                items = getResources().getStringArray(R.array.search_bi_target_values);
                values = new ArrayList<String>() {
                    {
                        add("w");
                        add("b");
                        add(" ");
                    }
                };
            } else if (searchInterests.size() == 1){
                // With exactly one interest, only "interest_girl" is checked for; any other single
                // interest takes the opposite list.
                if (searchInterests.contains("interest_girl")) {
                    items = getResources().getStringArray(R.array.search_boy_target_values);
                    values = new ArrayList<String>(){
                        {
                            add("w");
                            add(" ");
                        }
                    };
                } else {
                    items = getResources().getStringArray(R.array.search_target_values);
                    values = allTargets;
                }
            }
        } else {
            if (searchInterests == null || searchInterests.isEmpty()) {
                items = getResources().getStringArray(R.array.search_girl_target_values);
                values = new ArrayList<String>() {
                    {
                        add("b");
                        add(" ");
                    }
                };
            } else if (searchInterests.size() > 1) {
                items = getResources().getStringArray(R.array.search_bi_target_values);
                values = new ArrayList<String>() {
                    {
                        add("w");
                        add("b");
                        add(" ");
                    }
                };
            } else if (searchInterests.size() == 1){
                if (searchInterests.contains("interest_girl")) {
                    items = getResources().getStringArray(R.array.search_target_values);
                    values = allTargets;
                } else {
                    items = getResources().getStringArray(R.array.search_girl_target_values);
                    values = new ArrayList<String>(){
                        {
                            add("b");
                            add(" ");
                        }
                    };
                }
            }
        }
        if (values != null) {
            targetValues = values;
        }
        result.addAll(Arrays.asList(items));
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, and the views are kept in
        // fields for the later setup steps.
        View rootView = inflater.inflate(R.layout.fragment_sympathy_settings, container, false);

        // find views
        contentView = rootView.findViewById(R.id.content);
        progressView = rootView.findViewById(R.id.progress);

        targetSpinner = rootView.findViewById(R.id.settings_target);

        agePickerText = rootView.findViewById(R.id.age_picker_text);
        ageFromSpinner = rootView.findViewById(R.id.age_from);
        agePickerLayout = rootView.findViewById(R.id.age_picker_layout);
        ageToSpinner = rootView.findViewById(R.id.age_to);

        goalSpinner = rootView.findViewById(R.id.settings_goal);

        placePickerText = rootView.findViewById(R.id.place_picker_text);
        placePickerLayout = rootView.findViewById(R.id.place_picker_layout);
        countrySpinner = rootView.findViewById(R.id.settings_country);
        regionSpinner = rootView.findViewById(R.id.settings_region);
        citySpinner = rootView.findViewById(R.id.settings_city);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the apply item, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.apply_menu, menu);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initialize simple picker controls

        agePickerText.setOnClickListener(v -> {
            // Toggles the age pickers between shown and hidden; any state other than GONE is
            // treated as shown and collapses to GONE.
            agePickerLayout.setVisibility(agePickerLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        });

        placePickerText.setOnClickListener(v -> {
            placePickerLayout.setVisibility(placePickerLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        });

        // initialize spinners

        targetAdapter =
                new ArrayAdapter<>(targetSpinner.getContext(), R.layout.spinner_text_right_item, loadTargetValues());
        targetAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        targetSpinner.setAdapter(targetAdapter);

        List<String> ageRange = new ArrayList<>();
        // Produces "16" through "80"; the one list backs both age adapters.
        for (int i = minAge; i <= maxAge; i++) {
            ageRange.add(String.valueOf(i));
        }

        ageFromAdapter = new ArrayAdapter<>(ageFromSpinner.getContext(), R.layout.spinner_text_right_item, ageRange);
        ageFromAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        ageFromSpinner.setAdapter(ageFromAdapter);
        ageFromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection change rereads both spinners, so ageFrom, ageTo and the summary
                // label follow the spinners.
                updateAgeText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ageToAdapter = new ArrayAdapter<>(ageFromSpinner.getContext(), R.layout.spinner_text_right_item, ageRange);
        ageToAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        ageToSpinner.setAdapter(ageToAdapter);
        ageToSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateAgeText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // goalItems is read in onCreate, which runs before this method.
        goalAdapter = new ArrayAdapter<>(goalSpinner.getContext(), R.layout.spinner_text_right_item, goalItems);
        goalAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        goalSpinner.setAdapter(goalAdapter);

        // Starts empty; setCountries supplies the entries once the view model delivers them.
        countryAdapter = new ArrayAdapter<>(countrySpinner.getContext(), R.layout.spinner_text_right_item);
        countryAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The previous id is kept so a real change can be told apart from the spinner
                // reselecting the same country after a reload.
                Long previousCountryId = countryId;
                countryId = ((Country) countrySpinner.getSelectedItem()).getId();
                // "Any" country clears the region and city lists down to their "any" entries; a
                // real country asks the view model for its regions.
                if (countryId.equals(anyId)) {
                    countryId = null;
                    setRegions(null);
                    setCities(null);
                } else {
                    viewModel.selectCountry(countryId);
                }
                // Only a changed country drops the stored region and city. Example: applySettings
                // stores country 5 and region 7, setCountries reselects 5, this listener sees 5
                // again and keeps region 7, so setRegions can later reselect it.
                if (countryId == null || !countryId.equals(previousCountryId)) {
                    regionId = null;
                    cityId = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        regionAdapter = new ArrayAdapter<>(regionSpinner.getContext(), R.layout.spinner_text_right_item);
        regionAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        regionSpinner.setAdapter(regionAdapter);
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Works like the country listener one level down: "any" empties the city list, a
                // real region requests its cities, and a changed region drops the stored city.
                Long previousRegionId = regionId;
                regionId = ((Region) regionSpinner.getSelectedItem()).getId();
                if (regionId.equals(anyId)) {
                    regionId = null;
                    setCities(null);
                } else {
                    viewModel.selectRegion(regionId);
                }
                if (regionId == null || !regionId.equals(previousRegionId)) {
                    cityId = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cityAdapter = new ArrayAdapter<>(regionSpinner.getContext(), R.layout.spinner_text_right_item);
        cityAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        citySpinner.setAdapter(cityAdapter);
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The city is the last level, so it only stores its id (null for "any") and
                // refreshes the place label.
                cityId = ((City) citySpinner.getSelectedItem()).getId();
                if (cityId.equals(anyId)) {
                    cityId = null;
                }
                updatePlaceText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initialize view model and pickers

        viewModelFactory = Injection.createSympathySettingsViewModelFactory();
        // The view model is scoped to this fragment, so it is reused across configuration changes;
        // all observers below use the fragment as lifecycle owner.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SympathySettingsViewModel.class);

        viewModel.getSettings().observe(this, resource -> {
            if (resource != null) {
                switch (resource.status) {
                    // On success the content replaces the progress view, saving is enabled, and
                    // the activity is asked to rebuild its menu.
                    case SUCCESS: {
                        contentView.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                        this.settingsLoaded = true;
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.invalidateOptionsMenu();
                        }
                        applySettings(resource.data);
                    }
                    break;
                    // On error the progress view stays up, and any data the resource still carries
                    // is applied before the network error toast.
                    case ERROR: {
                        contentView.setVisibility(View.GONE);
                        progressView.setVisibility(View.VISIBLE);
                        if (resource.data != null) {
                            applySettings(resource.data);
                        }
                        showNetworkError();
                    }
                    break;
                    case LOADING: {
                        contentView.setVisibility(View.GONE);
                        progressView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        });

        viewModel.getSaveResult().observe(this, resource -> {
            if (resource != null) {

                switch (resource.status) {
                    // A successful save reports to the caller through RESULT_OK and closes the
                    // screen; statuses other than SUCCESS and ERROR are ignored.
                    case SUCCESS: {
                        Toast.makeText(getContext(), R.string.settings_was_changed, Toast.LENGTH_LONG).show();
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                    break;
                    case ERROR: {
                        showNetworkError();
                    }
                    break;
                }
            }
        });

        viewModel.getCountries().observe(this, resource -> {
            if (resource != null) {
                switch (resource.status) {
                    // Errors fall through to success, so an error with null data still rebuilds
                    // the list with only the "any" entry.
                    case SUCCESS:
                    case ERROR: {
                        setCountries(resource.data);
                    }
                    break;
                }
                // Runs for every status, including LOADING, so the label follows the list
                // contents.
                updatePlaceText();
            }
        });

        // Handled like the countries stream, one level down.
        viewModel.getRegions().observe(this, resource -> {
            if (resource != null) {
                switch (resource.status) {
                    case SUCCESS:
                    case ERROR: {
                        setRegions(resource.data);
                    }
                    break;
                }
                updatePlaceText();
            }
        });

        // Unlike the other two lists, this observer does not refresh the place label itself.
        viewModel.getCities().observe(this, resource -> {
            if (resource != null) {
                switch (resource.status) {
                    case SUCCESS:
                    case ERROR: {
                        setCities(resource.data);
                    }
                    break;
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The event is consumed even before settings load, but nothing is sent until
        // settingsLoaded is true.
        if (item.getItemId() == R.id.apply) {
            if (settingsLoaded) {
                // Ages are parsed from the stored strings, location ids are sent as null for
                // "any", and the goal and target codes are looked up by spinner position in their
                // parallel lists.
                SympathySettings settings = new SympathySettings(
                        Integer.valueOf(ageFrom),
                        Integer.valueOf(ageTo),
                        countryId,
                        regionId,
                        cityId,
                        null,
                        goalValues.get(goalSpinner.getSelectedItemPosition()),
                        targetValues.get(targetSpinner.getSelectedItemPosition())
                );
                viewModel.saveSettings(settings);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowNavigationIcon(false);
        setShowRightInset(false);
        // Loaded here because onViewCreated needs goalItems to build the goal adapter.
        goalItems = Arrays.asList(getResources().getStringArray(R.array.dating_goal));
    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityCreated has already created viewModel by now. Each resume reposts the trigger,
        // and since setValue always notifies observers, the settings are requested again from the
        // repository.
        viewModel.loadSettings();
    }

    private void applySettings(SympathySettings settings) {
        // A target code missing from the current targetValues leaves the spinner where it was.
        int targetIndex = targetValues.indexOf(settings.getTarget());
        if (targetIndex > -1) {
            targetSpinner.setSelection(targetIndex);
        }
        ageFrom = String.valueOf(settings.getAgeFrom());
        ageTo = String.valueOf(settings.getAgeTo());
        SpinnerHelper.selectByValue(ageFromSpinner, ageFromAdapter, ageFrom);
        SpinnerHelper.selectByValue(ageToSpinner, ageToAdapter, ageTo);
        // Recomputes ageFrom and ageTo from the spinners and refreshes the "from - to" label.
        updateAgeText();
        // The ids are stored before the lists load so that setCountries, setRegions and setCities
        // can reselect them when results arrive.
        countryId = settings.getCountryId();
        regionId = settings.getRegionId();
        cityId = settings.getCityId();
        // Country, region and city lists are requested together, each region and city request only
        // for an id that was saved.
        viewModel.loadCountries();
        if (countryId != null) {
            viewModel.selectCountry(countryId);
        }
        if (regionId != null) {
            viewModel.selectRegion(regionId);
        }
        updatePlaceText();
        String goal = settings.getGoal();
        // An unknown goal code leaves the goal spinner unchanged.
        int goalIndex = goalValues.indexOf(goal);
        if (goalIndex > -1) {
            goalSpinner.setSelection(goalIndex);
        }
    }

    private void updateAgeText() {
        // Null means the spinner has no selection; the bounds then fall back to minAge or maxAge,
        // giving "16 - 80".
        ageFrom = (String)ageFromSpinner.getSelectedItem();
        if (ageFrom == null)
            ageFrom = String.valueOf(minAge);
        ageTo = (String)ageToSpinner.getSelectedItem();
        if (ageTo == null)
            ageTo = String.valueOf(maxAge);
        agePickerText.setText(ageFrom + " - " + ageTo);
    }

    void updatePlaceText() {
        // Observers may call this while the fragment is detached, so it does nothing without an
        // activity.
        if (!isAdded() || getActivity() == null)
            return;
        Country country = null;
        Region region = null;
        City city = null;
        // If reading a selection fails, the levels not yet read stay null and the label falls back
        // to a higher level.
        try {
            country = (Country) countrySpinner.getSelectedItem();
            region = (Region) regionSpinner.getSelectedItem();
            city = (City) citySpinner.getSelectedItem();
        } catch (Exception ignored) {

        }
        // Shows the most specific chosen level. Example: a chosen country with region and city on
        // "any" shows the country name; with all three on "any" the empty_value string is shown.
        if (city != null && !city.getId().equals(anyId)) {
            placePickerText.setText(city.getName());
        } else if (region != null && !region.getId().equals(anyId)) {
            placePickerText.setText(region.getName());
        } else if (country != null && !country.getId().equals(anyId)) {
            placePickerText.setText(country.getName());
        } else {
            placePickerText.setText(R.string.empty_value);
        }
    }

    public void setCountries(List<Country> countries) {
        // A null list yields a spinner holding only the "doesn't matter" entry, which always sits
        // at position 0.
        List<Country> allCountries = new ArrayList<>();
        allCountries.add(new Country(
            anyId,
            getString(R.string.doesnt_matter),
            true,
            -1
        ));
        if (countries != null)
            allCountries.addAll(countries);

        // Clearing before adding replaces the old entries instead of appending to them.
        countryAdapter.clear();
        countryAdapter.addAll(allCountries);

        // Reselects the stored country, or the "any" entry when none is stored.
        if (countryId != null) {
            SpinnerHelper.selectByPredicate(countrySpinner, countryAdapter, (Predicate<Country>) country -> countryId.equals(country.getId()));
        } else {
            SpinnerHelper.selectByPredicate(countrySpinner, countryAdapter, (Predicate<Country>) country -> anyId.equals(country.getId()));
        }
    }

    public void setRegions(List<Region> regions) {
        // Same scheme as setCountries: an "any" entry first, then the given regions, then
        // reselection of regionId or "any".
        List<Region> allRegions = new ArrayList<>();
        allRegions.add(new Region(
                anyId,
                getString(R.string.doesnt_matter),
                anyId,
                true,
                -1
        ));
        if (regions != null)
            allRegions.addAll(regions);
        regionAdapter.clear();
        regionAdapter.addAll(allRegions);
        if (regionId != null) {
            SpinnerHelper.selectByPredicate(regionSpinner, regionAdapter, (Predicate<Region>) region -> regionId.equals(region.getId()));
        } else {
            SpinnerHelper.selectByPredicate(regionSpinner, regionAdapter, (Predicate<Region>) region -> anyId.equals(region.getId()));
        }
    }

    public void setCities(List<City> cities) {
        // Same scheme again, with cityId deciding which entry is reselected.
        List<City> allCities = new ArrayList<>();
        allCities.add(new City(
                anyId,
                getString(R.string.doesnt_matter),
                anyId,
                true,
                -1
        ));
        if (cities != null)
            allCities.addAll(cities);
        cityAdapter.clear();
        cityAdapter.addAll(allCities);
        if (cityId != null) {
            SpinnerHelper.selectByPredicate(citySpinner, cityAdapter, (Predicate<City>) city -> cityId.equals(city.getId()));
        } else {
            SpinnerHelper.selectByPredicate(citySpinner, cityAdapter, (Predicate<City>) city -> anyId.equals(city.getId()));
        }
    }

    public void showNetworkError() {
        // Shared by the settings and save observers for their ERROR case.
        Toast.makeText(getContext(), R.string.error_network_connection, Toast.LENGTH_LONG).show();
    }
}
