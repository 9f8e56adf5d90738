/*
 * Resolves one product id into a folio held by a library model. It first looks up a stored folio,
 * then fetches a descriptor from the distribution service. That response is validated, and the
 * folio is removed when no usable descriptor comes back. Next, store receipts are synced: single
 * purchases are registered and subscriptions are added, updated or pruned. Entitlement data and
 * the store's price and description are laid over the descriptor, which then updates, replaces or
 * creates the folio. _existingFolio carries the stored folio into doWork and the resulting folio
 * out through getFolio. checkForInterruption between the remote calls lets a cancelled run stop
 * before it touches the model.
 */
package com.adobe.dpspub.engage.android.library.operation;

import android.app.Activity;
import android.app.AlertDialog;

import com.adobe.dpspub.engage.android.LibraryActivity;
import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.ViewerException;
import com.adobe.dpspub.engage.android.ViewerExceptionCode;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.distribution.DistributionService;
import com.adobe.dpspub.engage.android.entitlement.Entitlement;
import com.adobe.dpspub.engage.android.entitlement.EntitlementService;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.library.operation.exceptions.DistributionException;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.FolioFactory;
import com.adobe.dpspub.engage.android.model.Subscription;
import com.adobe.dpspub.engage.android.model.vo.FolioDescriptor;
import com.adobe.dpspub.engage.android.persistence.PersistenceManager;
import com.adobe.dpspub.engage.android.purchasing.Product;
import com.adobe.dpspub.engage.android.purchasing.PurchasingServiceFactory;
import com.adobe.dpspub.engage.android.purchasing.Receipt;
import com.adobe.dpspub.engage.android.utils.HttpUtils;
import com.adobe.dpspub.engage.android.utils.RenditionUtils;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Obtains folio information from the distribution service and handles subscriptions.
 * This can result in the folio being removed from the library model during sync to ensure
 * that the library only shows actually viewable folios.
 */
public class GetFolioInfo extends Operation<Void> {

    /**
     * These fields are filled by GetFolioInfo$$InjectAdapter and must be set before doWork runs.
     */
    @Inject
    PersistenceManager _persistenceManager;
    @Inject
    PurchasingServiceFactory _purchasingServiceFactory;
    @Inject
    EntitlementService _entitlementService;
    @Inject
    RenditionUtils _renditionUtils;
    @Inject
    DistributionService _distributionService;
    @Inject
    FolioFactory _folioFactory;
    @Inject
    SettingsService _settingsService;

    /**
     * If this is already set before doWork, the database lookup is skipped. After a removal at the
     * null-descriptor branch, it still holds the folio that was removed and unpersisted.
     */
    protected Folio _existingFolio = null;

    private LibraryModel _libraryModel = null;
    private final String _productId;

    public GetFolioInfo(LibraryModel libraryModel, String productId) {
        super(true);

        _libraryModel = libraryModel;
        // The operation is marked cancelable, which is what the repeated checkForInterruption
        // calls respect.
        _isCancelable = true;
        _productId = productId;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // The library model becomes the operation's owner; every model change below passes _key.
        setOwner(_libraryModel);
    }

    public Folio getFolio() {
        return _existingFolio;
    }

    @Override
    public void doWork() throws Throwable {
        /*
         * Lookup the existing folio
         */
        if (_existingFolio == null) {
            try {
                // Matches on the productId column. When several rows share the id, only the first
                // returned row is used.
                final List<Folio> folios = Folio.getDao().queryForEq("productId", _productId);
                if (null != folios && folios.size() > 0) {
                    _existingFolio = folios.get(0);
                } else {
                    _existingFolio = null;
                }
            } catch (SQLException e) {
                // A database failure is only logged. _existingFolio stays null, so the folio is
                // treated as new further down.
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failure reading from Folio table");
            }
        }


        /*
          * Get folio information from distribution service
        */
        boolean libraryModelChanged = false;
        FolioDescriptor descriptor = null;
        DistributionService.GetFoliosResponse response = _distributionService.getFolio(_productId);
        try {
            checkResponse(response);
        } catch (DistributionException e) {
            // Before rethrowing, handleException logs the failure and may show a dialog, so the
            // operation still ends with the DistributionException.
            handleException(e, response);
            throw e;
        }
        DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1] GetfolioInfo: checkForInterruption()");
        checkForInterruption();

