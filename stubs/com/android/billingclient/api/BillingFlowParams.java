/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served to
 * this build. It holds only the members the app calls, in the shape of billing 5 to 7, and answers
 * unpaid: see BillingClient.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Play Billing, this stub keeps only the list of product details and has none of the other
 * settings a purchase flow can take, such as account or offer data.
 */
public final class BillingFlowParams {
  private final List<ProductDetailsParams> productDetailsParamsList;

  private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList) {
    this.productDetailsParamsList = productDetailsParamsList;
  }

  @NonNull
  public static Builder newBuilder() {
    return new Builder();
  }

  @NonNull
  List<ProductDetailsParams> getProductDetailsParamsList() {
    return productDetailsParamsList;
  }

  public static final class Builder {
    private List<ProductDetailsParams> productDetailsParamsList;

    private Builder() {
    }

    @NonNull
    public Builder setProductDetailsParamsList(@NonNull List<ProductDetailsParams> productDetailsParamsList) {
      this.productDetailsParamsList = new ArrayList<>(productDetailsParamsList);
      return this;
    }

    @NonNull
    public BillingFlowParams build() {
      if (productDetailsParamsList == null || productDetailsParamsList.isEmpty()) {
        throw new IllegalArgumentException("Details of the products must be provided.");
      }
      return new BillingFlowParams(productDetailsParamsList);
    }
  }

  public static final class ProductDetailsParams {
    private final ProductDetails productDetails;

    private ProductDetailsParams(ProductDetails productDetails) {
      this.productDetails = productDetails;
    }

    @NonNull
    public static Builder newBuilder() {
      return new Builder();
    }

    @NonNull
    ProductDetails getProductDetails() {
      return productDetails;
    }

    public static final class Builder {
      private ProductDetails productDetails;

      private Builder() {
      }

      @NonNull
      public Builder setProductDetails(@NonNull ProductDetails productDetails) {
        this.productDetails = productDetails;
        return this;
      }

      /**
       * Unlike Play Billing, whose ProductDetailsParams builder also takes an offer token and
       * requires one for subscription products, this stub has no offer token, so only a product's
       * details are carried to BillingClient.
       */
      @NonNull
      public ProductDetailsParams build() {
        if (productDetails == null) {
          throw new IllegalArgumentException("ProductDetails is required for constructing ProductDetailsParams.");
        }
        return new ProductDetailsParams(productDetails);
      }
    }
  }
}
