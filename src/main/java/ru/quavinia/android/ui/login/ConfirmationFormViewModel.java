/*
 * Backs a registration confirmation form. It loads country, region and city lists, tracks GPS
 * state and a reverse location lookup, holds the birth-date parts, and sends the final
 * confirmation. Every result LiveData is wired once in the constructor with
 * Transformations.switchMap over an input LiveData. So each setValue on an input starts a fresh
 * repository call and drops the previous source, as long as the result is being observed. Trigger
 * inputs carry null only as a signal, and day, month and year are plain holders that the view
 * reads and writes directly.
 */
package ru.quavinia.android.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import java.util.List;

import ru.quavinia.android.api.vo.RegConfirmation;
import ru.quavinia.android.repository.InfoGeoRepository;
import ru.quavinia.android.repository.RegistrationRepository;
import ru.quavinia.android.repository.UtilRepository;
import ru.quavinia.android.utils.LocationLiveData;
import ru.quavinia.android.vo.CalendarDate;
import ru.quavinia.android.vo.City;
import ru.quavinia.android.vo.Country;
import ru.quavinia.android.vo.GpsStatus;
import ru.quavinia.android.vo.Region;
import ru.quavinia.android.vo.Resource;

public class ConfirmationFormViewModel extends ViewModel {

    /**
     * Setting this to null reloads the country list. MutableLiveData.setValue notifies on every
     * call, even with an unchanged value, so repeated nulls still fire.
     */
    private final MutableLiveData<Object> countryTrigger = new MutableLiveData<>();

    private final LiveData<Resource<List<Country>>> countries;

    private final MutableLiveData<Object> gpsTrigger = new MutableLiveData<>();

    private final LiveData<Pair<GpsStatus, Location>> gpsState;

    private final MutableLiveData<Long> year = new MutableLiveData<>();

    private final MutableLiveData<Long> countryId = new MutableLiveData<>();

    private final MutableLiveData<Long> month = new MutableLiveData<>();

    private final MutableLiveData<Long> regionId = new MutableLiveData<>();

    private final LiveData<Resource<List<Region>>> regions;

    private final LiveData<Resource<List<City>>> cities;

    private final MutableLiveData<Long> day = new MutableLiveData<>();

    private final MutableLiveData<Object> registrationTrigger = new MutableLiveData<>();

    private final LiveData<Resource<Object>> registrationResult;

    private final LiveData<Resource<RegConfirmation>> confirmation;

    private final MutableLiveData<Settings> settingsInput = new MutableLiveData<>();

    private final MutableLiveData<Location> locationInput = new MutableLiveData<>();

    private final LiveData<Resource<ru.quavinia.android.vo.Location>> locationResult;

    @SuppressLint("MissingPermission")
    ConfirmationFormViewModel(Context context, InfoGeoRepository infoGeoRepository,
                              RegistrationRepository registrationRepository,
                              UtilRepository utilRepository) {

        countries = Transformations.switchMap(countryTrigger, input -> infoGeoRepository.getCountries());
        regions = Transformations.switchMap(countryId, infoGeoRepository::getRegions);
        cities = Transformations.switchMap(regionId, infoGeoRepository::getCities);

        // Asks the repository for the confirmation data each time loadConfirmation fires; the
        // trigger's value itself is ignored.
        confirmation = Transformations.switchMap(registrationTrigger, input -> {
            return registrationRepository.getRegConfirmation();
        });

        // Each confirmRegistration call starts exactly one new send. The switch stops listening to
        // the LiveData of any earlier send.
        registrationResult = Transformations.switchMap(settingsInput, settings -> {
            return registrationRepository.sendRegConfirmation(settings.name, settings.birthDate, settings.cityId);
        });

        // A new LocationLiveData is built for every requestGpsState call, so each request starts
        // its own location stream.
        gpsState = Transformations.switchMap(gpsTrigger, input -> new LocationLiveData(context, 1));

        // Each location set through setLocation is resolved by the repository, with longitude
        // passed before latitude.
        locationResult = Transformations.switchMap(locationInput, location -> {
            return utilRepository.getLocation(location.getLongitude(), location.getLatitude());
        });
    }

    public void confirmRegistration(String name, CalendarDate birthDate, long cityId) {
        Settings settings = new Settings();
        settings.name = name;
        settings.birthDate = birthDate;
        settings.cityId = cityId;

        settingsInput.setValue(settings);
    }

    /**
     * Fires countries, regions and cities in that order and sets both ids without comparing them.
     * All three lists therefore reload even when the ids are unchanged, unlike setCountryId and
     * setRegionId.
     */
    public void setCountryAndRegion(long countryId, long regionId) {
        countryTrigger.setValue(null);
        this.countryId.setValue(countryId);
        this.regionId.setValue(regionId);
    }

    public void setLocation(Location location) {
        locationInput.setValue(location);
    }

    public LiveData<Resource<List<Country>>> getCountries() {
        return countries;
    }

    public LiveData<Pair<GpsStatus, Location>> getGpsState() {
        return gpsState;
    }

    public LiveData<Resource<List<Region>>> getRegions() {
        return regions;
    }

    public void loadCountries() {
        countryTrigger.setValue(null);
    }

    public void loadConfirmation() {
        registrationTrigger.setValue(null);
    }

    public void requestGpsState() {
        gpsTrigger.setValue(null);
    }

    public LiveData<Resource<ru.quavinia.android.vo.Location>> getLocationResult() {
        return locationResult;
    }

    public void setRegionId(Long regionId) {
        // regionId must be non-null because equals is called on it. An equal value is skipped, so
        // the same city list is not requested twice.
        if (!regionId.equals(this.regionId.getValue())) {
            this.regionId.setValue(regionId);
        }
    }

    public void setCountryId(Long countryId) {
        // countryId must be non-null for the same reason. Repeating the current country does not
        // reload its regions.
        if (!countryId.equals(this.countryId.getValue())) {
            this.countryId.setValue(countryId);
        }
    }

    public void setDay(Long day) {
        this.day.setValue(day);
    }

    public void setYear(Long year) {
        this.year.setValue(year);
    }

    public void setMonth(Long month) {
        this.month.setValue(month);
    }

    public LiveData<Resource<RegConfirmation>> getConfirmation() {
        return confirmation;
    }

    public LiveData<Resource<Object>> getRegistrationResult() {
        return registrationResult;
    }

    public LiveData<Resource<List<City>>> getCities() {
        return cities;
    }

    /**
     * Returned as MutableLiveData so the view can both observe and write the day; month and year
     * follow the same pattern.
     */
    public MutableLiveData<Long> getDay() {
        return day;
    }

    public MutableLiveData<Long> getYear() {
        return year;
    }

    public MutableLiveData<Long> getMonth() {
        return month;
    }

    /**
     * Bundles the three submission values into one LiveData value, so a single setValue starts one
     * request with all of them.
     */
    private class Settings {
        String name;
        CalendarDate birthDate;
        long cityId;
    }
}
