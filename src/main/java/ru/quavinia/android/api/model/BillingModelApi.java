/*
 * Empty interface that declares no methods, so implementing it requires nothing.
 */
package ru.quavinia.android.api.model;

public interface BillingModelApi {

}
