/*
 * Gates the detail view behind a one-time in-app product, using the Play Billing client on top of
 * the shared main-activity base. onCreate builds the client with purchasesUpdatedListener, and
 * onResume connects it while the detail is unpurchased. After setup succeeds, the state listener
 * queries owned in-app purchases. If none holds the detail product, setDetailProduct fetches its
 * ProductDetails, which canShowDetail later uses to launch the purchase flow. The flag
 * state.isDetailPurchased is written by several callbacks, and once it is true, reconnects and
 * queries stop.
 */
package com.melritra.guide.birdlist.activity

import android.os.Bundle
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.melritra.guide.birdlist.R
import com.melritra.guidelib.common.activity.ActivityHelperInterface
import com.melritra.guidelib.main.activity.AbstractMainActivity
import com.melritra.guidelib.main.activity.DistributionType
import com.melritra.guidelib.main.activity.MainFabType
import com.melritra.guidelib.main.model.Entity

class MainActivity : AbstractMainActivity() {

    override val activityHelper: ActivityHelperInterface = ActivityHelper

    private var isFreeVersion = false
    /**
     * Assigned in onCreate and read by canShowDetail and every listener below, so none of them may
     * run before onCreate.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Stays null until setDetailProduct's query returns the detail product; canShowDetail can
     * launch the billing flow only once it is set.
     */
    private var productDetails: ProductDetails? = null
    /**
     * Written on each product-details response; it picks which toast canShowDetail shows when
     * product details are missing.
     */
    private var featureNotSupported: Boolean = false

    override val fabType: MainFabType = MainFabType.IMAGE_KEY

    /**
     * Region text appears only for breeding distributions; every other distribution type hides it.
     */
    override fun getRegionDisplayType(distributionType: DistributionType) =
        if (distributionType == DistributionType.BREEDING) RegionDisplayType.TEXT else RegionDisplayType.GONE

    override val isFree: Boolean get() = isFreeVersion


