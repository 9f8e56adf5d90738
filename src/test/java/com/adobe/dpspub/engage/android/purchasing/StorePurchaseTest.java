/*
 * Runs folio purchases, subscriptions and receipt restoring against the store clients and the stub
 * entitlement server. Each test starts with both stores answering unpaid. answerPaid makes a store
 * report a purchase of the given product, and tearDown resets both stores. Operations come from
 * the injected factory and go through run, which uses a direct executor, so their state is final
 * on return. updateLibraryAndGetPaidFolio refreshes the library and picks a paid folio,
 * useAmazonStore switches the marketplace before a store is first chosen, and awaitClientEvent
 * polls for events the logging service sends in the background.
 */
package com.adobe.dpspub.engage.android.purchasing;

import android.provider.Settings;

import com.adobe.dpspub.engage.android.LibraryActivity;
import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.TestModule;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.library.operation.FolioPurchase;
import com.adobe.dpspub.engage.android.library.operation.LibraryUpdate;
import com.adobe.dpspub.engage.android.library.operation.Operation;
import com.adobe.dpspub.engage.android.library.operation.OperationFactory;
import com.adobe.dpspub.engage.android.library.operation.OperationState;
import com.adobe.dpspub.engage.android.library.operation.Subscribe;
import com.adobe.dpspub.engage.android.library.operation.exceptions.PurchasingException;
import com.adobe.dpspub.engage.android.model.Folio;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.InAppBillingService;
import com.google.common.base.Strings;
import com.google.common.util.concurrent.MoreExecutors;

import stubserver.StubServer;

import java.io.File;
import java.util.Map;

import javax.inject.Inject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;

/**
 * Buying, subscribing and restoring through the store stand-ins (stubs/billing, stubs/amazon) and
 * the stub entitlement server. The stores answer unpaid unless a test calls answerPaid.
 */
@RunWith(RobolectricTestRunner.class)
public class StorePurchaseTest {

    @Inject LibraryModel _libraryModel;
    @Inject OperationFactory _operationFactory;
    @Inject SettingsService _settings;
    private LibraryActivity _activity;
    private String _deviceId;

    @BeforeClass
    public static void startStub() throws Exception {
        // Started once for the class and shared by all its tests.
        StubServer.startShared(new File("stubs/server/content"));
    }

    @Before
    public void setUp() {
        // Reset before injection so a paid answer from an earlier test cannot carry into this one.
        InAppBillingService.answerPaid(null);
        PurchasingManager.answerPaid(null, null);
        // This device id is the session id that awaitClientEvent matches events against.
        _deviceId = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        MainApplication.getApplication().getApplicationGraph().plus(new TestModule()).inject(this);
        // Only constructed: the constructor injects the activity, which is all these tests need.
        _activity = Robolectric.buildActivity(LibraryActivity.class).get();
    }

    @After
    public void tearDown() {
        InAppBillingService.answerPaid(null);
        PurchasingManager.answerPaid(null, null);
    }

    @Test
    public void buyingAPaidFolioFromTheUnpaidStoreIsRefused() throws Exception {
        Folio folio = updateLibraryAndGetPaidFolio();
        assertTrue(Strings.isNullOrEmpty(folio.getEntitlementType()));

        FolioPurchase purchase = run(_operationFactory.createFolioPurchase(folio, _activity));

        assertEquals(OperationState.FAILED, purchase.getState());
        assertTrue(purchase.getThrowable() instanceof PurchasingException);
        // The message doubles as the failure text, so a mismatch shows the actual message.
        assertTrue(purchase.getThrowable().getMessage(), purchase.getThrowable().getMessage().contains("Response: ERROR"));
        // The refused purchase leaves the folio unentitled.
        assertTrue(Strings.isNullOrEmpty(folio.getEntitlementType()));
        // The store's failure also goes to the logging service.
        assertNotNull(awaitClientEvent("ViewerFolioPurchaseError"));
    }

    @Test
    public void buyingAPaidFolioFromAPaidStoreRegistersTheReceiptAndEntitles() throws Exception {
        Folio folio = updateLibraryAndGetPaidFolio();
        // The billing store now reports this folio's product as bought.
        InAppBillingService.answerPaid(folio.getProductId());

        FolioPurchase purchase = run(_operationFactory.createFolioPurchase(folio, _activity));

        assertEquals(OperationState.COMPLETED, purchase.getState());
        // "receipt" only when the entitlement server took the receipt ("UNSYNCED" otherwise).
        assertEquals("receipt", folio.getEntitlementType());
        // The server now lists the entitlement, so a library update keeps it.
        run(_operationFactory.createUpdate(_libraryModel));
        assertFalse(Strings.isNullOrEmpty(folio.getEntitlementType()));
    }

