/*
 * Connects to Google Play Billing, loads details for seven one-time products and two
 * subscriptions, and turns purchases into app state. Subscriptions and life_time are stored
 * through SubscriptionStore, and coin packs are consumed and then granted through a
 * StatusListener. initialize creates the single instance: its constructor builds the client, and
 * connect starts setup, whose callback resets shared lists and flags and then fires the detail and
 * purchase queries. The flags subsQueried and inappQueried gate notifyIfReady, which clears the
 * stored subscription when no owned purchase was seen and hands subscription details to the
 * PurchaseListener. New purchases arrive through the listener built in setupBillingClient.
 */
package dalmelix.karavan.sudoku.subscription;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.audio.SessionFlags;
import app.core.StatusListener;
import app.purchase.PurchaseFormatter;
import app.purchase.PurchaseItem;
import analytics.Analytics;
import security.SignatureVerifier;

/**
 * Implements PurchasesResponseListener so the instance itself can be passed as the callback of the
 * subscription purchase query made from querySubscriptionDetails; that callback is the class-level
 * onQueryPurchasesResponse.
 */
public class BillingManager implements PurchasesUpdatedListener, PurchasesResponseListener {

    /**
     * Holds the life_time details added by queryInAppDetails plus every subscription details
     * object added by querySubscriptionDetails; getLifetimeDetails returns this same list, not a
     * copy.
     */
    private ArrayList detailsList = new ArrayList();

    /**
     * Subscription details only; this is the list passed to PurchaseListener.onDetailsLoaded.
     */
    private ArrayList subscriptionDetails=new ArrayList();

    private ArrayList purchaseList=new ArrayList();

    public BillingClient billingClient;

    public QueryProductDetailsParams inappQueryParams;

    private QueryProductDetailsParams subsQueryParams;

    /**
     * Replaced on every initialize call and may be null, so each use checks it first.
     */
    private PurchaseListener listener;

    /**
     * Receives coin grants through onEvent and acknowledged non-lifetime products through
     * onMessage; while it is unset, those callbacks skip the grant.
     */
    private StatusListener grantor;


    /**
     * Every in-app details object from the latest successful queryInAppDetails; getProductInfos
     * rebuilds its cache when this list's size differs from the cache size.
     */
    private ArrayList allProductDetails = new ArrayList();

    private ArrayList productInfos = new ArrayList();

    /**
     * Cache from product id to PurchaseItem, rebuilt together with productInfos in
     * getProductInfos.
     */
    private HashMap productInfoById = new HashMap();

    /**
     * Product id to details for both in-app and subscription products. Both launch methods look
     * products up here, so a purchase flow can start only after the matching details query
     * succeeded. connect does not clear this map.
     */
    private HashMap detailsById = new HashMap();


    /**
     * The context must be assigned before setupBillingClient, because BillingClient.newBuilder
     * reads this.context; in the reverse order the client would be built with a null context.
     */
    private BillingManager(Context context) {
        this.context = context;

        setupBillingClient();

    }


    /**
     * Consumes a coin-pack purchase so it can be bought again, and grants it only inside the
     * consume callback, after Play reports success (response code 0). A failed consume grants
     * nothing.
     */
    private void consumePurchase(Purchase purchase) {
        if (billingClient == null) return;
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener listener = (billingResult, s) ->{
            if (billingResult.getResponseCode()==0){
                for (String sku : purchase.getProducts()) {
                    new StringBuilder().append("onConsumeResponse grantInAppConsumable sku : ").append(sku);
                    StatusListener grantor = getGrantor();
                    if (grantor == null) continue;

                    // The grant is at least 1: quantity 3 gives onEvent(sku, 3), and a reported
                    // quantity of 0 still gives onEvent(sku, 1).
                    int delta = Math.max(1, purchase.getQuantity());
                    new StringBuilder().append("purchase.getQuantity : ").append(delta);
                    grantor.onEvent(sku, delta);
                }
            }
        };
        billingClient.consumeAsync(params, listener);
    }

