package ru.quavinia.android.repository

import android.app.Activity
import android.app.Application
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.crashlytics.android.Crashlytics

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.quavinia.android.AppExecutors
import ru.quavinia.android.api.CommandResponse
import ru.quavinia.android.api.MyLoveService
import ru.quavinia.android.database.MyLoveDatabase
import ru.quavinia.android.firebase.AnalyticsUtils
import ru.quavinia.android.firebase.Param
import ru.quavinia.android.vo.AugmentedSkuDetails
import ru.quavinia.android.vo.SimpleResult
import ru.quavinia.android.vo.SkuInvoice

class BillingRepository private constructor(
    private val application: Application,
    private val service: MyLoveService,
    private val database: MyLoveDatabase,
    private val executors: AppExecutors
) : PurchasesUpdatedListener, BillingClientStateListener {

    class Status(
        val state: State,
        val message: String? = null,
        val purchase: Purchase? = null
    )

    enum class State {
        DISCONNECTED,
        READY,
        PROCESSING,
        USER_CANCELED,
        SUCCESS,
        ERROR,
        UNAVAILABLE,
        NETWORK_ERROR
    }

    val status = MutableLiveData<Status>()
    lateinit var playStoreBillingClient: BillingClient

    private object AppSku {

        val coinSkus =
            listOf("coins_100_1", "coins_200", "coins_300", "coins_500", "coins_1000_1", "coins_5000", "coins_10000")
        val gallerySkus =
            listOf("gallery_1", "gallery_2", "gallery_3", "gallery_5", "gallery_10")
        val vipSkus =
            listOf("vip_7", "vip_25", "vip_50", "vip_100")
        val upSkus =
            listOf("up_1", "up_2", "up_3", "up_5", "up_10")
        val surpriseSkus =
            listOf("surprise_100", "surprise_300", "surprise_500", "surprise_1000")

        val allSkus = coinSkus + gallerySkus + vipSkus + upSkus + surpriseSkus
    }

    fun getSkuDetails2(type: String): LiveData<List<AugmentedSkuDetails>> =
        database.skuDetailsDao().getSkuDetails(type)

    override fun onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected")
        status.a(
            Status(
                State.DISCONNECTED
            )
        )

        connectToPlayBillingService()
    }

    fun launchBillingFlow(
        activity: Activity,
        skuDetails: SkuDetails,
        invoiceId: Long
    ) {

        executors.diskIO().execute {
            database.invoiceDao().insert(
                SkuInvoice(
                    skuDetails.f(),
                    invoiceId
                )
            )
            val col: String? = resolveSkuName(skuDetails.f())
            val flowParams = BillingFlowParams
                .j()
                .a(skuDetails)
                .a(col)
                .a()
            playStoreBillingClient.a(activity, flowParams)
        }
    }

    fun launchPurchaseFlow(
        activity: Activity,
        augmentedSkuDetails: AugmentedSkuDetails,
        invoiceId: Long
    ) {
        launchBillingFlow(activity, SkuDetails(augmentedSkuDetails.originalJson), invoiceId)
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.b()) {
            // setup succeeded
            0 -> {
                Log.d(TAG, "onBillingSetupFinished successfully")
                status.b(
                    Status(
                        State.READY
                    )
                )
                queryPurchasesAsync()
            }
            // Google Play billing unavailable
            3 -> {
                AnalyticsUtils.logEvent("billing_problem", Param.of("description", "gp unavailable"))
                Log.d(TAG, billingResult.a())
                status.a(
                    Status(
                        State.UNAVAILABLE,
                        billingResult.a()
                    )
                )
            }
            else -> {
                AnalyticsUtils.logEvent("billing_problem")
                Log.d(TAG, billingResult.a())
                status.a(
                    Status(
                        State.ERROR,
                        billingResult.a()
                    )
                )
            }
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchaseList: List<Purchase>?
    ) {
        when (billingResult.b()) {
            // purchases updated successfully
            0 -> purchaseList?.let { processPurchases(it.toSet()) }
            // user canceled
            1 -> status.a(
                Status(
                    State.USER_CANCELED,
                    billingResult.a()
                )
            )
            // item already owned
            7 -> {
                Log.d(TAG, billingResult.a())
                status.a(
                    Status(
                        State.ERROR
                    )
                )
                queryPurchasesAsync()
                AnalyticsUtils.logEvent("consume_purchase", Param.of("method", "already_owned"))
            }
            // Google Play service disconnected
            -1 -> {
                AnalyticsUtils.logEvent("billing_problem", Param.of("description", "gp disconnected"))
                status.a(
                    Status(
                        State.DISCONNECTED
                    )
                )
                connectToPlayBillingService()
            }
            else -> {
                AnalyticsUtils.logEvent("billing_problem")
                status.a(Status(State.ERROR))
                Log.i(TAG, billingResult.a())
            }
        }
    }

    private fun consumePurchase(invoiceId: Long,
                                purchase: Purchase) {
        Log.d(TAG, "tryConsumePurchase foreach it is $purchase")
        val consumeParams = ConsumeParams
            .c()
            .b(purchase.e())
            .a(invoiceId.toString())
            .a()

        playStoreBillingClient.a(consumeParams) { billingResult, _ ->
            when (billingResult.b()) {
                0 -> {
                    savePurchase(purchase)
                    status.b(
                        Status(
                            State.SUCCESS,
                            purchase = purchase
                        )
                    )
                }
                else -> {
                    AnalyticsUtils.logEvent("purchase_failure")
                    Log.w(TAG, billingResult.a())
                    status.b(
                        Status(
                            State.ERROR,
                            billingResult.a()
                        )
                    )
                }
            }
        }
    }

    private fun savePurchase(purchase: Purchase) {
        AnalyticsUtils.logEvent(
            "ecommerce_purchase",
            Param.of("transaction_id", purchase.a())
        )
        executors.diskIO().execute {
            database.purchaseDao().removePurchase(purchase)
        }
    }

    private fun processPurchases(purchasesResult: Set<Purchase>) {
        if(purchasesResult.isEmpty()) return

        executors.diskIO().execute {
            Log.d(TAG, "processPurchases called")

            val successfulPurchases = HashSet<Purchase>(purchasesResult.size)

            Log.d(TAG, "processPurchases newBatch content $purchasesResult")

            for (purchase in purchasesResult) {

                when (purchase.d()) {
                    // purchased
                    1 -> if (verifyPurchase(purchase)) {
                        successfulPurchases.add(purchase)
                    }
                    // pending
                    2 ->
                        Log.d(TAG, "Received a pending purchase of SKU: ${purchase.g()}")

                }
            }

            val consumables = arrayListOf<Purchase>()
            val nonConsumables = arrayListOf<Purchase>()
            for (purchase in successfulPurchases) {
                if (AppSku.allSkus.contains(purchase.g())) {
                    consumables.add(purchase)
                } else {
                    nonConsumables.add(purchase)
                }
            }

            val purchasesResult = Pair(consumables, nonConsumables)

            Log.d(TAG, "processPurchases consumables content ${purchasesResult.first}")
            Log.d(TAG, "processPurchases non-consumables content ${purchasesResult.second}")

            val dbPurchases = database.purchaseDao().all

            Log.d(TAG, "processPurchases purchases in the lcl db ${dbPurchases.size}")

            database.purchaseDao().insertPurchases(*successfulPurchases.toTypedArray())

            handleConsumablePurchases(purchasesResult.first)
        }
    }

    private fun handleConsumablePurchases(consumables: List<Purchase>) {
        Log.d(TAG, "handleConsumablePurchasesAsync called")

        for (purchase in consumables) {
            approvePurchase(purchase)
        }
    }

    private fun verifyPurchase(purchase: Purchase): Boolean {
        return true
    }

    private fun resolveSkuName(sku: String): String? {
        return null
    }

    private fun connectToPlayBillingService(): Boolean {
        Log.d(TAG, "connectToPlayBillingService")
        if (!playStoreBillingClient.b()) {
            playStoreBillingClient.a(this)
            return true
        }
        return false
    }

    private fun initBillingClient() {
        playStoreBillingClient =
            BillingClient
                .newBuilder(application.applicationContext)
                .b()
                .setListener(this)
                .build()
        connectToPlayBillingService()
    }

    private fun isSubscriptionSupported2(): Boolean {
        val billingResult = playStoreBillingClient.a("subscriptions")
        var succeeded = false
        when (billingResult.b()) {
            // service disconnected
            -1 -> connectToPlayBillingService()
            0 -> succeeded = true
            else -> Log.w(TAG, "isSubscriptionSupported() error: ${billingResult.a()}")
        }
        return succeeded
    }

    fun querySkuDetailsAsync(
        skuType: String,
        type: String,
        skuList: List<String>
    ) {
        val params = SkuDetailsParams
            .c()
            .a(skuList)
            .a(skuType)
            .a()
        Log.d(TAG, "querySkuDetailsAsync for $skuType")
        playStoreBillingClient.a(params) { billingResult, skuDetailsList ->
            when (billingResult.b()) {
                0 -> {
                    for (details in skuDetailsList ?: emptyList()) {
                        executors.diskIO().execute {
                            database.skuDetailsDao().insert(details, type)
                        }
                    }
                }
                else -> Log.e(TAG, billingResult.a())
            }
        }
    }

    fun startDataSourceConnections() {
        playStoreBillingClient.a()
        Log.d(TAG, "startDataSourceConnections")
    }

    fun queryPurchasesAsync() {
        Log.d(TAG, "queryPurchasesAsync called")
        val purchasesResult = HashSet<Purchase>()
        val result = playStoreBillingClient.b("inapp")
        Log.d(TAG, "queryPurchasesAsync INAPP results: ${result?.a()?.size}")
        result?.a()?.let { purchasesResult.addAll(it) }
        if (isSubscriptionSupported2()) {
            val resultSubs = playStoreBillingClient.b("subs")
            resultSubs?.a()?.let { purchasesResult.addAll(it) }
            Log.d(TAG, "queryPurchasesAsync SUBS results: ${resultSubs?.a()?.size}")
        }

        processPurchases(purchasesResult)
    }

    fun connect() {
        status.b(Status(State.DISCONNECTED))
        Log.d(TAG, "startDataSourceConnections")
        initBillingClient()
    }

    private fun approvePurchase(purchase: Purchase) {
        val sku = database.invoiceDao().getBySku(purchase.g())
        val invoiceId = sku?.invoiceId
        if (invoiceId == null) {
            AnalyticsUtils.logEvent("purchase_failure", Param.of("method", "invoice_not_found"))
            status.a(
                Status(
                    State.ERROR,
                    "Invoice not found"
                )
            )
            return
        }

        status.a(
            Status(
                State.PROCESSING,
                null
            )
        )

        val call = service.androidPayCashInvoice(invoiceId, purchase.c(), purchase.f())
        call.a(object : Callback<CommandResponse<SimpleResult>> {
            override fun a(call: Call<CommandResponse<SimpleResult>>, t: Throwable) {
                val message = String.format(
                    "Purchase approve retrofit error: %s",
                    t.localizedMessage
                )
                Crashlytics.a(Log.DEBUG, TAG, message)
                Crashlytics.a(t)
                status.b(
                    Status(
                        State.NETWORK_ERROR,
                        t.message
                    )
                )
            }

            override fun a(
                call: Call<CommandResponse<SimpleResult>>,
                response: Response<CommandResponse<SimpleResult>>
            ) {
                if (response.a() != null && response.c()) {
                    val result = response.a()?.result
                    val error = response.a()?.error
                    if (result == null) {
                        if (error != null) {
                            if (error.message?.contains("duplicated orderId") == true) {
                                AnalyticsUtils.logEvent(
                                    "consume_purchase",
                                    Param.of("method", "duplicated_order")
                                )
                            } else {
                                Crashlytics.a(Log.ERROR, TAG, error.message)
                                Crashlytics.a(Throwable())
                                status.b(
                                    Status(
                                        State.ERROR,
                                        error.message
                                    )
                                )
                                return
                            }
                        } else {
                            return
                        }
                    } else {
                        if (!result.result) {
                            val message = String.format(
                                "Approve purchase result is false. Order ID: %s",
                                purchase.b()
                            )
                            Crashlytics.a(Log.ERROR, TAG, message)
                            Crashlytics.a(Throwable())
                            status.b(
                                Status(
                                    State.ERROR,
                                    message
                                )
                            )
                            return
                        } else {
                            AnalyticsUtils.logEvent(
                                "consume_purchase",
                                Param.of("method", "normal")
                            )
                        }
                    }

                    consumePurchase(invoiceId, purchase)
                }
            }
        })
    }

    companion object {

        private const val TAG = "BillingRepository"

        @Volatile private var INSTANCE: BillingRepository? = null

        fun getInstance(
            application: Application,
            api: MyLoveService,
            db: MyLoveDatabase,
            executors: AppExecutors
        ): BillingRepository =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: BillingRepository(
                    application,
                    api,
                    db,
                    executors
                ).also { INSTANCE = it }
            }
    }
}
