/*
 * Exposes login and registration as LiveData responses driven by trigger events. Field values sit
 * in private MutableLiveData holders that are read with getValue inside switchMap. Each trigger
 * therefore starts one repository call with the current values and replaces the source of any
 * earlier call. OAuth registration has its own input, and its switchMap result is copied into a
 * MediatorLiveData.
 */
package ru.quavinia.android.ui.login;

import androidx.core.util.ObjectsCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import ru.quavinia.android.api.Response;
import ru.quavinia.android.api.vo.LoginError;
import ru.quavinia.android.api.vo.RegistrationError;
import ru.quavinia.android.repository.LoginRepository;
import ru.quavinia.android.repository.RegistrationRepository;
import ru.quavinia.android.vo.Login;
import ru.quavinia.android.vo.Registration;

/**
 * Login and registration read their field values only when they are triggered, so the setters must
 * run before triggerLogin() or triggerRegistration().
 */
public class IndexViewModel extends ViewModel {

    private final MutableLiveData<String> registerEmail = new MutableLiveData<>();

    private final MutableLiveData<String> registerPassword = new MutableLiveData<>();

    private final MutableLiveData<String> registerName = new MutableLiveData<>();

    /**
     * Set to null only to signal. setValue notifies on every call, so triggering twice runs
     * registration twice.
     */
    private final MutableLiveData<Object> registrationTrigger = new MutableLiveData<>();

    private final LiveData<Response<Registration, RegistrationError>> registrationResponse;

    private final MutableLiveData<String> loginEmail = new MutableLiveData<>();

    private final MutableLiveData<String> loginPassword = new MutableLiveData<>();

    private final MutableLiveData<Object> loginTrigger = new MutableLiveData<>();

    private final LiveData<Response<Login, LoginError>> loginResponse;

    private final MutableLiveData<OAuthCode> oauthCodeInput = new MutableLiveData<>();

    /**
     * Receives each OAuth registration response through addSource. Its switchMap source is active
     * only while the mediator itself has active observers.
     */
    private final MediatorLiveData<Response<Object, Object>> responseMediator;

    public IndexViewModel(RegistrationRepository registrationRepository,
                          LoginRepository loginRepository) {

        // Fields never set are passed as null, because getValue returns null for a holder that has
        // had no value.
        registrationResponse = Transformations.switchMap(registrationTrigger, input ->
                registrationRepository.register(registerEmail.getValue(), registerPassword.getValue(), registerName.getValue()));

        loginResponse = Transformations.switchMap(loginTrigger, input ->
                loginRepository.loginLive(loginEmail.getValue(), loginPassword.getValue()));

        responseMediator = new MediatorLiveData<>();

        // setValue is passed as the observer, so the mediator simply repeats each response the
        // OAuth call emits.
        responseMediator.addSource(Transformations.switchMap(oauthCodeInput, code ->
                registrationRepository.registerWithOAuth(code.token, code.userId, code.email, code.firstName, code.lastName)),
                responseMediator::setValue);
    }

    public void triggerLogin() {
        loginTrigger.setValue(null);
    }

    public void triggerRegistration() {
        registrationTrigger.setValue(null);
    }

    public LiveData<Response<Registration, RegistrationError>> getRegistrationResponse() {
        return registrationResponse;
    }

    public LiveData<Response<Login, LoginError>> getLoginResponse() {
        return loginResponse;
    }

    /**
     * ObjectsCompat.equals treats two nulls as equal, so a repeated value, null included, is not
     * written again.
     */
    public void setRegisterEmail(String email) {
        if (!ObjectsCompat.equals(registerEmail.getValue(), email)) {
            registerEmail.setValue(email);
        }
    }

    /**
     * Writes even an equal value. The holder is only read through getValue, so the stored result
     * is the same either way.
     */
    public void setRegisterPassword(String password) {
        registerPassword.setValue(password);
    }

    public void setRegisterName(String name) {
        if (!ObjectsCompat.equals(registerName.getValue(), name)) {
            registerName.setValue(name);
        }
    }

    public void setLoginEmail(String email) {
        if (!ObjectsCompat.equals(loginEmail.getValue(), email)) {
            loginEmail.setValue(email);
        }
    }

    public void setLoginPassword(String password) {
        if (!ObjectsCompat.equals(loginPassword.getValue(), password)) {
            loginPassword.setValue(password);
        }
    }

    /**
     * Carries the five OAuth values in the order registerWithOAuth receives them.
     */
    private static class OAuthCode {
        String token;
        String userId;
        String email;
        String firstName;
        String lastName;
    }
}