    @Test
    public void subscribingWithTheUnpaidStoreAddsNoSubscription() throws Exception {
        PurchasingService store = useAmazonStore();
        // The subscription product id comes from the settings key for the marketplace's default
        // subscription.
        String sku = _settings.getString("Marketplace/Amazon/DefaultSubscription");

        PurchasingService.PurchaseResponse response = store.purchase(_activity, sku, "");
        assertEquals(PurchasingService.Response.ERROR, response.response);
        // The failed store response is still handed to the operation, which completes without
        // adding a subscription.
        Subscribe subscribe = run(_operationFactory.createSubscribe(_libraryModel, sku, response));

        assertEquals(OperationState.COMPLETED, subscribe.getState());
        assertTrue(_libraryModel.getSubscriptions().isEmpty());
        // A library update after the refused subscription still finds the paid folio unentitled.
        assertTrue(Strings.isNullOrEmpty(updateLibraryAndGetPaidFolio().getEntitlementType()));
    }

    @Test
    public void subscribingWithAPaidStoreRegistersTheReceiptAndSubscribes() throws Exception {
        PurchasingService store = useAmazonStore();
        String sku = _settings.getString("Marketplace/Amazon/DefaultSubscription");
        // Paid for this sku as a subscription item, so the receipt in the response below has the
        // subscription type.
        PurchasingManager.answerPaid(sku, Item.ItemType.SUBSCRIPTION);

        PurchasingService.PurchaseResponse response = store.purchase(_activity, sku, "");
        assertEquals(PurchasingService.Response.OK, response.response);
        assertEquals(Product.Type.SUBSCRIPTION, response.receipt.type);
        Subscribe subscribe = run(_operationFactory.createSubscribe(_libraryModel, sku, response));

        assertEquals(OperationState.COMPLETED, subscribe.getState());
        // Exactly one subscription is recorded from the receipt.
        assertEquals(1, _libraryModel.getSubscriptions().size());
        // The entitlement server's subscription covers every paid folio.
        assertEquals("subscription", updateLibraryAndGetPaidFolio().getEntitlementType());
    }

    @Test
    public void aLibraryUpdateRestoresTheReceiptsTheStoreReturns() throws Exception {
        // Unpaid: no receipts, nothing entitled; the store lists the catalogue's price.
        Folio folio = updateLibraryAndGetPaidFolio();
        assertTrue(Strings.isNullOrEmpty(folio.getEntitlementType()));
        assertEquals("$1.99", folio.getPrice());
        assertTrue(_libraryModel.getSubscriptions().isEmpty());

        // Paid elsewhere: the next update registers the store's receipt.
        InAppBillingService.answerPaid(folio.getProductId());
        // Only the store's answer changed between the two updates, so an entitlement appearing now
        // comes from the receipt this update registered.
        run(_operationFactory.createUpdate(_libraryModel));

        assertFalse(Strings.isNullOrEmpty(folio.getEntitlementType()));
    }

    /**
     * Runs the library update on this thread and returns the first paid folio of the library.
     */
    private Folio updateLibraryAndGetPaidFolio() throws Exception {
        LibraryUpdate update = run(_operationFactory.createUpdate(_libraryModel));
        assertEquals(OperationState.COMPLETED, update.getState());
        // The folio map's iteration order decides which paid folio is returned when there are
        // several.
        for (Folio folio : _libraryModel.getFolios().values()) {
            if (!folio.isFree()) {
                return folio;
            }
        }
        // fail throws, so the null return is never reached.
        fail("no paid folio in the library");
        return null;
    }

    /**
     * Starts the operation with a direct executor, so it runs to its end before returning, and
     * gives back the same operation with its own type so callers can read its state.
     */
    private static <T extends Operation<?>> T run(T operation) throws Exception {
        operation.start(MoreExecutors.directExecutor());
        return operation;
    }

    /**
     * Switches the settings to the Amazon marketplace before the factory first picks a store.
     */
    private PurchasingService useAmazonStore() {
        // The settings map is private, so reflection fetches it and the marketplace entry is put
        // into that map.
        Map<String, Object> settings = ReflectionHelpers.getField(_settings, "_settings");
        settings.put("Marketplace", "Amazon");
        // The assertion confirms that the marketplace change reached the factory's choice of
        // store.
        PurchasingService store = ((PurchasingActivity) _activity)._purchasingServiceFactory.getPurchasingService();
        assertTrue(store instanceof AmazonPurchasingService);
        return store;
    }

    /**
     * The client event of this device with this code; the logging service sends in the background.
     */
    private Map<String, String> awaitClientEvent(String code) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, about five seconds, and returns null if no matching
        // event arrives.
        for (int i = 0; i < 100; i++) {
            for (Map<String, String> event : StubServer.clientEvents()) {
                // Both the code and this device's session id must match.
                if (code.equals(event.get("code")) && _deviceId.equals(event.get("sessionId"))) {
                    return event;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }
}
