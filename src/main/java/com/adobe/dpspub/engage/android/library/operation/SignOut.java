/*
 * Signs the user out through the authentication provider and then brings the library's folios in
 * line with the signed-out state. When the settings service reports the content viewer, every
 * folio download is cancelled and folios that are not installed are removed. Otherwise folios with
 * a product id are grouped by that id, and in-progress downloads of paid, entitled folios are
 * cancelled. When online, entitlements from the service overwrite the folios' entitlement fields,
 * and folios with no matching entitlement get an empty type. When offline, or when the service
 * throws EntitlementException, only folios typed "integrator" are cleared. Every folio change goes
 * through updateWith with _key, and the library is persisted only if some update reported a
 * change.
 */
package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.auth.AuthenticationProvider;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.entitlement.Entitlement;
import com.adobe.dpspub.engage.android.entitlement.EntitlementService;
import com.adobe.dpspub.engage.android.entitlement.exceptions.EntitlementException;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.vo.FolioDescriptor;
import com.adobe.dpspub.engage.android.persistence.PersistenceManager;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;
import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

/**
 @exclude
 */
public class SignOut extends Operation<Void> {

    @Inject
    AuthenticationProvider _authenticationProvider;

    @Inject
    LibraryModel _libraryModel;

    @Inject
    NetworkUtils _networkUtils;

    @Inject
    SettingsService _settingsService;

    @Inject
    EntitlementService _entitlementService;

    @Inject
    PersistenceManager _persistenceManager;

    protected SignOut() {
        super(true);
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // This reads the injected _libraryModel, so injection must already have run when
        // postConstruct is called.
        setOwner(_libraryModel);
    }

    @Override
    protected void doWork() throws Throwable {
        // This flag is set only in the offline and exception branches; the successful online path
        // persists inside its try block.
        boolean libraryNeedsToBePersisted = false;

        // Logout happens before any folio work on both paths, including the content viewer path.
        _authenticationProvider.logout();

        if (_settingsService.isAdobeContentViewer()) {
            doWorkForAdobeContentViewer();
            return;
        }

        // A HashMultimap lets one product id map to several folios. For example, two folios with
        // product "p1" are both stored under "p1" and both get that entitlement later.
        Multimap<String, Folio> folioContainer = HashMultimap.create();
        // group the folios of the library by product id
        for (Folio folio : _libraryModel.getFolios().values()) {
            // skip folios without a product id
            if (Strings.isNullOrEmpty(folio.getProductId()))
                continue;

            folioContainer.put(folio.getProductId(), folio);

            // cancel in-progress downloads of paid, entitled folios
            if(!folio.isFree() && folio.isDownloading() && folio.getEntitlementType() != null) {
                // Only paid, downloading folios with a non-null entitlement type reach here. Only
                // a BaseFolioDownload is cancelled; any other state-changing operation keeps
                // running.
                Operation currentStateChangingOperation = folio.getCurrentStateChangingOperation();
                if(currentStateChangingOperation != null && currentStateChangingOperation instanceof  BaseFolioDownload){
                    currentStateChangingOperation.cancel();
                }
            }
        }

        // when online, refresh the entitlement info of the folios from the entitlement service
        if (_networkUtils.isOnline()) {
            // Declared outside the try so the catch block can still see updates made before the
            // exception.
            boolean shouldPersistLibrary = false;
            try {
                List<Entitlement> entitlements = _entitlementService.getEntitlements();

                // A null list ends the operation with no clearing and no persist.
                if (entitlements == null)
                    return;

                for (Entitlement entitlement : entitlements) {
                    // For a product id that was never grouped, the multimap returns an empty
                    // collection, not null.
                    Collection<Folio> containedFolios = folioContainer.get(entitlement.productId);

                    if (!containedFolios.isEmpty()) {
                        for (Folio folio : containedFolios) {
                            FolioDescriptor updatedFolioDescriptor = new FolioDescriptor();

                            updatedFolioDescriptor.id = folio.getId();

                            // null values are stored as empty strings
                            updatedFolioDescriptor.entitlementType = Strings.nullToEmpty(entitlement.type);
                            updatedFolioDescriptor.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
                            updatedFolioDescriptor.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);

                            // updateWith returns whether the folio changed, and the results are
                            // ORed so that one change is enough to persist.
                            boolean hasFolioBeenUpdated = folio.updateWith(_key, updatedFolioDescriptor);
                            shouldPersistLibrary = (shouldPersistLibrary || hasFolioBeenUpdated);
                        }
                        // Removing matched product ids leaves folioContainer holding only
                        // unmatched folios, which the loop below and the catch block both rely on.
                        folioContainer.removeAll(entitlement.productId);
                    } else {
                        // An entitlement whose product id has no folio in the library is only
                        // logged; the loop continues with the next entitlement.
                        DpsLog.e(DpsLogCategory.AUTHENTICATION,
                                "A pending update for folio with product id %s" +
                                        "could not complete because the folio could not be found.",
                                entitlement.productId);
                    }
                }

                // folios without a matching entitlement lose their entitlement type
                for (Folio folio : folioContainer.values()) {
                    // Only id and entitlementType are set here, so the subscriber fields are not
                    // written for unmatched folios.
                    FolioDescriptor updatedFolioDescriptor = new FolioDescriptor();
                    updatedFolioDescriptor.id = folio.getId();
                    updatedFolioDescriptor.entitlementType = "";

                    boolean hasFolioBeenUpdated = folio.updateWith(_key, updatedFolioDescriptor);
                    shouldPersistLibrary = (shouldPersistLibrary || hasFolioBeenUpdated);
                }

                if (shouldPersistLibrary)
                    _libraryModel.persist();
            }

            catch (EntitlementException e) {
                // If the failure happens partway through, folioContainer still holds the folios of
                // entitlements not yet processed along with the unmatched ones. Only those typed
                // "integrator" are cleared, and shouldPersistLibrary carries forward any updates
                // made earlier.
                DpsLog.e(DpsLogCategory.AUTHENTICATION, e, "exception while trying to get entitlements.");

                // Do not return here - we still need to clear the folios of their entitlement info.
                // At this point we'll just skip over the service and hop into the offline state.
                if (clearIntegratorEntitlements(folioContainer.values()) || shouldPersistLibrary)
                    libraryNeedsToBePersisted = true;
            }
        }
        else { // offline, only the integrator entitlements are cleared.
            // Offline, no service call is made; only folios that have a product id and the
            // "integrator" type are cleared.
            if (clearIntegratorEntitlements(folioContainer.values()))
                libraryNeedsToBePersisted = true;
        }

