/*
 * Builds its buttons from BillingManager.getLifetimeDetails twice: once on creation with whatever
 * has loaded by then, and again when onDetailsLoaded fires. A finished purchase closes the screen
 * through onPurchased.
 */
package dalmelix.karavan.sudoku.subscription;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;

/**
 * The paywall: one button per offer that BillingManager has loaded (the subscriptions and the
 * lifetime purchase); a tap starts that purchase.
 */
public class SubscriptionActivity extends Activity implements BillingManager.PurchaseListener {

    private LinearLayout offersLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GamePrefs.applyTheme(this);
        setContentView(R.layout.activity_subscription);
        offersLayout = findViewById(R.id.subscriptionOffers);

        BillingManager billingManager = BillingManager.initialize(this, this);
        // The list may still be empty at this point, which leaves only the status view on screen.
        showOffers(billingManager.getLifetimeDetails());
    }

    @Override
    public void onDetailsLoaded(java.util.ArrayList detailsList) {
        showOffers(BillingManager.getInstance().getLifetimeDetails());
    }

    @Override
    public void onPurchased(String sku) {
        finish();
    }

    private void showOffers(List<?> detailsList) {
        // Cleared first because the list is rebuilt on each load and would otherwise gain
        // duplicate buttons.
        offersLayout.removeAllViews();
        // The status view shows only while there is nothing to offer.
        findViewById(R.id.subscriptionStatus).setVisibility(detailsList.isEmpty() ? View.VISIBLE : View.GONE);
        for (Object item : detailsList) {
            final ProductDetails details = (ProductDetails) item;
            final List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
            // A subscription shows the first pricing phase of its first offer; a product without
            // subscription offers uses its one-time price.
            String price = offers != null
                    ? offers.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice()
                    : details.getOneTimePurchaseOfferDetails().getFormattedPrice();

            Button button = new Button(this);
            button.setText(details.getTitle() + "  " + price);
            button.setOnClickListener(v -> {
                // The captured offers list decides the flow: when present it calls
                // launchSubscription, when null it calls launchInAppPurchase, both with this
                // activity.
                if (offers != null) {
                    BillingManager.getInstance().launchSubscription(details.getProductId(), this);
                } else {
                    BillingManager.getInstance().launchInAppPurchase(details.getProductId(), this);
                }
            });
            offersLayout.addView(button);
        }
    }
}
