/*
 * Buys one folio through the store, then records it as entitled. doWork tracks the purchase start,
 * asks the purchasing service to buy the folio's product through the given activity, and accepts
 * only OK or ITEM_ALREADY_OWNED. For ITEM_ALREADY_OWNED it looks up a matching receipt among the
 * store's receipts. It then registers the receipt with the entitlement service and stores the
 * entitlement type on the folio. Failures throw PurchasingException, and some of them first show
 * an alert dialog.
 */
package com.adobe.dpspub.engage.android.library.operation;

import android.app.Activity;
import android.app.AlertDialog;

import com.adobe.dpspub.engage.android.LibraryActivity;
import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.ViewerException;
import com.adobe.dpspub.engage.android.analytics.PurchaseType;
import com.adobe.dpspub.engage.android.analytics.TrackEventType;
import com.adobe.dpspub.engage.android.analytics.TrackerService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.entitlement.EntitlementService;
import com.adobe.dpspub.engage.android.library.operation.exceptions.PurchasingException;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.vo.FolioDescriptor;
import com.adobe.dpspub.engage.android.persistence.PersistenceManager;
import com.adobe.dpspub.engage.android.purchasing.PurchasingActivity;
import com.adobe.dpspub.engage.android.purchasing.PurchasingService;
import com.adobe.dpspub.engage.android.purchasing.PurchasingServiceFactory;
import com.adobe.dpspub.engage.android.purchasing.Receipt;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

public class FolioPurchase extends Operation<Void> {

	//
	// Properties
	//

	private Folio _folio;
	/**
	 * Passed to the store purchase call and used as the context and UI thread for alert dialogs.
	 */
	private PurchasingActivity _activity;

	//
	// Data
	//

	@Inject
	EntitlementService _entitlementService;

	@Inject
	TrackerService _trackerService;

    @Inject
    PurchasingServiceFactory _purchasingServiceFactory;

    @Inject
    PersistenceManager _persistenceManager;

	//
	// Operation overrides
	//

	protected FolioPurchase(Folio folio, PurchasingActivity activity) {
		super(true);
		_folio = folio;
        _activity = activity;
    }
	@Override
	public void postConstruct() {
		super.postConstruct();
		setOwner(_folio);
	}