    /**
     * Returns true only when the detail is already purchased or the entity's family is on the free
     * list. Every other path returns false, even after a billing flow is launched, because the
     * purchase outcome arrives later in purchasesUpdatedListener.
     */
    override fun canShowDetail(entity: Entity?): Boolean {
        if (state.isDetailPurchased) return true

        // Details of these families are available without a purchase.
        val ids1 = listOf(
            R.id.taxonomy_struthionidae,
            R.id.taxonomy_picidae,
            R.id.taxonomy_fringillidae
        )
        // A null entity skips the free-family check and falls through to billing.
        if (entity != null && ids1.contains(entity.taxonomyResId)) return true

        if (billingClient.isReady) {
            // Copied to a local so the null check smart-casts, since the query callback writes the
            // field.
            val productDetails = productDetails
            if (productDetails != null) {
                val productDetailsParams =
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
                    )
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParams)
                    .build()
                // This result covers only the launch; whether the user bought is delivered to
                // purchasesUpdatedListener.
                val billingResult = billingClient.launchBillingFlow(this, billingFlowParams)
                Log.i(TAG, "launchBillingFlow response code: ${billingResult.responseCode}.")
            } else {
                Log.e(
                    TAG,
                    "Product details are not available (featureNotSupported: $featureNotSupported)."
                )
                if (featureNotSupported) displayToast(R.string.main_detail_feature_not_supported)
                else displayToast(R.string.main_detail_product_not_set)
            }
        } else {
            // Reconnects so that a later call can succeed; this call still ends by returning
            // false.
            billingClient.startConnection(billingClientStateListener)
            Log.e(TAG, "BillingClient is not ready. Can not launch billing flow. Connection is restarted.")
            displayToast(R.string.main_billing_client_connection_lost_retry)
        }
        return false
    }


    /**
     * Receives outcomes of launchBillingFlow. Under OK, only the first purchase containing the
     * detail product is checked, and only a PURCHASED, unacknowledged one is acknowledged; a
     * PENDING purchase leads to no action here.
     */
    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK ->
                    if (purchases != null) {
                        val thePurchase = purchases.firstOrNull { purchase: Purchase ->
                            purchase.products.contains(DETAIL_PRODUCT)
                        }
                        if (thePurchase != null && thePurchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            if (!thePurchase.isAcknowledged) {
                                val acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(thePurchase.purchaseToken)
                                        .build()
                                // The flag and the toast are set inside the acknowledge callback,
                                // so they follow completion of that call rather than the purchase
                                // result itself.
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams) {
                                    state.isDetailPurchased = true
                                    Log.i(TAG, "The detail product is purchased.")
                                    displayToast(R.string.main_purchase_detail_acknowledged)
                                }
                            }
                        }
                    }
                BillingClient.BillingResponseCode.USER_CANCELED -> {
                    // Don't mention this to the user.
                }
                // The response alone shows ownership, so the flag is set without looking at the
                // purchase list.
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    state.isDetailPurchased = true
                    Log.i(TAG, "The detail product is already owned.")
                    displayToast(R.string.main_purchase_update_item_already_owned_retry)
                }
                BillingClient.BillingResponseCode.ERROR -> {
                    Log.e(
                        TAG,
                        "There was a billing response error code: ${billingResult.responseCode}."
                    )
                    displayToast(R.string.main_purchase_update_error_retry)
                }
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                    Log.e(
                        TAG,
                        "Service was disconnected and purchase could not be acknowledged. Will reconnect."
                    )
                    // After reconnecting, onBillingSetupFinished queries purchases again, which
                    // can pick up this purchase through purchaseResponseListener.
                    billingClient.startConnection(billingClientStateListener)
                    displayToast(R.string.main_purchase_update_service_disconnected_retry)
                }
                else -> {
                    Log.e(
                        TAG,
                        "Unexpected billing response code: ${billingResult.responseCode}."
                    )
                    // The resource string takes the numeric response code as its format argument.
                    val message = getString(R.string.main_purchase_update_unexpected_response_retry)
                        .format(billingResult.responseCode)
                    displayToast(message)
                }
            }
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // enablePendingPurchases lets the client accept purchases still awaiting payment; those
        // reach the listener in the PENDING state.
        billingClient =
            BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the billing connection opened for this activity.
        billingClient.endConnection()
    }


    override fun onResume() {
        super.onResume()
        // Connects only while the detail is unpurchased and the client is not already connected,
        // so resumes after a purchase make no billing calls.
        if (!state.isDetailPurchased)
            if (!billingClient.isReady) billingClient.startConnection(billingClientStateListener)
    }

    /**
     * Drives the connection lifecycle. On disconnect it reconnects while the detail is
     * unpurchased. On successful setup it queries owned in-app purchases, whose answer goes to
     * purchaseResponseListener.
     */
    private val billingClientStateListener: BillingClientStateListener =
        object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                Log.i(TAG, "Billing service disconnected.")
                if (!state.isDetailPurchased) {
                    // Passing this reuses the same listener, so every disconnect triggers another
                    // reconnect until the flag is set.
                    billingClient.startConnection(this)
                }
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Billing client successfully set up.")
                    if (!state.isDetailPurchased) {
                        if (billingClient.isReady) {
                            val params =
                                QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build()
                            billingClient.queryPurchasesAsync(params, purchaseResponseListener)
                        } else {
                            Log.e(TAG, "BillingClient is not ready. Can not query purchases.")
                        }
                    }
                } else {
                    // A failed setup is only logged; the next onResume or canShowDetail call
                    // starts another connection.
                    Log.w(
                        TAG,
                        "Billing client not set up (responseCode: ${billingResult.responseCode}, debugMessage: ${billingResult.debugMessage})."
                    )
                }
            }
        }

    /**
     * Recomputes the flag from the owned in-app purchases, ignoring the response code. For
     * example, a single purchase with products [detail] in the PENDING state yields false, so
     * setDetailProduct runs to prepare the purchase flow.
     */
    private val purchaseResponseListener = PurchasesResponseListener { _, purchases ->
        state.isDetailPurchased =
            purchases.any {
                it.products.contains(DETAIL_PRODUCT)
                        && it.purchaseState == Purchase.PurchaseState.PURCHASED
            }
        if (state.isDetailPurchased) {
            Log.i(TAG, "Detail is purchased.")
        } else {
            setDetailProduct()
        }
    }

    /**
     * Fetches details for the single detail product asynchronously. The result lands only in
     * productDetails, so a canShowDetail call made before the callback still sees null.
     */
    private fun setDetailProduct() {
        if (!billingClient.isReady) {
            Log.e(TAG, "BillingClient is not ready. Can not set product details.")
            return
        }

        // queryProductDetailsAsync expects a 'list' of products because it can fetch multiple in a single call
        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(DETAIL_PRODUCT)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        )
        val params = QueryProductDetailsParams.newBuilder().setProductList(productList).build()

        billingClient.queryProductDetailsAsync(params) { billingResult, queryProductDetailsResult ->
            featureNotSupported = billingResult.responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                val productDetailsList = queryProductDetailsResult
                // A response without the detail product leaves any earlier productDetails value in
                // place.
                productDetailsList.firstOrNull { it.productId == DETAIL_PRODUCT }?.let { productDetails = it }
            } else {
                Log.e(TAG, "Could not set detail product (response code: ${billingResult.responseCode}, debug message: ${billingResult.debugMessage}).")
            }
        }
    }

    companion object {
        private const val TAG = "MainActivity"
        /**
         * The product id matched in purchase lists and requested in setDetailProduct.
         */
        private const val DETAIL_PRODUCT = "detail"
    }

}