        // This single persist covers the offline and exception paths.
        if (libraryNeedsToBePersisted) {
            _libraryModel.persist();
        }
    }

    /**
     * Unlike the general path, this cancels downloads of every folio, free or not, and ignores
     * product ids and entitlements.
     */
    private void doWorkForAdobeContentViewer() throws Throwable {

        // Folios are collected first and removed after the loop, so the library's folio values are
        // not changed while they are being iterated.
        List<Folio> folioToRemove = new ArrayList<>();

        for (Folio folio : _libraryModel.getFolios().values()) {
            Operation currentStateChangingOperation = folio.getCurrentStateChangingOperation();
            if (currentStateChangingOperation instanceof  BaseFolioDownload) {
                currentStateChangingOperation.cancel();
            }

            if (!folio.isInstalled()) {
                folioToRemove.add(folio);
            }
        }

        // When every folio is installed, nothing is removed or persisted.
        if (folioToRemove.size() > 0) {
            // The order is to remove the folios from the library, persist the library, then
            // unpersist each removed folio.
            _libraryModel.removeFolios(_key, folioToRemove);
            _libraryModel.persist();
            for (Folio folio : folioToRemove) {
                folio.unpersist();
            }
        }
    }

    // clears the entitlement type of the folios entitled through the integrator;
    // returns whether any folio was updated
    private boolean clearIntegratorEntitlements(Collection<Folio> unmatchedFolios) {
        boolean libraryNeedsToBePersisted = false;
        for (Folio folio : unmatchedFolios) {
            // Calling equals on the literal makes a null entitlement type simply fail the test.
            if ("integrator".equals(folio.getEntitlementType())) {
                FolioDescriptor updatedFolioDescriptor = new FolioDescriptor();
                updatedFolioDescriptor.id = folio.getId();
                updatedFolioDescriptor.entitlementType = "";
                boolean hasFolioBeenUpdated = folio.updateWith(_key, updatedFolioDescriptor);
                libraryNeedsToBePersisted = (libraryNeedsToBePersisted || hasFolioBeenUpdated);
            }
        }
        return libraryNeedsToBePersisted;
    }

}
