/*
 * Turns the outcome of a subscription purchase into changes to the library model. doWork first
 * checks the purchase response. On OK with a receipt, it builds a Subscription through the folio
 * factory. If the library holds nothing under that subscription's hash key, it registers the
 * receipt with the entitlement service, adds the subscription to the model and persists it;
 * otherwise it asks the existing entry to update itself with the receipt. Already-owned,
 * unavailable and error responses are only logged, while a missing response, a missing receipt or
 * any other response throws PurchasingException.
 */
package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.ViewerException;
import com.adobe.dpspub.engage.android.ViewerExceptionCode;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.entitlement.EntitlementService;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.library.operation.exceptions.PurchasingException;
import com.adobe.dpspub.engage.android.model.FolioFactory;
import com.adobe.dpspub.engage.android.model.Subscription;
import com.adobe.dpspub.engage.android.purchasing.PurchasingService;
import com.adobe.dpspub.engage.android.purchasing.Receipt;

import java.util.Arrays;

import javax.inject.Inject;

public class Subscribe extends Operation<Void> {
	
	/**
	 * Library, response and product id come from the constructor; the owner set in postConstruct
	 * is the library model.
	 */
	private LibraryModel _libraryModel;
	private PurchasingService.PurchaseResponse _response;
	private String _productId;
	
	/**
	 * Both fields are filled by injection, so they stay null until injection has run and doWork
	 * depends on them.
	 */
	@Inject EntitlementService _entitlementService;
	@Inject FolioFactory _folioFactory;

	protected Subscribe(LibraryModel libraryModel, String productId, PurchasingService.PurchaseResponse response) {
		super(true);
		_libraryModel = libraryModel;
		_response = response;
		_productId = productId;
	}

	@Override
	public void postConstruct() 
	{
		super.postConstruct();
		// The operation is owned by the library model it changes, not by the subscription itself.
		setOwner(_libraryModel);
	}
	
	@Override
	protected void doWork() throws Throwable 
	{
		// A null response ends the operation with a failure instead of a NullPointerException on
		// the next check.
		if(_response == null) {
			throw new PurchasingException("No PurchaseResponse for Subscribe operation to work with");
		}
		
		if(_response.response == PurchasingService.Response.OK) {

			DpsLog.d(DpsLogCategory.PURCHASING, "Subscription successful.");

			// Without a receipt there is nothing to build a Subscription from or to register, so
			// OK is still treated as a failure.
			if(_response.receipt == null) {
				DpsLog.e(DpsLogCategory.ENTITLEMENT, "No receipt found");
				throw new PurchasingException("No receipt found");
			}

			Subscription newSubscription = _folioFactory.createSubscription(_response.receipt);
			// Registration comes before the model change, so a registration failure leaves the
			// model and storage untouched.
			if(!_libraryModel.getSubscriptions().containsKey(newSubscription.getHashKey())) {
				registerSubscriptionReceipt(_response.receipt);	
				_libraryModel.addSubscriptions(_key, Arrays.asList(newSubscription));
				newSubscription.persist();
				
			} else if(_libraryModel.getSubscriptions().get(newSubscription.getHashKey()).updateWith(_key, _response.receipt)) {
				// Persisting only happens when updateWith reports a change; an unchanged receipt
				// writes nothing.
				newSubscription.persist();
			}

		}	
		else if(_response.response == PurchasingService.Response.ITEM_ALREADY_OWNED) {
			// These three outcomes log and return normally, so the operation does not fail for
			// them.
			DpsLog.e(DpsLogCategory.PURCHASING, "Attempted to subscribe to something that is already subscribed.");	
		}
		else if (_response.response == PurchasingService.Response.ITEM_UNAVAILABLE) {
			DpsLog.e(DpsLogCategory.PURCHASING, "[%s] SKU does not exist.", _productId);
		}
		else if (_response.response == PurchasingService.Response.ERROR) {
			DpsLog.w(DpsLogCategory.PURCHASING, "Subscription dialog cancelled or failed.");
		}
		else {
			DpsLog.e(DpsLogCategory.PURCHASING, "Unhandled response: %s", _response.response);
			throw new PurchasingException("Reponse: " + _response);
		}	
	}

	/**
	 * Maps any registration failure to a PurchasingException. INVALID_PURCHASE and
	 * PUBLICATION_CONFIGURATION get an alert string id. NOT_FOUND and every other failure get only
	 * a text message.
	 */
	private void registerSubscriptionReceipt(Receipt receipt) throws PurchasingException {
		try {
			_entitlementService.registerSubscriptionReceipt(receipt);
		} catch (Exception e) {
			// INVALID_PURCHASE and PUBLICATION_CONFIGURATION carry their own alert message for the user
			if(e instanceof ViewerException && ((ViewerException)e).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE) {
				DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation reported INVALID_PURCHASE.");
				// The message is null here, so PurchasingException substitutes its default text
				// and the alert id carries the user-facing meaning.
				throw new PurchasingException(null, R.string.alert_purchase_already_exists_on_account_message);
			} else if(e instanceof ViewerException && ((ViewerException)e).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION) {
				DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation reported PUBLICATION_CONFIGURATION.");
				throw new PurchasingException(null, R.string.alert_purchase_not_available_message);
			} else if (e instanceof ViewerException && ((ViewerException)e).getErrorCode() == ViewerExceptionCode.NOT_FOUND) {
				DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation reported NOT_FOUND. Account ID doesn't exist.");
				throw new PurchasingException("Account ID not found");
			}
			else {
				DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation failed.");
				throw new PurchasingException("Subscription receipt validation failed.");
			}
		}
	}
	
}
