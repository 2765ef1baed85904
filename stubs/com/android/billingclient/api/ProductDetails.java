/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served to
 * this build. It holds only the members the app calls, in the shape of billing 5 to 7, and answers
 * unpaid: see BillingClient.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public final class ProductDetails {
  private final String productId;

  ProductDetails(@NonNull String productId) {
    this.productId = productId;
  }

  @NonNull
  public String getProductId() {
    return productId;
  }
}
