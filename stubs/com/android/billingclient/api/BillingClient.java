package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play Billing's client, a store that answers unpaid: it connects, lists the
 * products it is asked about, owns no purchase and ends every purchase flow as cancelled by the
 * user. Answers come on the main looper, as the store's do.
 */
public class BillingClient {
    static final String CURRENCY = "USD";
    private static final String PRICE = "$0.99";
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_NOT_OWNED = 8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(OK));
        });
    }

    /**
     * Play Billing lists only products set up in the store; this stub invents details for every id
     * asked, each at $0.99 USD.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId, product.productType, PRICE));
        }
        handler.post(() -> responseListener.onProductDetailsResponse(new BillingResult(OK), new QueryProductDetailsResult(details)));
    }

    /**
     * Always an empty list here, whatever the product type; Play Billing returns the user's owned
     * purchases.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        handler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(OK), new ArrayList<>()));
    }

    /** The flow opens and the user leaves it without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (BillingFlowParams.ProductDetailsParams product : params.productDetailsParamsList) {
            Log.i("BillingClient", "purchase flow " + product.productDetails.getProductId() + ": cancelled by the user");
        }
        handler.post(() -> listener.onPurchasesUpdated(new BillingResult(USER_CANCELED), null));
        return new BillingResult(OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        // Play Billing consumes an owned purchase; here every token answers item not owned.
        handler.post(() -> responseListener.onConsumeResponse(new BillingResult(ITEM_NOT_OWNED), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(ITEM_NOT_OWNED)));
    }

    /** For tests only: hands the app a purchase as the store would after a purchase flow. */
    public void deliverPurchase(Purchase purchase) {
        handler.post(() -> listener.onPurchasesUpdated(new BillingResult(OK), Collections.singletonList(purchase)));
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Play Billing throws when no listener was set; this stub does not.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
