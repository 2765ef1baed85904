/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served to
 * this build. It holds only the members the app calls, in the shape of billing 5 to 7, and answers
 * unpaid: see BillingClient.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Works without a store: it connects at once, finds no purchase, offers every queried product,
 * and a launched purchase flow ends as cancelled by the user, so the product stays unpaid.
 * Listeners are called on the calling thread before each method returns.
 */
public class BillingClient {

  /** Response codes used here, numbered as in billing 5 to 7. */
  public @interface BillingResponseCode {
    int FEATURE_NOT_SUPPORTED = -2;
    int SERVICE_DISCONNECTED = -1;
    int OK = 0;
    int USER_CANCELED = 1;
    int ERROR = 6;
    int ITEM_ALREADY_OWNED = 7;
    int ITEM_NOT_OWNED = 8;
  }

  public @interface ProductType {
    String INAPP = "inapp";
  }

  /**
   * Test hook, for tests only (they live in this package under src/test): when true, a launched
   * purchase flow ends with the products bought instead of cancelled. No main code can reach it.
   */
  @VisibleForTesting
  static boolean purchaseFlowCompletes = false;

  /**
   * Purchases made through a completed flow, by product id. Static, as a store keeps them beyond
   * one client; tests clear it.
   */
  @VisibleForTesting
  static final Map<String, Purchase> purchases = new LinkedHashMap<>();

  private final PurchasesUpdatedListener listener;
  private boolean ready = false;

  private BillingClient(PurchasesUpdatedListener listener) {
    this.listener = listener;
  }

  @NonNull
  public static Builder newBuilder(@NonNull Context context) {
    return new Builder();
  }

  public boolean isReady() {
    return ready;
  }

  public void startConnection(@NonNull BillingClientStateListener stateListener) {
    ready = true;
    stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
  }

  public void endConnection() {
    ready = false;
  }

  @NonNull
  public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
    if (!ready) {
      return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected.");
    }
    if (!purchaseFlowCompletes) {
      listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Cancelled."), null);
      return new BillingResult(BillingResponseCode.OK, "");
    }
    List<Purchase> bought = new ArrayList<>();
    for (BillingFlowParams.ProductDetailsParams detailsParams : params.getProductDetailsParamsList()) {
      String productId = detailsParams.getProductDetails().getProductId();
      Purchase purchase = new Purchase(productId, UUID.randomUUID().toString());
      purchases.put(productId, purchase);
      bought.add(purchase);
    }
    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), bought);
    return new BillingResult(BillingResponseCode.OK, "");
  }

  public void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params,
      @NonNull AcknowledgePurchaseResponseListener responseListener) {
    for (Purchase purchase : purchases.values()) {
      if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
        purchase.acknowledge();
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
        return;
      }
    }
    responseListener.onAcknowledgePurchaseResponse(
        new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase has this token."));
  }

  public void queryPurchasesAsync(@NonNull QueryPurchasesParams params,
      @NonNull PurchasesResponseListener responseListener) {
    if (!ready) {
      responseListener.onQueryPurchasesResponse(
          new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected."), new ArrayList<>());
      return;
    }
    // Only in-app products are sold here.
    List<Purchase> found = ProductType.INAPP.equals(params.getProductType())
        ? new ArrayList<>(purchases.values()) : new ArrayList<>();
    responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), found);
  }

  public void queryProductDetailsAsync(@NonNull QueryProductDetailsParams params,
      @NonNull ProductDetailsResponseListener responseListener) {
    List<ProductDetails> details = new ArrayList<>();
    if (!ready) {
      responseListener.onProductDetailsResponse(
          new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected."), details);
      return;
    }
    for (QueryProductDetailsParams.Product product : params.getProductList()) {
      details.add(new ProductDetails(product.getProductId()));
    }
    responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
  }

  public static final class Builder {
    private PurchasesUpdatedListener listener;

    private Builder() {
    }

    @NonNull
    public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
      this.listener = listener;
      return this;
    }

    @NonNull
    public Builder enablePendingPurchases() {
      return this;
    }

    @NonNull
    public BillingClient build() {
      if (listener == null) {
        throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
      }
      return new BillingClient(listener);
    }
  }
}
