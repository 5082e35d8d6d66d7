/*
 * Exposes the settings, save-result and geography streams that the settings screen needs, each
 * derived from a matching input LiveData. A call such as loadSettings or selectCountry sets an
 * input, and Transformations.switchMap then moves the output to the repository LiveData for that
 * value, dropping the previous source. Country and region ids only trigger region and city
 * lookups; choosing between them is left to the caller.
 */
package ru.quavinia.android.ui.sympathy;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import java.util.List;

import ru.quavinia.android.repository.InfoGeoRepository;
import ru.quavinia.android.repository.SympathyRepository;
import ru.quavinia.android.vo.City;
import ru.quavinia.android.vo.Country;
import ru.quavinia.android.vo.Region;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.SympathySettings;

/**
 * <p>Sympathy search settings view model.</p>
 */
class SympathySettingsViewModel extends ViewModel {

    // input params

    private final MutableLiveData<Object> settingsTrigger =
            new MutableLiveData<>();

    /**
     * Each value posted here is passed to repo.saveSettings.
     */
    private final MutableLiveData<SympathySettings> settingsToSave =
            new MutableLiveData<>();

    private final MutableLiveData<Object> countriesTrigger =
            new MutableLiveData<>();

    /**
     * The region list is keyed by this country id, and the city list by the region id below.
     */
    private final MutableLiveData<Long> countryIdInput =
            new MutableLiveData<>();

    private final MutableLiveData<Long> regionIdInput =
            new MutableLiveData<>();

    // data from repository

    private final LiveData<Resource<SympathySettings>> settingsData;

    private final LiveData<Resource<Object>> saveResult;

    private final LiveData<Resource<List<Country>>> countriesData;

    private final LiveData<Resource<List<Region>>> regionsData;

    private final LiveData<Resource<List<City>>> citiesData;

    /**
     * View model constructor.
     *
     * @param repo sympathy users and search settings repository
     * @param infoGeoRepository information about geographical objects repository
     */
    public SympathySettingsViewModel(
            SympathyRepository repo,
            InfoGeoRepository infoGeoRepository) {

        // The trigger's value is ignored; every setValue, even null, starts a fresh
        // repo.getSettings() call.
        settingsData = Transformations.switchMap(settingsTrigger, input -> repo.getSettings());

        saveResult = Transformations.switchMap(settingsToSave, repo::saveSettings);

        countriesData = Transformations.switchMap(countriesTrigger, input ->
                infoGeoRepository.getCountries());

        // Setting the same id again still starts a new lookup, because setValue notifies every
        // time.
        regionsData = Transformations.switchMap(countryIdInput, infoGeoRepository::getRegions);

        citiesData = Transformations.switchMap(regionIdInput, infoGeoRepository::getCities);

    }

    public void selectRegion(Long id) {
        regionIdInput.setValue(id);
    }

    public void saveSettings(SympathySettings settings) {
        settingsToSave.setValue(settings);
    }

    public void selectCountry(Long id) {
        countryIdInput.setValue(id);
    }

    public LiveData<Resource<List<City>>> getCities() {
        return citiesData;
    }

    public LiveData<Resource<List<Country>>> getCountries() {
        return countriesData;
    }

    public LiveData<Resource<List<Region>>> getRegions() {
        return regionsData;
    }

    public LiveData<Resource<Object>> getSaveResult() {
        return saveResult;
    }

    public LiveData<Resource<SympathySettings>> getSettings() {
        return settingsData;
    }

    public void loadCountries() {
        // Null is posted only to fire the trigger.
        countriesTrigger.setValue(null);
    }

    public void loadSettings() {
        settingsTrigger.setValue(null);
    }
}
