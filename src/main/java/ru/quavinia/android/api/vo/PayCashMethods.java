/*
 * Gson wrapper exposing the "methods" array as a list of PaymentMethod.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.quavinia.android.vo.PaymentMethod;

/**
 * Other ways to pay for coins ("pay/cash#methods").
 */
public class PayCashMethods {
    /**
     * Stays null if the reply lacks the key, so callers get null rather than an empty list.
     */
    @SerializedName("methods")
    private List<PaymentMethod> methods;

    public List<PaymentMethod> getMethods() {
        return methods;
    }
}
