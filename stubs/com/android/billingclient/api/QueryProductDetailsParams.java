/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served to
 * this build. It holds only the members the app calls, in the shape of billing 5 to 7, and answers
 * unpaid: see BillingClient.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
  private final List<Product> productList;

  private QueryProductDetailsParams(List<Product> productList) {
    this.productList = productList;
  }

  @NonNull
  public static Builder newBuilder() {
    return new Builder();
  }

  @NonNull
  List<Product> getProductList() {
    return productList;
  }

  public static final class Builder {
    private List<Product> productList;

    private Builder() {
    }

    @NonNull
    public Builder setProductList(@NonNull List<Product> productList) {
      this.productList = new ArrayList<>(productList);
      return this;
    }

    @NonNull
    public QueryProductDetailsParams build() {
      if (productList == null || productList.isEmpty()) {
        throw new IllegalArgumentException("Product list cannot be empty.");
      }
      return new QueryProductDetailsParams(productList);
    }
  }

  public static final class Product {
    private final String productId;
    /**
     * BillingClient in these stubs reads only the id, never this type, so queryProductDetailsAsync
     * returns details for every product whatever id and type are set, where Play Billing returns
     * only products the store lists under that type.
     */
    private final String productType;

    private Product(String productId, String productType) {
      this.productId = productId;
      this.productType = productType;
    }

    @NonNull
    public static Builder newBuilder() {
      return new Builder();
    }

    @NonNull
    String getProductId() {
      return productId;
    }

    @NonNull
    String getProductType() {
      return productType;
    }

    public static final class Builder {
      private String productId;
      private String productType;

      private Builder() {
      }

      @NonNull
      public Builder setProductId(@NonNull String productId) {
        this.productId = productId;
        return this;
      }

      @NonNull
      public Builder setProductType(@NonNull String productType) {
        this.productType = productType;
        return this;
      }

      @NonNull
      public Product build() {
        if (productId == null || productType == null) {
          throw new IllegalArgumentException("Product id and product type must be set.");
        }
        return new Product(productId, productType);
      }
    }
  }
}
