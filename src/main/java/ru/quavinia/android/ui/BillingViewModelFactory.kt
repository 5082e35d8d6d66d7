/*
 * Creates BillingViewModel with the context, repository and preferences held by the factory, so
 * the model can take constructor arguments.
 */
package ru.quavinia.android.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.quavinia.android.utils.AppPreferences

class BillingViewModelFactory(
    private val context: Context,
    private val webBillingRepository: WebBillingRepository,
    private val preferences: AppPreferences,
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any class that BillingViewModel can't be assigned to is rejected, and the unchecked cast
        // below relies on this check.
        if (!modelClass.isAssignableFrom(BillingViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        @Suppress("UNCHECKED_CAST")
        return BillingViewModel(context, webBillingRepository, preferences) as T
    }
}