        /*
         * Check for null descriptor which indicates that the folio should be removed from the library and
         * we should return
         */
        if (null != response && null != response.descriptors && HttpUtils.isHttpSuccessful(response.responseCode)) {
            if (response.descriptors.size() > 0) {
                // Descriptors are first filtered by rendition, and only the first one left is
                // used.
                descriptor = _renditionUtils.filterFolioByRenditions(response.descriptors).get(0);
            }
            // An empty descriptor list means the folio is no longer viewable, so the stored folio
            // is dropped from the model and from storage, and the method returns quietly. With no
            // stored folio, execution falls through and the IllegalArgumentException is thrown
            // instead.
            if (null == descriptor && _existingFolio != null) {
                _libraryModel.removeFolios(_key, Lists.newArrayList(_existingFolio));
                _existingFolio.unpersist();
                return;
            }
        }

        DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1A] GetfolioInfo: checkForInterruption()");
        checkForInterruption();

        // Receipt, entitlement and price syncing need a product id. A descriptor with an empty id
        // skips all of it, yet it still updates the folio below without triggering persist.
        if (descriptor != null && !Strings.isNullOrEmpty(descriptor.productId)) {
            libraryModelChanged = true;
            if (_existingFolio != null && !_existingFolio.isFree() && descriptor.isFree) {
                // a previously paid folio that is now free gets its price reset
                descriptor.price = "";
            }

            // This is a snapshot copy of the model's subscriptions. Each subscription key seen in
            // a receipt is removed from it, so whatever is left afterwards is no longer in the
            // store account.
            Map<?, Subscription> currentSubscriptions = _libraryModel.getSubscriptions().clone();

            /*
             * Check for new/deleted subscriptions.
             * If possible to do so, retrieve receipts
             */
            List<Receipt> receipts = null;
            try {
                // When there is no purchasing service, or the call is interrupted, receipts stays
                // null. Subscription syncing and pruning are then skipped entirely.
                if (_purchasingServiceFactory.getPurchasingService() != null) {
                    receipts = _purchasingServiceFactory.getPurchasingService().getReceipts();
                }
            } catch (InterruptedException e) {
                DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Got an interrupted exception while attempting to retrieve receipts from purchasing store.");
            }

            if (receipts != null) {
                for (Receipt receipt : receipts) {
                    if (receipt.type == Product.Type.SINGLE) {
                        /*
                         * Register the receipt for this folio if its entitlement is unknown or unsynced
                          */
                        if (receipt.productId.equals(descriptor.productId)) {
                            final String entitlementType = (_existingFolio != null ? _existingFolio.getEntitlementType() : null);

                            // A receipt is registered only when the entitlement is empty or
                            // "UNSYNCED". For example, a stored folio with type "receipt" is not
                            // registered again.
                            if (Strings.isNullOrEmpty(entitlementType) || entitlementType.equals("UNSYNCED")) {
                                try {
                                   _entitlementService.registerReceipt(descriptor.id, receipt);
                                   // This value can still be overwritten by the entitlement lookup
                                   // that follows.
                                   descriptor.entitlementType = "receipt";
                                } catch(Exception e) {
                                    // invalid purchases leave the folio unentitled, other failures mark it unsynced
                                    if (e instanceof ViewerException && (((ViewerException) e).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE
                                            || ((ViewerException) e).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION
                                            || ((ViewerException) e).getErrorCode() == ViewerExceptionCode.NOT_FOUND)) {
                                        DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio not marked entitled.", descriptor.productId);

                                    } else {
                                        descriptor.entitlementType = "UNSYNCED";
                                        DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio marked as unsynced.", descriptor.productId);
                                    }
                                }
                            }
                        }
                    } else if (receipt.type == Product.Type.SUBSCRIPTION) {
                        Subscription subscription = _folioFactory.createSubscription(receipt);
                        boolean isNewSubscription = false;

                        // Subscriptions are matched by hash key. An unknown one is added to the
                        // model only after its receipt registers successfully.
                        if (!_libraryModel.getSubscriptions().containsKey(subscription.getHashKey())) {
                            try {
                                _entitlementService.registerSubscriptionReceipt(receipt);
                                _libraryModel.addSubscriptions(_key, Arrays.asList(subscription));
                                isNewSubscription = true;
                            } catch (Exception e) {
                                // an unverified subscription is not added to the subscription list
                                DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for subscription %s failed. Not added to subscription list", receipt.productId);
                            }
                        } else {
                            // update the known subscription with the receipt
                            if (_libraryModel.getSubscriptions().get(subscription.getHashKey()).updateWith(_key, receipt)) {
                                isNewSubscription = true;
                            }
                        }

                        // remove all subscriptions we know about from the list of subscriptions we are removing
                        currentSubscriptions.remove(subscription.getHashKey());
                    }
                }

                // If this happens, it means that we have subscriptions that no longer exist in the user's account
                // on the venue, so we should remove them here.
                if (currentSubscriptions.size() > 0) {
                    libraryModelChanged = true;
                    ArrayList<Subscription> mutableList = new ArrayList<Subscription>(currentSubscriptions.values());
                    _libraryModel.removeSubscriptions(_key, mutableList);
                    for (Subscription subscription : mutableList) {
                        subscription.unpersist();
                    }
                }

                DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 2] GetFolioInfo: checkForInterruption()");
                checkForInterruption();
            }

            // A non-null result overrides what receipt handling set. An empty list resets
            // entitlementType to "", even after "receipt" or "UNSYNCED" was set above. A null
            // result keeps the descriptor as it is.
            List<Entitlement> entitlements = _entitlementService.getEntitlements(Arrays.asList(descriptor.productId));
            if (entitlements != null) {

                Entitlement entitlement = null;
                if (entitlements.size() > 0) {
                    entitlement = entitlements.get(0);
                }

                if (entitlement != null) {
                    descriptor.entitlementType = Strings.nullToEmpty(entitlement.type);
                    descriptor.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
                    descriptor.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);
                } else {
                    descriptor.entitlementType = "";
                }
            }
            DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 3] GetFolioInfo: checkForInterruption()");
            checkForInterruption();

            // A null result, when there is no purchasing service or the call was interrupted,
            // leaves price and description untouched.
            List<Product> products = getProductInfo(_productId);
            DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 4] GetFolioInfo: checkForInterruption()");
            checkForInterruption();
            if (products != null) {
                // When more than one product comes back, the result is ambiguous, so nothing is
                // applied.
                if (products.size() > 1) {
                    DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, "More then one productInfo returned for a single productId");
                } else if (products.size() == 1) {
                    Product product = products.get(0);
                    updatePrice(descriptor, product.price);
                    updateStoreDescription(descriptor, product.description);
                } else {
                    // set price to empty string so that we know that we tried contacting store but received nothing for this product.
                    updatePrice(descriptor, null);
                }
            }
        }

        // without a descriptor there is nothing to update
        if (descriptor == null) {
            // This is reached when the response was unsuccessful, or when it was successful but
            // had no descriptor and there was no stored folio to remove.
            throw new IllegalArgumentException("No folio found with the provided productId");
        }

        // update or create folio in the library model
        if (_existingFolio != null) {
            // direct match on folios
            if (_existingFolio.getId().equals(descriptor.id)) {
                // Same folio id, so the stored folio is updated in place from the fresh
                // descriptor.
                _existingFolio.updateWith(_key, descriptor);
            }
            // same product id, but a different folio id
            else if (!_existingFolio.isInstalled() && !_existingFolio.isDownloading()) {
                // remove existing folio with same product id
                _libraryModel.removeFolios(_key, Lists.newArrayList(_existingFolio));
                _existingFolio.unpersist();
                // add new folio for same product id
                Folio folio = _folioFactory.createFolio(descriptor);
                _libraryModel.addFolios(_key, Lists.newArrayList(folio));
                _existingFolio = folio;
            }
            // an installed or downloading folio is left as it is
        }
        // there was no existing or matching folio, so we should create a new folio
        else {
            // create folio without persisting it yet
            Folio folio = _folioFactory.createFolio(descriptor);
            // The new folio is added to the model but flagged not to persist through _key.
            folio.setShouldPersist(_key, false);

            _libraryModel.addFolios(_key, Lists.newArrayList(folio));
            _existingFolio = folio;
        }

        // This is true whenever the descriptor had a product id, and it is never reset back to
        // false.
        if (libraryModelChanged) {
            _libraryModel.persist();
        }
    }

    /**
     * Returns null when there is no purchasing service or the lookup is interrupted. The interrupt
     * is logged and swallowed rather than rethrown.
     */
    private List<Product> getProductInfo(String productId) {
        List<Product> results = null;
        try {
            if (_purchasingServiceFactory.getPurchasingService() != null) {
                results = _purchasingServiceFactory.getPurchasingService().getProducts(Lists.newArrayList(productId));
            }
        } catch (InterruptedException e) {
            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Got an interrupted exception while attempting to retrieve products from purchasing store.");
        }

        return results;
    }

    /**
     * The checks run in order: an expired ticket wins over any response code. A null response, or
     * a successful one without a descriptor list, gives UNKNOWN_ERROR. Any other unsuccessful code
     * except 304 Not Modified gives BAD_RESPONSE carrying that code; for example, a 500 is
     * rejected while a 304 passes.
     */
    private void checkResponse(final DistributionService.GetFoliosResponse response) throws DistributionException {
        if (null != response && response.ticketIsExpired) {
            throw new DistributionException(ViewerExceptionCode.INVALID_TICKET, "UpdateLibrary failed due to expired ticket", null, null, 0);
        }

        if (null == response || (HttpUtils.isHttpSuccessful(response.responseCode) && response.descriptors == null)) {
            throw new DistributionException(ViewerExceptionCode.UNKNOWN_ERROR, "UpdateLibrary Failed due to null response", null, null, 0);
        }

        if (!HttpUtils.isHttpSuccessful(response.responseCode) && response.responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
            throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "UpdateLibrary Failed due to Bad Distribution Response", null, null, response.responseCode);
        }
    }

    /**
     * The failure is always logged. A dialog appears only when the library has no folios or the
     * ticket is invalid, and only when the current activity is a LibraryActivity that allows
     * native alerts.
     */
    private void handleException(final DistributionException e, DistributionService.GetFoliosResponse response) {

        DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Unable to check response code after attempting to get folios from distribution server. Response: %s", response);

        // Only show an error dialog if we have no folios or the ticket was invalid. Otherwise, we just want to fail quietly
        if (_libraryModel.getFolios().isEmpty() || e.getErrorCode() == ViewerExceptionCode.INVALID_TICKET) {
            // Get the current activity so we can create the appropriate alert dialog
            final Activity currentActivity = MainApplication.getCurrentActivity();
            if (currentActivity != null && currentActivity instanceof LibraryActivity
                    && !((LibraryActivity) currentActivity).shouldDisableNativeAlert()) {
                // The dialog is built and shown through runOnUiThread, so it runs on the
                // activity's UI thread whichever thread reported the error.
                currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        String errorMessage = e.getUserFacingErrorMessage();
                        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);

                        builder.setMessage(errorMessage);
                        builder.setNegativeButton(R.string.label_ok_text, null);
                        builder.create().show();
                    }
                });
            } else {
                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show exception dialog because the currentActivity is null");
            }
        }
    }

    /**
     * This overwrites any price set earlier, including the reset done for folios that became free.
     */
    private void updatePrice(final FolioDescriptor descriptor, final String price) {

        if (!Strings.isNullOrEmpty(price)) {
            descriptor.price = price;
        } else {
            descriptor.price = ""; //this represents a value of "unknown"
        }
    }

    /**
     * Like updatePrice, this replaces a null or empty store description with "" so the value is
     * never left null.
     */
    private void updateStoreDescription(final FolioDescriptor descriptor, final String storeDescription) {

        if (!Strings.isNullOrEmpty(storeDescription)) {
            descriptor.storeDescription = storeDescription;
        } else {
            descriptor.storeDescription = ""; //this represents a value of "unknown"
        }

    }


}
