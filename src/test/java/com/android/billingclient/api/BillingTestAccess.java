package com.android.billingclient.api;

/** Test-side access to the billing stand-in's test hook (package-private there). */
public final class BillingTestAccess {

  private BillingTestAccess() {
  }

  /** Makes a launched purchase flow end with the product bought, or unpaid again. */
  public static void setPurchaseFlowCompletes(boolean completes) {
    BillingClient.purchaseFlowCompletes = completes;
  }

  /** Puts the stand-in back to unpaid: no completed flow, no purchases kept. */
  public static void reset() {
    BillingClient.purchaseFlowCompletes = false;
    BillingClient.purchases.clear();
  }
}