	@Override
	protected void doWork() throws Throwable {
		String productId = _folio.getProductId();
		_trackerService.trackFolioPurchase(TrackEventType.FOLIO_PURCHASE_START,
                                           PurchaseType.SINGLE,
                                           productId,
                                           _folio.getId(),
                                           _folio.getIssueId(),
                                           _folio.getPrice(),
                                           _folio.getPriceAmountMicros(),
                                           _folio.getPriceCurrencyCode());

        // A missing purchasing service fails at once, with no message and no alert.
        if (_purchasingServiceFactory.getPurchasingService() == null) {
            throw new PurchasingException(null);
        }

        PurchasingService.PurchaseResponse purchaseResponse =
                _purchasingServiceFactory.getPurchasingService().purchase(_activity, productId, "");

        if (purchaseResponse  == null) throw new PurchasingException(null);

		// Any response other than OK or ITEM_ALREADY_OWNED fails; only BILLING_UNAVAILABLE also
		// shows an alert.
		if (purchaseResponse.response != PurchasingService.Response.ITEM_ALREADY_OWNED &&
			purchaseResponse.response != PurchasingService.Response.OK)
		{
            if (purchaseResponse.response == PurchasingService.Response.BILLING_UNAVAILABLE) {
                alert(MainApplication.getResourceString(R.string.store_prompt_billing_unavailable));
            }

            throw new PurchasingException("Response: " + purchaseResponse.response);
        }

		if (purchaseResponse.response == PurchasingService.Response.OK) {
			_trackerService.trackFolioPurchase(TrackEventType.FOLIO_PURCHASE_COMPLETE,
					PurchaseType.SINGLE,
                    productId,
					_folio.getId(),
					_folio.getIssueId(),
					_folio.getPrice(),
					_folio.getPriceAmountMicros(),
					_folio.getPriceCurrencyCode());
		}
		else if (purchaseResponse.response == PurchasingService.Response.ITEM_ALREADY_OWNED) {
			DpsLog.w(DpsLogCategory.PURCHASING, "Item already owned but no store receipt yet. Marking entitled and calling getReceipts()...");
			// An interrupted receipt fetch is only logged; receipts stay null, so the no-receipt
			// failure below follows.
			List<Receipt> receipts = null;
            try {
                receipts = _purchasingServiceFactory.getPurchasingService().getReceipts();
            } catch (InterruptedException e) {
                DpsLog.e(DpsLogCategory.PURCHASING, e, "Got an interrupted exception while attempting to retrieve receipts from purchasing store.");
            }
            if (receipts != null) {
                for (Receipt receipt : receipts) {
                    // The first receipt with a matching product id is attached to the response and
                    // used for registration.
                    if (productId.equals(receipt.productId)) {
						purchaseResponse.receipt = receipt;
                        DpsLog.d(DpsLogCategory.PURCHASING, "Found receipt for %s after ITEM_ALREADY_OWNED response", productId);
                        break;
                    }
                }
            }
			if (purchaseResponse.receipt == null){
				DpsLog.e(DpsLogCategory.ENTITLEMENT, "No receipt found for %s", productId);
				alert(MainApplication.getResourceString(R.string.store_prompt_receipt_not_found));
                throw new PurchasingException("Response: " + purchaseResponse.response);
			}
        }

        try {
            // On success the folio is marked entitled with type "receipt".
            _entitlementService.registerReceipt(_folio.getId(), purchaseResponse.receipt);
            setEntitled("receipt");
        } catch (Exception e) {
            if (e instanceof ViewerException) {
				ViewerException ve = (ViewerException) e;
				// These three error codes alert and fail the purchase; any other code falls
				// through to the unsynced entitlement below.
				switch (ve.getErrorCode()) {
					case INVALID_PURCHASE:
					case PUBLICATION_CONFIGURATION:
						DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Receipt validation reported %s. Folio not entitled.", ve.getErrorCode());
						alert(ve.getUserFacingErrorMessage());
						throw new PurchasingException(null);
					case NOT_FOUND:
						DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Receipt validation reported %s. Folio not entitled.", ve.getErrorCode());
						alert(MainApplication.getResourceString(R.string.store_prompt_applet_mismatch));
						throw new PurchasingException(null);
					default:
				}
            }
			// Any other failure still leaves the folio entitled, marked as not yet synced.
			setEntitled("UNSYNCED");
			DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Receipt validation failed. Folio marked entitled anyway.");
        }
	}

	/**
	 * Builds a descriptor holding only the id and entitlement type, and applies it with the
	 * inherited _key. A SQLException on persist is only logged, so the in-memory entitlement stays
	 * even if it was not saved.
	 */
	private void setEntitled(String entitlementType) {
		FolioDescriptor fd = new FolioDescriptor();
		fd.id = _folio.getId();
		fd.entitlementType = entitlementType;
		_folio.updateWith(_key, fd);

		try {
			_folio.persist();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio to database");
		}
	}

	private void alert(String message){
		Activity currentActivity = MainApplication.getCurrentActivity();
		// No dialog when there is no message, when the current activity is not a LibraryActivity,
		// or when that activity disables native alerts.
		if (message == null
				|| !(currentActivity instanceof LibraryActivity)
				|| ((LibraryActivity)currentActivity).shouldDisableNativeAlert()){
			return;
		}
		final String msg = message;
		// Dialogs must be built on the UI thread, so the dialog is posted through _activity rather
		// than built on the calling thread.
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(_activity)
						.setMessage(msg)
						.setPositiveButton(R.string.store_prompt_ok, null)
						.show();
			}
		});
	}
}