    /**
     * Acknowledges a one-time, non-consumable purchase and, once the acknowledge succeeds, unlocks
     * it: life_time turns on SessionFlags and is saved as the subscription, and any other product
     * is reported to the grantor through onMessage.
     */
    private void acknowledgeNonConsumable(Purchase purchase) {
        if (billingClient == null) return;
        // 1 is Purchase.PurchaseState.PURCHASED, so pending purchases return here; the
        // isAcknowledged check skips a purchase that was already acknowledged.
        if (purchase.getPurchaseState() != 1) return;
        if (purchase.isAcknowledged()) {
            return;
        }
        AcknowledgePurchaseResponseListener listener = (billingResult) -> {
            if (billingResult.getResponseCode()==0){
                for (String sku : purchase.getProducts()) {
                    new StringBuilder().append("onConsumeResponse grantInAppNonConsumable sku : ").append(sku);
                    // life_time is handled here and never reaches the grantor; the continue skips
                    // the onMessage call for it.
                    if ("life_time".equals(sku)) {
                        SessionFlags.getInstance().setEnabled(true);
                        SubscriptionStore.saveSubscription(context, sku);
                        continue;
                    }
                    StatusListener grantor = getGrantor();
                    if (grantor == null) continue;
                    grantor.onMessage(sku);
                }
            }
        };
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        billingClient.acknowledgePurchase(params, listener);
    }

    private String logTag = "MyLogs";

    /**
     * Checks the purchase JSON against its signature with the embedded key string. Only
     * IOException is caught, and it is logged and turned into false; any other exception thrown by
     * SignatureVerifier propagates to the caller.
     */
    private boolean verifyPurchase(String signedData, String signature, Context context) {
        String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtKGkOMos9JHGi3mrSvCgbtvT07p0RD1ccC8rni6ZppNcU2JJgDsZZERHdazN2VLRSOW4YlwiijlSWK8lUjwt4KsJ2eglEPJY4JYXqMpS5vSbJYfJQegMMCYhxPae+avYLGkcWw1UH1VleQR1MhP9/ASR+37zrARNaWcIcLdjkzacRqDakD1pFHawDbFuDjmtaCgx50Wab9zhN1sLdW86r/RglsDzFV1jVH86obDQItZovT01LhXl8O62VctWtNoeti6ubryUgEUOTwdv94g0TX54fG06RkjL1kpuWpkyKw5PNMw1azBDW84pJZsRTG/hnF6TKycxrfddn+AOBGlUEwIDAQAB";
        try {
            boolean valid = SignatureVerifier.verifyPurchase(PUBLIC_KEY, signedData, signature);
            return valid;
        } catch (IOException e) {
            Log.e(logTag, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    public interface PurchaseListener {
        void onPurchased(String sku);

        void onDetailsLoaded(ArrayList detailsList);
    }

    private Context context;

    private static BillingManager instance;

    /**
     * Returns null until initialize has run once.
     */
    public static BillingManager getInstance() {
        return instance;
    }

    /**
     * Creates the instance on the first call only. Later calls reuse it but overwrite listener and
     * context, and they reconnect only when the client reports it is not ready.
     */
    public static BillingManager initialize(Context context, PurchaseListener listener){
        if (instance == null) {
            instance = new BillingManager(context);
        }
        instance.listener = listener;
        instance.context=context;
        if (!instance.isBillingReady()){
            instance.connect();
        }

        return instance;
    }

    /**
     * billingClient is always set by the constructor, so this call needs no null check once an
     * instance exists.
     */
    public boolean isBillingReady() {
        return billingClient.isReady();
    }

    /**
     * Starts the Play purchase sheet for a one-time product. It returns silently when the
     * product's details were never loaded into detailsById. The BillingResult is only built into a
     * string, so a launch failure is not reported to callers; the outcome arrives later through
     * the purchases-updated listener.
     */
    public void launchInAppPurchase(String productId, Activity activity) {
        if (billingClient == null || productId == null || activity == null) return;
        ProductDetails productDetails = (ProductDetails) detailsById.get(productId);
        if (productDetails==null){
            return;
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList();


        BillingFlowParams.ProductDetailsParams productDetailsParams =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build();
        productDetailsParamsList.add(productDetailsParams);
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        new StringBuilder().append("launchInapPurchase billingResult: ").append(billingResult);
    }

    /**
     * Starts the purchase sheet for a subscription. Subscriptions need an offer token, so the
     * product's first offer is used; a product with no offers launches nothing.
     */
    public void launchSubscription(String productId, Activity activity) {
        if (billingClient == null || productId == null || activity == null) return;

        ProductDetails productDetails = (ProductDetails) detailsById.get(productId);
        if (productDetails==null){
            return;
        }
        List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
        if (offerDetails != null && !offerDetails.isEmpty()) {
            // The first offer is used
            String offerToken = offerDetails.get(0).getOfferToken();

            List<BillingFlowParams.ProductDetailsParams> productParamsList = new ArrayList();
            BillingFlowParams.ProductDetailsParams productParams =
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(offerToken)
                            .build();

            productParamsList.add(productParams);

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productParamsList)
                    .build();

            BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);
            new StringBuilder().append("launchSubscriptions billingResult: ").append(billingResult);
        } else {
            new StringBuilder().append("No SubscriptionOfferDetails for ").append(productId);
        }

    }


    /**
     * Builds the query parameters for the in-app and subscription ids and creates the
     * BillingClient with the purchases-updated listener. It runs from the constructor after
     * context is set, and it creates a new client each time it is called.
     */
    public void setupBillingClient() {
        List inappProductList = new ArrayList();
        inappProductList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("life_time")
                .setProductType(BillingClient.ProductType.INAPP).build());

        inappProductList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("piggy_bank")
                .setProductType(BillingClient.ProductType.INAPP).build());

        inappProductList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("coins50")
                .setProductType(BillingClient.ProductType.INAPP).build());

