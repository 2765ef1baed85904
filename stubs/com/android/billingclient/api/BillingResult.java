/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served to
 * this build. It holds only the members the app calls, in the shape of billing 5 to 7, and answers
 * unpaid: see BillingClient.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public final class BillingResult {
  private final int responseCode;
  private final String debugMessage;

  BillingResult(int responseCode, @NonNull String debugMessage) {
    this.responseCode = responseCode;
    this.debugMessage = debugMessage;
  }

  public int getResponseCode() {
    return responseCode;
  }

  @NonNull
  public String getDebugMessage() {
    return debugMessage;
  }
}
