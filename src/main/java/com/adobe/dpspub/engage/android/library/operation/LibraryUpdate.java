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
import com.adobe.dpspub.engage.android.entitlement.exceptions.EntitlementException;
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
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;

import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * This operation updates the folios in the library VO from a {@link com.adobe.dpspub.engage.android.distribution.DistributionService.GetFoliosResponse}
 * from the distribution server.
 */
public class LibraryUpdate extends Operation<Void> {

    /**
     * These fields are package-private rather than private because LibraryUpdate$$InjectAdapter
     * assigns them directly. Making one private breaks injection.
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
     * This map is used to keep track of folio instances that have not yet been matched up with a FolioDescriptor. At the
     * end of the response processing, anything that remains in this map is no longer in the library, so we either
     * mark it for deletion (if it is viewable) or remove it.
     */
    Map<String, Folio> _pendingRemovals = null;

    /**
     * This map keeps track of FolioDescriptors, keyed by product ID, that still need to be applied to their folios.
     * They are applied only after we attach price info and check receipts and entitlements.
     */
    Multimap<String, FolioDescriptor> _pendingFolioUpdates = null;

    private LibraryModel _libraryModel;

    public LibraryUpdate(LibraryModel libraryModel) {
        super(true);
        _libraryModel = libraryModel;
        _isCancelable = true;
    }

    /**
     * Registers the library model as the owner of this operation.
     */
    @Override
    public void postConstruct() {
        super.postConstruct();
        setOwner(_libraryModel);
    }

    @Override
    public void doWork() throws Throwable {

        DistributionException exception = null;
        DistributionService.GetFoliosResponse response = null;

        // Every known folio starts here. Each descriptor that matches takes its folio out, so
        // whatever is left after processing is no longer listed by the server.
        _pendingRemovals = _libraryModel.getFolios().clone();
        // A multimap because several descriptors can share one product ID. A HashMultimap keeps a
        // given key/value pair only once.
        _pendingFolioUpdates = HashMultimap.create();

        boolean changed = false;

        // The server is only asked when the content-viewer setting is off or the distribution
        // service is authenticated. Otherwise response stays null, and the else branch below falls
        // back to the folios already in the library.
        if ( !_settingsService.isAdobeContentViewer() || _distributionService.isAuthenticated( )) {
            // Get the latest set of folio descriptors from the distribution server and stash them in
            // our pending or pending removal collections based on whether the corresponding folio instance has already
            // been created.
            response = _distributionService.getFolios(_libraryModel.getServerLastModifiedDate(), _settingsService.getSupportedRenditionsAsServerString());

            // A bad response does not end the update. The exception is kept and thrown at the end,
            // after the store and entitlement steps have run and the library has been persisted.
            try {
                checkResponse(response);
            } catch (DistributionException e) {
                exception = e;
                handleException(e, response);
            }
        }

        DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1A] LibraryUpdate: checkForInterruption()");
        checkForInterruption();

        // The first thing we do is we process the folios we get from the distribution server. If we get
        // folio descriptors, those details override the last details we got from the distribution server
        // but not from a store. However, we do not update entitlements until we check with the store.
        // Also note, we will set folios to deleted if we have a local folio instance but it was not
        // available.
        // If we have no descriptors on the other hand, we queue the existing folios that have a product ID
        // so the store can be checked for them.

        //If folio descriptors were modified
        if (response != null && response.descriptors != null && HttpUtils.isHttpSuccessful( response.responseCode )) {
            // NOTE: if we check back with distribution and nothing in the library has changed, this will be false, and thus we may not
            // call persist.
            if( processLatestFolioList( response )) {
                changed = true;
            }
        }
        else /* Retrieve folios from distribution failed or no modifications are available */ {

            // A 304 means nothing changed since the stored last-modified date. No descriptor list
            // arrives, so only folios that are neither viewable nor at a server version (-1) are
            // dropped.
            if( response != null && response.responseCode == HttpURLConnection.HTTP_NOT_MODIFIED ) {
                if( removeUnavailableFolios() ) {
                    changed = true;
                }
            }

            for (Folio folio : _libraryModel.getFolios().values()) {
                // We need to collect the folio descriptor from the current info in
                // the folio. Once done, all of these are sent into the purchasing service
                // to get product details (e.g. price, description) and entitlements.


                // Only products can be purchased
                if (!Strings.isNullOrEmpty(folio.getProductId())) {

                    // Only the folio ID is set here. Price, store description and entitlement
                    // fields are filled in by the store steps below before the descriptor is
                    // applied.
                    FolioDescriptor folioDescriptor = new FolioDescriptor();
                    folioDescriptor.id = folio.getId();
                    _pendingFolioUpdates.put(folio.getProductId(), folioDescriptor);
                }

                checkForInterruption();
            }
        }

        DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1B] LibraryUpdate: checkForInterruption()");
        checkForInterruption();

        // The store steps only run when the content-viewer setting is off. Otherwise every pending
        // descriptor is applied unchanged in the final loop.
        if( !_settingsService.isAdobeContentViewer() ){
            // The app needs to check with the store before determining subscriptions and entitlement
            if( updatePendingFolioDescriptorsWithReceiptsAndGrabSubscriptions() || changed ) {
                changed = true;
            }
            DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 2] LibraryUpdate: checkForInterruption()");
            checkForInterruption();

            if( _pendingFolioUpdates.size() > 0 ) {

                updatePendingFolioDescriptorsWithEntitlements();
                DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 3] LibraryUpdate: checkForInterruption()");
                checkForInterruption();

                // Null when there is no purchasing service or the request was interrupted. In that
                // case the descriptors stay pending and are applied in the final loop without
                // store prices.
                List<Product> products = getProducts();

                DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 4] LibraryUpdate: checkForInterruption()");
                checkForInterruption();

                if (products != null) {
                    for (Product product : products) {
                        String productId = product.id;
                        for (FolioDescriptor folioDescriptor : _pendingFolioUpdates.get(productId)) {

                            updatePrice(folioDescriptor, product.price, product.priceAmountMicros, product.priceCurrencyCode);

                            updateStoreDescription(folioDescriptor, product.description);

                            // Update the folio last, after we have all the latest receipts and product info.

                            applyDescriptorForFolio(folioDescriptor);
                        }

                        // Removed per product, so the sweep below only sees product IDs the store
                        // returned nothing for.
                        _pendingFolioUpdates.removeAll(productId);
                    }

                    // If we got a response from the store we need to update the descriptors
                    // for which the store returned no product. If we get back null, we leave
                    // them pending.
                    for (Iterator<FolioDescriptor> iterator = _pendingFolioUpdates.values().iterator(); iterator.hasNext(); ) {
                        // Iterating the values view and calling iterator.remove() removes the
                        // entry from the multimap itself.
                        FolioDescriptor folioDescriptor = iterator.next();

                        updatePrice(folioDescriptor, null, null, null);

                        applyDescriptorForFolio(folioDescriptor);

                        iterator.remove();
                    }
                }
                // This is set whenever descriptors were pending, even if the store returned null
                // and nothing has been applied yet.
                changed = true;
            }
        }


        // This applies whatever is still pending, such as in content-viewer mode or after a null
        // product list. A descriptor whose folio is gone fails to apply and stays in the map until
        // it is dropped below.
        if (_pendingFolioUpdates.size() > 0) {
            changed = true;
            for (Iterator<FolioDescriptor> iterator = _pendingFolioUpdates.values().iterator(); iterator.hasNext(); ) {
                FolioDescriptor folioDescriptor = iterator.next();
                if (applyDescriptorForFolio(folioDescriptor))
                    iterator.remove();
            }
        }

        if( changed ) {
            _libraryModel.persist();
        }

        // Both maps are rebuilt at the start of every doWork, so they are released here rather
        // than held between runs.
        _pendingRemovals = null;
        _pendingFolioUpdates = null;

        // This is thrown only after persisting, so a distribution failure is reported without
        // losing the local and store updates made above.
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * This runs for a 304 response, while _pendingRemovals still holds every library folio. It
     * removes and unpersists the folios that are neither viewable nor at a server version. It
     * returns true if any were removed.
     */
    private boolean removeUnavailableFolios() throws SQLException {
        boolean changed = false;

        List<Folio> remove = null;
        Collection<Folio> pendingRemovals = _pendingRemovals.values();
        for (Folio folio : pendingRemovals) {
            if( !folio.isViewable() && folio.getCurrentServerVersion() == -1 ) {
                if( remove == null ) {
                    remove = new ArrayList<Folio>();
                }
                remove.add( folio );
            }
        }
        //If folios are in the removed list then they are no longer the current server version
        //and in a state that they cannot be updated so remove completely
        if( remove != null && remove.size() > 0 ) {
            changed = true;
            // Each folio is taken out of the model before it is unpersisted, the same order used
            // in processLatestFolioList.
            _libraryModel.removeFolios(_key, remove);
            for (Folio folio : remove ) {
                folio.unpersist();
            }
        }

        return changed;
    }

    /**
     * This returns true if a folio was added, removed, flagged for persistence again, or changed
     * by updateWith. It always records the response's lastModified date for the next request.
     */
    protected boolean processLatestFolioList(DistributionService.GetFoliosResponse response) throws SQLException {
        // We need to update Folios already in the library that match up with the new descriptors,
        // add new folios for descriptors that do not already exist, and remove
        // folios that do not have the viewable flag set and aren't in the new folio list.
        boolean libraryUpdated = false;

        // Create two separate lists to minimize the time spent modifying the onscreen folio list.

        // The first list is for items which the device does not have yet. These are added to the
        // library model at the end.
        List<Folio> addList = new ArrayList<Folio>();

        // The second list is for items that the device recalls but are no longer available on the server
        // and are not viewable. These are removed.
        List<Folio> removeList = new ArrayList<Folio>();

        // Only descriptors that pass the rendition filter are matched. A library folio whose
        // descriptor is filtered out stays in _pendingRemovals and is treated as gone.
        List<FolioDescriptor> folioDescriptorsFilteredtoUserPreferences = _renditionUtils.filterFolioByRenditions(response.descriptors);

        //
        // First, check all the incoming folios from the server. If they do not match with an existing folio,
        // we create a new folio for them and queue their descriptors in pendingFolioUpdates if they have a product ID.
        //
        // Existing folios that match are taken off pendingRemovals; whatever remains there afterwards
        // is no longer available from the distribution server.

        for (FolioDescriptor folioDescriptor : folioDescriptorsFilteredtoUserPreferences) {
            Folio folio = (Folio) _pendingRemovals.get(folioDescriptor.id);

            if (folio != null) {
                // Folio still exists on the server, simply persist it again in the local database
                if (!folio.shouldPersist()) {
                    folio.setShouldPersist(_key, true);
                    libraryUpdated = true;
                }

                // If folio is free Clear price information so the folio accepts
                // updated pricing info in the folio descriptor.
                // After the store is contacted, the folio will have its appropriate free/purchase state
                // and pricing information
                libraryUpdated = processUpdatedFolioDetails(folioDescriptor, folio) || libraryUpdated;
            } else {
                Folio newFolio = _folioFactory.createFolio(folioDescriptor);
                addList.add(newFolio);
                // A new folio without a product ID is built from the descriptor alone and never
                // reaches the store.
                if (!Strings.isNullOrEmpty(folioDescriptor.productId)) {
                    // Only responses that have a productId are valid and it only makes sense
                    // to call the store if we have a productId
                    _pendingFolioUpdates.put(folioDescriptor.productId, folioDescriptor);
                }
            }
        }

        //
        // The second loop gathers up the pendingRemovals that are gone due to the fact they are no longer
        // available. Viewable folios are marked for deletion, the rest are removed.
        for (Folio pendingRemove : _pendingRemovals.values()) {
            // Viewable folios stay in the library and are only marked for deletion. The rest are
            // removed and unpersisted below.
            if (pendingRemove.isViewable()) {
                pendingRemove.markForDeletion(_key);
            }
            else {
                removeList.add(pendingRemove);
            }
        }


        // Adds and removes are batched so the library model changes at most twice, not once per
        // folio.
        if (addList.size() > 0) {
            libraryUpdated = true;
            _libraryModel.addFolios(_key, addList);
        }

        if (removeList.size() > 0) {
            libraryUpdated = true;
            _libraryModel.removeFolios(_key, removeList);
            for (Folio folio : removeList ) {
                folio.unpersist();
            }
        }

        // This is stored even when no folio changed, so the next getFolios call sends this date.
        _libraryModel.setServerLastModifiedDate(_key, response.lastModified);

        return libraryUpdated;
    }

    /**
     * The descriptor waits for the store when both sides have a product ID, and is applied now
     * otherwise. The return value is true only when updateWith reports a change now.
     */
    private boolean processUpdatedFolioDetails(FolioDescriptor folioDescriptor, Folio folio) {
        boolean updated = false;

        // When a paid folio becomes free, the price fields are blanked so the old price is not
        // carried over when the descriptor is applied.
        if( !folio.isFree() && folioDescriptor.isFree ) {
            folioDescriptor.price = "";
            folioDescriptor.priceAmountMicros = "";
            folioDescriptor.priceCurrencyCode = "";
        }

        // Remove any folio from the pendingRemovals if it is in the incoming descriptors list
        _pendingRemovals.remove( folioDescriptor.id );

        // If both the existing folio and the new descriptor have a productId, the descriptor
        // waits in pendingFolioUpdates for the store details. Otherwise the folio is
        // updated with the new info right away.

        if (!Strings.isNullOrEmpty(folio.getProductId()) && !Strings.isNullOrEmpty(folioDescriptor.productId)) {
            _pendingFolioUpdates.put(folioDescriptor.productId, folioDescriptor);
        } else {
            if( folio.updateWith( _key, folioDescriptor )) {
                updated = true;
            }
        }

        return updated;
    }

    /**
     * This asks the store for every product ID still pending. It returns null when there is no
     * purchasing service or the call is interrupted, and the caller treats null as "leave
     * pending".
     */
    private List<Product> getProducts() {
        List<Product> products = null;

        try {
            if (_purchasingServiceFactory.getPurchasingService() != null) {
                products = _purchasingServiceFactory.getPurchasingService().getProducts(new ArrayList<String>(_pendingFolioUpdates.keySet()));
            }
        } catch (InterruptedException e) {
            DpsLog.e( DpsLogCategory.LIBRARY_UPDATE, e, "Got an interrupted exception while attempting to retrieve products from purchasing store." );
        }
        return products;

    }

    /**
     * _pendingFolioUpdates.get never returns null for a product ID; it returns an empty
     * collection. subscribed starts as a copy of all pending descriptors and loses each one an
     * entitlement matches, so it ends up holding the unmatched ones.
     */
    private void updatePendingFolioDescriptorsWithEntitlements() {

        // Get a copy of the pending folio updates with productIds before we remove ones that are entitled
        Multimap<String, FolioDescriptor> subscribed = HashMultimap.create(_pendingFolioUpdates);
        List<Entitlement> entitlements = null;
        try {
            entitlements = _entitlementService.getEntitlements();
        } catch (EntitlementException e) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "exception while trying to get entitlements.");
        }

        // If entitlements could not be fetched, every descriptor keeps the entitlementType it
        // already has.
        if (entitlements != null) {
            for (Entitlement entitlement : entitlements) {
                Collection<FolioDescriptor> folioDescriptors = _pendingFolioUpdates.get(entitlement.productId);
                for (FolioDescriptor folioDescriptor : folioDescriptors ) {
                    folioDescriptor.entitlementType = Strings.nullToEmpty(entitlement.type);
                    folioDescriptor.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
                    folioDescriptor.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);
                    subscribed.remove(entitlement.productId, folioDescriptor);
                }

                // An empty list means the entitled product is not among the pending non-free folios.
                if (folioDescriptors.isEmpty()) {
                    DpsLog.w(DpsLogCategory.ENTITLEMENT, "productID: [%s] is entitled, " +
                            "but unavailable in our non-free list.", entitlement.productId);
                }
            }

            // Descriptors without an entitlement lose their entitlement type, unless the
            // library folio is still UNSYNCED from a failed receipt registration.

            Collection<FolioDescriptor> folioDescriptors = subscribed.values();
            // Unmatched descriptors get an empty entitlementType. The UNSYNCED check reads the
            // library folio, not the descriptor; keeping that state lets the receipt step try
            // registration again on a later run.
            for (FolioDescriptor folio : folioDescriptors ) {
                Folio origin = _libraryModel.getFolios().get(folio.id);
                if ( !("UNSYNCED".equals(origin.getEntitlementType())) ) {
                    folio.entitlementType = "";
                }
            }
        }
    }

    /**
     * SINGLE receipts register against a pending descriptor for their product. SUBSCRIPTION
     * receipts add or refresh a subscription. Any stored subscription no receipt refers to is
     * removed and unpersisted. The method returns true when a subscription was added or updated.
     */
    private boolean updatePendingFolioDescriptorsWithReceiptsAndGrabSubscriptions() throws SQLException {
        boolean updated = false;

        // We're going to start with the full list of subscriptions, then prune.
        Map<?, Subscription> remainder = _libraryModel.getSubscriptions().clone();

        List<Receipt> receipts = null;
        try {
            if (_purchasingServiceFactory.getPurchasingService() != null) {
                receipts = _purchasingServiceFactory.getPurchasingService().getReceipts();
            }
        } catch (InterruptedException e) {
            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Got an interrupted exception while attempting to retrieve receipts from purchasing store.");
        }

        // If we were able to successfully get receipt list from purchasing,
        // cycle through the collection and try and apply them to folios we
        // still only have the productId for.
        if (receipts != null) {
            for (Receipt receipt : receipts) {

                // With a Receipt in hand, we can determine
                // 1. whether or not the user is entitled
                // 2. whether the receipt is a subscription receipt, and if so, whether it is already in local storage.

                if (receipt.type == Product.Type.SINGLE) {
                    // Get the first instance in the list because we have yet to pick which one receives the folio
                    FolioDescriptor folioDescriptor = Iterables.getFirst(_pendingFolioUpdates.get(receipt.productId), null);

                    // If a match exists, mark the folio as entitled
                    if (folioDescriptor != null) {
                        // Do not update an entitlement type that has already been set due to a non-store purchase or a
                        // receipt validated purchase. This will cause the app to avoid trying to re-register receipts
                        // over and over.

                        Folio folio = _libraryModel.getFolios().get(folioDescriptor.id);
                        // Registration runs only when the folio has no entitlement type yet or is
                        // UNSYNCED, so an already-registered receipt is not sent again on every
                        // run.
                        String entitlementType = folio.getEntitlementType();
                        if (Strings.isNullOrEmpty(entitlementType) || (entitlementType.equals("UNSYNCED"))) {
                            try {
                                _entitlementService.registerReceipt(folioDescriptor.id, receipt);
                                folioDescriptor.entitlementType = "receipt";
                            } catch (Exception e) {
                                // INVALID_PURCHASE, PUBLICATION_CONFIGURATION and NOT_FOUND leave
                                // the entitlement unset. Any other failure marks the descriptor
                                // UNSYNCED so a later run retries.
                                if ((e instanceof ViewerException) && (((((ViewerException) e).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE)) || (((ViewerException) e).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION) || (((ViewerException) e).getErrorCode() == ViewerExceptionCode.NOT_FOUND))) {
                                    DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio not marked entitled.", folioDescriptor.productId);
                                } else {
                                    folioDescriptor.entitlementType = "UNSYNCED";
                                    DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio marked as unsynced.", folioDescriptor.productId);
                                }
                            }
                        }

                    }

                    else {
                        DpsLog.w( DpsLogCategory.LIBRARY_UPDATE,
                                "productID: [%s] has a receipt, but unavailable in our non-free list.", receipt.productId );
                    }

                } else if (receipt.type == Product.Type.SUBSCRIPTION) {

                    // We use the receipt to make a subscription every time and see if one already exists.
                    // A new one is registered and added; an existing one is updated with the receipt.

                    Subscription candidateSubscription = _folioFactory.createSubscription(receipt);

                    // Subscriptions are keyed by getHashKey. A new key is registered with the
                    // entitlement service first, and if registration throws, the subscription is
                    // not added.
                    if( !_libraryModel.getSubscriptions().containsKey( candidateSubscription.getHashKey())) {
                        // We have a new subscription to add, so we need to register the receipt and add it
                        try {
                            _entitlementService.registerSubscriptionReceipt(receipt);
                            _libraryModel.addSubscriptions( _key, Arrays.asList(candidateSubscription));
                            updated = true;
                        }
                        catch( Exception e ) {
                            DpsLog.e( DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for subscription %s failed. Not added to subscription list", receipt.productId );
                        }
                    }
                    else {
                        // `|| updated` keeps a true from an earlier receipt.
                        updated = _libraryModel.getSubscriptions().get(candidateSubscription.getHashKey()).updateWith( _key, receipt ) || updated;
                    }

                    // Either we added it, or we have already attempted to add it. Peel it off
                    // the list so it is not removed below.
                    remainder.remove( candidateSubscription.getHashKey() );
                }
            }

        }

        // Anything that is left over was not active anymore and needs to be removed.
        if( remainder.size() > 0 ) {
            // Removed from the model first, then each one is unpersisted.
            ArrayList<Subscription> unsubscribed = new ArrayList<Subscription>( remainder.values() );
            _libraryModel.removeSubscriptions( _key, unsubscribed );
            for (Subscription subscription : unsubscribed) {
                subscription.unpersist();
            }
        }

        return updated;
    }

    /**
     * Returns false only when the folio is no longer in the library, which leaves the descriptor
     * pending in the final loop. Returns true even if updateWith changed nothing.
     */
    private boolean applyDescriptorForFolio(FolioDescriptor folioDescriptor) {
        boolean updated = false;
        Folio folio = _libraryModel.getFolios().get(folioDescriptor.id);

        if (folio != null) {
            folio.updateWith( _key, folioDescriptor);
            updated = true;
        } else {
            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, "A pending update for folio with ID %s cannot complete because the folio cannot be found.", folioDescriptor.id);
        }

        return updated;
    }

    private void checkResponse(DistributionService.GetFoliosResponse getFoliosResponse) throws DistributionException {

        // The checks run in this order: expired ticket, then a null response or a success code
        // with no descriptors, then any other non-success code. A 304 passes, because it is
        // handled as "no modifications".
        if (getFoliosResponse != null && getFoliosResponse.ticketIsExpired) {
            throw new DistributionException(ViewerExceptionCode.INVALID_TICKET,
                    "UpdateLibrary failed due to expired ticket", null, null, 0);
        } else if (getFoliosResponse == null || (HttpUtils.isHttpSuccessful(getFoliosResponse.responseCode) && getFoliosResponse.descriptors == null)) {
            throw new DistributionException(ViewerExceptionCode.UNKNOWN_ERROR,
                    "UpdateLibrary Failed due to null response", null, null, 0);
        } else if (!HttpUtils.isHttpSuccessful(getFoliosResponse.responseCode) && getFoliosResponse.responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
            throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE,
                    "UpdateLibrary Failed due to Bad Distribution Response", null, null, getFoliosResponse.responseCode);
        }

    }

    private void handleException(final DistributionException e, DistributionService.GetFoliosResponse getFoliosResponse) {
        DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Unable to check response code after attempting to get folios from distribution server. Response: %s", getFoliosResponse);

        // The dialog is only shown when the library is empty or the ticket is invalid. Other
        // distribution failures are only logged.
        if (_libraryModel.getFolios().isEmpty() || e.getErrorCode() == ViewerExceptionCode.INVALID_TICKET) {
            final Activity currentActivity = MainApplication.getCurrentActivity();
            if( (currentActivity != null) && (currentActivity instanceof LibraryActivity) && !((LibraryActivity) currentActivity).shouldDisableNativeAlert( ) ) {
                // AlertDialog must be built and shown on the main thread.
                currentActivity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        final String message = e.getUserFacingErrorMessage();
                        AlertDialog dialog = new AlertDialog.Builder(currentActivity).setMessage(message).setNegativeButton(R.string.label_ok_text, null).create();
                        dialog.show();
                    }
                });
            }
            else {
                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show exception dialog because the currentActivity is null");
            }
        }
    }

    /**
     * A null or empty value becomes "", so none of the three fields is ever left null.
     */
    private void updatePrice(FolioDescriptor folioDescriptor, String price, String priceAmountMicros, String priceCurrencyCode) {
// Update the descriptor with the price from the purchasing layer if it is not empty
        if (!Strings.isNullOrEmpty(price)) {
            folioDescriptor.price = price;
        } else {
            folioDescriptor.price = "";
        }

        if (!Strings.isNullOrEmpty(priceAmountMicros)) {
            folioDescriptor.priceAmountMicros = priceAmountMicros;
        } else {
            folioDescriptor.priceAmountMicros = "";
        }

        if (!Strings.isNullOrEmpty(priceCurrencyCode)) {
            folioDescriptor.priceCurrencyCode = priceCurrencyCode;
        } else {
            folioDescriptor.priceCurrencyCode = "";
        }


    }

    private void updateStoreDescription(FolioDescriptor folioDescriptor, String description) {
// Update the descriptor with the store description from the purchasing layer if it is not empty
        if (!Strings.isNullOrEmpty(description)) {
            folioDescriptor.storeDescription = description;
        } else {
            folioDescriptor.storeDescription = "";
        }
    }
}
