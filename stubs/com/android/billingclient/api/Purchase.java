/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served to
 * this build. It holds only the members the app calls, in the shape of billing 5 to 7, and answers
 * unpaid: see BillingClient.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

/**
 * Made only by BillingClient, for a completed purchase flow.
 */
public final class Purchase {

  public @interface PurchaseState {
    int PURCHASED = 1;
  }

  private final String productId;
  private final String purchaseToken;
  private boolean acknowledged = false;

  Purchase(@NonNull String productId, @NonNull String purchaseToken) {
    this.productId = productId;
    this.purchaseToken = purchaseToken;
  }

  @NonNull
  public List<String> getProducts() {
    return Collections.singletonList(productId);
  }

  public int getPurchaseState() {
    return PurchaseState.PURCHASED;
  }

  @NonNull
  public String getPurchaseToken() {
    return purchaseToken;
  }

  public boolean isAcknowledged() {
    return acknowledged;
  }

  void acknowledge() {
    acknowledged = true;
  }
}
