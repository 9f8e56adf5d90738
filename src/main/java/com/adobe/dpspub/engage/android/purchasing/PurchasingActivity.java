package com.adobe.dpspub.engage.android.purchasing;

import android.content.Intent;

import com.adobe.dpspub.engage.android.utils.DpsActivity;

import javax.inject.Inject;

/**
 * An activity that can host a store's purchase screen. On resume it becomes the application's
 * current activity (DpsActivity), and the results the store's screen sends back are handed to the
 * purchase in progress. Subclasses inject their members, which fills this class's too.
 */
public class PurchasingActivity extends DpsActivity {

    @Inject
    PurchasingServiceFactory _purchasingServiceFactory;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The service is a singleton, so a result still reaches the waiting purchase when the
        // activity was recreated while the store's screen was showing.
        PurchasingService purchasingService = _purchasingServiceFactory.getPurchasingService();
        if (purchasingService instanceof GooglePurchasingService
                && ((GooglePurchasingService) purchasingService).handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