        inappProductList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("coins100")
                .setProductType(BillingClient.ProductType.INAPP).build());

        inappProductList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("coins250")
                .setProductType(BillingClient.ProductType.INAPP).build());

        inappProductList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("coins750")
                .setProductType(BillingClient.ProductType.INAPP).build());

        inappProductList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("coins10000")
                .setProductType(BillingClient.ProductType.INAPP).build());

        // Used by queryInAppDetails; the seven ids listed above are all typed INAPP.
        inappQueryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(inappProductList)
                .build();

        List productList = new ArrayList();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("premium_subscr")
                .setProductType(BillingClient.ProductType.SUBS).build());

        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("premium_year_notrial")
                .setProductType(BillingClient.ProductType.SUBS).build());

        // Used by querySubscriptionDetails for the two SUBS ids.
        subsQueryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        // enablePendingPurchases with one-time products is set on the builder, so a pending in-app
        // purchase is delivered with state PENDING instead of being blocked.
        this.billingClient = BillingClient.newBuilder(this.context)
        .setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // Response code 0 is OK; on any other code, or on a null list, the update is
                // ignored.
                if (billingResult.getResponseCode() ==0 && purchases != null){
                    for (Purchase purchase : purchases) {
                        List products = purchase.getProducts();
                        // Pending purchases are only logged; they are handled when a later update
                        // reports them as PURCHASED.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            Log.i(BillingManager.this.logTag, "Purchase is PENDING: " + products);
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            for (Object product : products) {
                                String sku = (String) product;
                                // The branches are chosen per product id. Each branch verifies the
                                // signature first and skips that product with a warning when
                                // verification fails. Subscriptions are saved and reported to the
                                // listener here, but they are acknowledged by
                                // querySubscriptionPurchases, which runs on connect.
                                if (PurchaseFormatter.isSubscription(sku)) {
                                    boolean valid = BillingManager.this.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature(), BillingManager.this.context);
                                    if (!valid) {
                                        Log.w(BillingManager.this.logTag, "Purchase signature verification failed: " + sku);
                                        continue;
                                    }
                                    Analytics.logPurchase(BillingManager.this.context, sku);
                                    SubscriptionStore.saveSubscription(BillingManager.this.context, sku);

                                    if (listener != null) {
                                        listener.onPurchased(sku);
                                    }
                                } else if (PurchaseFormatter.isCoinPack(sku)) {
                                    boolean valid = verifyPurchase(purchase.getOriginalJson(), purchase.getSignature(), BillingManager.this.context);
                                    if (!valid) {
                                        Log.w(BillingManager.this.logTag, "Purchase signature verification failed: " + sku);
                                        continue;
                                    }
                                    // Coins are granted only in the consume callback, never
                                    // directly here.
                                    BillingManager.this.consumePurchase(purchase);
                                } else if (PurchaseFormatter.isLifetime(sku)) {
                                    boolean valid = verifyPurchase(purchase.getOriginalJson(), purchase.getSignature(), BillingManager.this.context);
                                    if (!valid) {
                                        Log.w(BillingManager.this.logTag, "Purchase signature verification failed: " + sku);
                                        continue;
                                    }
                                    // life_time is saved and unlocked inside the acknowledge
                                    // callback, not here.
                                    BillingManager.this.acknowledgeNonConsumable(purchase);
                                }
                            }
                        }
                    }
                }
            }
        }).enablePendingPurchases(PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build()).build();
    }

    /**
     * Starts the connection; all loading happens in onBillingSetupFinished.
     * onBillingServiceDisconnected is empty, so reconnecting depends on a later initialize call
     * finding the client not ready.
     */
    public void connect() {
        this.billingClient.startConnection(new BillingClientStateListener() {

            // Runs whatever the response code is. It first resets the lists and the three flags,
            // so results from an earlier connection cannot satisfy notifyIfReady. The resets must
            // come before the queries are fired, because the query callbacks fill the lists and
            // set the flags.
            public void onBillingSetupFinished(BillingResult billingResult) {
                BillingManager.this.detailsList.clear();
                BillingManager.this.subscriptionDetails.clear();
                BillingManager.this.allProductDetails.clear();
                BillingManager.this.hasPurchase = false;
                BillingManager.this.subsQueried = false;
                BillingManager.this.inappQueried = false;
                BillingManager.this.querySubscriptionDetails();
                BillingManager.this.queryInAppDetails();

                // These two queries only acknowledge or consume purchases; they never touch
                // hasPurchase or the queried flags.
                BillingManager.this.querySubscriptionPurchases();
                BillingManager.this.queryInAppPurchases();
            }

            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Set when an owned life_time or subscription purchase is found in this connection; if both
     * queries finish with it false, the stored subscription is cleared.
     */
    private boolean hasPurchase = false;
    /**
     * Each flag becomes true when its branch finishes, including on error, so a failed query
     * cannot block notifyIfReady.
     */
    private boolean subsQueried = false;
    private boolean inappQueried = false;

    public void setGrantor(StatusListener grantor) {
        this.grantor = grantor;
    }

    /**
     * Does nothing until both flags are true. Example: subsQueried true with inappQueried false
     * returns without any action; when the in-app branch finishes, the stored subscription is
     * cleared if hasPurchase is false, and onDetailsLoaded is then called with
     * subscriptionDetails.
     */
    private void notifyIfReady() {
        if (!hasPurchase && subsQueried && inappQueried) {
            clearSubscription();
        }

        if (listener != null && subsQueried && inappQueried) {
            listener.onDetailsLoaded(this.subscriptionDetails);
        }
    }

    public void clearSubscription() {
        SubscriptionStore.clearSubscription(context);
    }

    /**
     * Loads the in-app details, then queries the owned in-app purchases so an earlier life_time
     * purchase restores premium. inappQueried is set on every exit path: an error code, a null
     * list, or the end of the nested purchase query.
     */
    public void queryInAppDetails(){

        BillingManager.this.billingClient.queryProductDetailsAsync(inappQueryParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                if (billingResult.getResponseCode()!=0){
                    BillingManager.this.inappQueried = true;
                    BillingManager.this.notifyIfReady();
                    return;
                }
                List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                if (productDetailsList==null){
                    BillingManager.this.inappQueried = true;
                    BillingManager.this.notifyIfReady();
                    return;
                }

                    for (ProductDetails details : productDetailsList) {
                        BillingManager.this.allProductDetails.add(details);
                        String productId = details.getProductId();
                        detailsById.put(productId, details);

                        // Only life_time goes into detailsList; coin and piggy_bank details are
                        // reachable only through detailsById and allProductDetails.
                        if ("life_time".equals(productId)) {
                            BillingManager.this.detailsList.add(details);
                        }
                    }

                    // The purchase query runs only after the details loop, so detailsById already
                    // holds the in-app products when premium is restored.
                    BillingManager.this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {

                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
                            if (billingResult.getResponseCode()==0&&list!=null) {
                                for (Object purchaseItem : list) {
                                    Purchase purchase = (Purchase) purchaseItem;
                                    if (purchase.getPurchaseState() != 1) {
                                        continue;
                                    }

                                    for (Object item : purchase.getProducts()) {
                                        String id = (String)item;
                                        // Coin packs are excluded, so only a life_time purchase
                                        // sets hasPurchase and the stored subscription here; coin
                                        // consumption is left to queryInAppPurchases.
                                        if (!PurchaseFormatter.isCoinPack(id) && PurchaseFormatter.isLifetime(id)) {
                                            SubscriptionStore.saveSubscription(BillingManager.this.context, id);
                                            SessionFlags.getInstance().setEnabled(true);
                                            BillingManager.this.hasPurchase = true;
                                            new StringBuilder().append("purchased=").append(id);
                                        }
                                    }
                                }
                            }

                            // Set whether the purchase query succeeded or not, so the readiness
                            // check can still complete.
                            BillingManager.this.inappQueried = true;
                            BillingManager.this.notifyIfReady();
                        }
                    });

            }
        });

    }

    /**
     * Callback for the SUBS purchase query issued in querySubscriptionDetails. Each purchased
     * subscription sets hasPurchase and has every product id saved; since SubscriptionStore keeps
     * a single value, the last id saved wins.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        new StringBuilder().append("query purchase response result =").append(billingResult.getResponseCode());
        if (billingResult.getResponseCode() != 0) {
        } else {
            new StringBuilder().append("getSubscriptionRenewingDate ").append(list);
            if (list != null){
                int purchased=0;
                for (Object item : list) {
                    Purchase purchase = (Purchase)item;
                    if (purchase.getPurchaseState() == 1) {
                        this.hasPurchase = true;

                        for( Object item2  : purchase.getProducts()){
                            String sku = (String)item2;
                            new StringBuilder().append("purchased = ").append(sku).append(" = true");
                            SubscriptionStore.saveSubscription(this.context, sku);
                            new StringBuilder().append("purchased=").append(sku);
                        }
                        purchased = 1;
                    }
                }
                // purchased counts only this response, while hasPurchase also reflects a life_time
                // purchase already found by the in-app branch, which prevents wiping that one.
                // notifyIfReady may clear again once both branches finish.
                if (purchased==0 && !hasPurchase){
                    clearSubscription();
                }
            }
        }
        // Set even on an error code, so an unreachable subscription query does not stall the
        // readiness check.
        this.subsQueried = true;
        notifyIfReady();
    }

    /**
     * Loads the subscription details, then issues the SUBS purchase query, whose result goes to
     * onQueryPurchasesResponse. On an error code it sets subsQueried itself, because no purchase
     * query follows in that case.
     */
    public void querySubscriptionDetails() {
        this.billingClient.queryProductDetailsAsync(this.subsQueryParams, new ProductDetailsResponseListener() {

            public void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult detailsResult) {
                if (result.getResponseCode() !=0) {
                    BillingManager.this.subsQueried = true;
                    BillingManager.this.notifyIfReady();
                    return;
                }

                List<ProductDetails> productDetailsList = detailsResult.getProductDetailsList();

                    for (ProductDetails details : productDetailsList) {
                        String productId = details.getProductId();
                        // Ids already in detailsById are skipped, so a subscription is added to
                        // the two lists only once.
                        if (!detailsById.containsKey(productId)){
                            detailsById.put(productId, details);
                            subscriptionDetails.add(details);
                            detailsList.add(details);
                        }
                    }

                    BillingManager.this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), BillingManager.this);
                    // Runs before the purchase query answers, while subsQueried is still false
                    // after the reset in connect, so this call normally does nothing.
                    BillingManager.this.notifyIfReady();

            }
        });
    }


    /**
     * Tidies owned in-app purchases on connect: coin packs still owned are consumed, which grants
     * them through consumePurchase's callback, and unacknowledged life_time purchases are
     * acknowledged. It saves no state and sets no flag, since queryInAppDetails handles the
     * premium restore.
     */
    public void queryInAppPurchases() {
        this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {

            public void onQueryPurchasesResponse(BillingResult result, List list) {
                if (result.getResponseCode()==0&&list!=null){
                    for (Object purchaseItem : list) {
                        Purchase purchase = (Purchase) purchaseItem;
                        if (purchase.getPurchaseState() != 1) {
                            continue;
                        }

                        for (Object item : purchase.getProducts()) {
                            String sku = (String)item;
                            // A coin pack that is still owned was never consumed, so consuming it
                            // here completes a grant that did not finish.
                            if (PurchaseFormatter.isCoinPack(sku)) {
                                consumePurchase(purchase);
                            } else if (PurchaseFormatter.isLifetime(sku) && !purchase.isAcknowledged()) {

                                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();

                                billingClient.acknowledgePurchase(params, (billingResult) -> logInappAcknowledge(billingResult));

                            }
                        }
                    }
                }

            }
            private static void logInappAcknowledge(BillingResult billingResult) {
                new StringBuilder().append("INAPP (non-consumable) acknowledge: ").append(billingResult.getResponseCode());
            }
        });
    }


    /**
     * Acknowledges owned subscriptions that are not yet acknowledged. It also returns on an error
     * code without setting any flag; readiness is tracked by the separate SUBS query in
     * querySubscriptionDetails.
     */
    public void querySubscriptionPurchases() {
        BillingClient client = this.billingClient;
        if (client == null) {
            return;
        }

        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {

            public void onQueryPurchasesResponse(BillingResult result, List list) {
                if (result.getResponseCode() != 0){
                    return;
                }
                if (list != null) {
                    for (Object item : list) {

                        Purchase purchase = (Purchase) item;
                        // 1 is PURCHASED; pending purchases cannot be acknowledged, so they are
                        // skipped.
                        if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                            billingClient.acknowledgePurchase(params, (billingResult) -> logSubsAcknowledge(billingResult));

                        }
                    }
                }
            }

            private static void logSubsAcknowledge(BillingResult billingResult) {
                new StringBuilder().append("SUBS acknowledge result: ").append(billingResult.getResponseCode());
            }
        });
    }





    public StatusListener getGrantor() {
        return this.grantor;
    }



    /**
     * Returns the cached PurchaseItem list and rebuilds it only when its size differs from
     * allProductDetails. Example: 7 loaded details and 0 cached items rebuild all 7. A rebuild is
     * triggered by the count alone, so a reload with the same number of details keeps the old
     * items.
     */
    public List getProductInfos() {
        List infos = this.productInfos;
        List detailsList = this.allProductDetails;
        HashMap map = this.productInfoById;
        if (detailsList.size() != this.productInfos.size()) {
            this.productInfos.clear();
            map.clear();
            StringBuffer stringBuffer = new StringBuffer();
            int i = 0;

            // One StringBuffer is shared by every fillProductInfo call in this rebuild. An item is
            // added even when fillProductInfo returns early, which keeps the two sizes equal.
            for(int size = detailsList.size(); i < size; ++i) {
                ProductDetails details = (ProductDetails)detailsList.get(i);
                PurchaseItem item = new PurchaseItem();
                fillProductInfo(item, details, stringBuffer);
                this.productInfos.add(item);
                map.put(details.getProductId(), item);
            }
        }

        return infos;
    }

    /**
     * Makes sure the cache is built, then looks the id up; an unknown id returns null.
     */
    public PurchaseItem getProductInfo(String productId) {
        getProductInfos();
        return (PurchaseItem)this.productInfoById.get(productId);
    }

    /**
     * Copies one-time offer fields into info. It does nothing when any argument is null, and it
     * leaves info empty for details without a one-time offer, such as subscriptions.
     */
    public static void fillProductInfo(PurchaseItem info, ProductDetails productDetails, StringBuffer buffer) {
        if(info != null && productDetails != null && buffer != null) {
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
            if(oneTimePurchaseOfferDetails == null) {
                return;
            }

            String _formatted = productDetails.getProductId();
            info.setProductId(_formatted);
            String _formatted_ = oneTimePurchaseOfferDetails.getFormattedPrice();
            info.setPrice(_formatted_);
            info.setCurrency(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
            // Promo code receives the product id and discount percent receives the title, exactly
            // as written here.
            info.setPromoCode(productDetails.getProductId());
            info.setDescription(productDetails.getDescription());
            info.setDiscountPercent(productDetails.getTitle());

            // The title is set last because formatPrice receives the already filled info together
            // with the caller's buffer.
            info.setTitle(PurchaseFormatter.formatPrice(info, buffer));
        }

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List list) {

    }


    /**
     * Returns the live list, which also holds subscription details, and changes whenever connect
     * runs again.
     */
    public ArrayList getLifetimeDetails() {
        return this.detailsList;
    }

}
