/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served to
 * this build. It holds only the members the app calls, in the shape of billing 5 to 7, and answers
 * unpaid: see BillingClient.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public final class AcknowledgePurchaseParams {
  private final String purchaseToken;

  private AcknowledgePurchaseParams(String purchaseToken) {
    this.purchaseToken = purchaseToken;
  }

  @NonNull
  public static Builder newBuilder() {
    return new Builder();
  }

  @NonNull
  String getPurchaseToken() {
    return purchaseToken;
  }

  public static final class Builder {
    private String purchaseToken;

    private Builder() {
    }

    @NonNull
    public Builder setPurchaseToken(@NonNull String purchaseToken) {
      this.purchaseToken = purchaseToken;
      return this;
    }

    @NonNull
    public AcknowledgePurchaseParams build() {
      if (purchaseToken == null) {
        throw new IllegalArgumentException("Purchase token must be set");
      }
      return new AcknowledgePurchaseParams(purchaseToken);
    }
  }
}
