package com.adobe.dpspub.engage.android.library.operation.exceptions;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.ViewerException;
import com.adobe.dpspub.engage.android.ViewerExceptionCode;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Combines the failures of several section downloads into one exception. Its error code is the
 * dominant cause among them.
 */
public class SectionDownloadException extends ViewerException {
	private static final long serialVersionUID = 1L;
	private final List<Throwable> _throwables;
	
	public SectionDownloadException(String message, List<Throwable> throwables) {
		// throwables must not be null, because size() is called on it here. When there is exactly
		// one throwable it becomes the cause. When there are several there is no cause, and
		// printStackTrace lists them instead.
		super(getDominantCauseError(throwables), message, throwables.size() == 1 ? throwables.iterator().next() : null);
		_throwables = throwables;
	}

	@Override
	public void printStackTrace(PrintStream s) {
		super.printStackTrace(s);
		// A single throwable has already been printed as the cause, so the list is printed only
		// for two or more.
		if(_throwables.size() > 1) {
			for(Throwable t : _throwables) {
				s.append("\tSuppressed: ");
				t.printStackTrace(s);
			}
		}
	}
	
	@Override
	public void printStackTrace(PrintWriter s) {
		super.printStackTrace(s);
		if(_throwables.size() > 1) {
			for(Throwable t : _throwables) {
				s.append("\tSuppressed: ");
				t.printStackTrace(s);
			}
		}
	}
	
	@Override
	public String getUserFacingErrorMessage() {
		String message = null;

		switch(getErrorCode()) {
		case NETWORK_UNAVAILABLE:
			message = MainApplication.getResourceString(R.string.alert_offline_message);
			break;
		case INVALID_MD5:
			message = MainApplication.getResourceString(R.string.alert_part_download_verification_failed);
			break;
		case SD_FILESYSTEM_ERROR:
			message = MainApplication.getResourceString(R.string.alert_external_storage_not_present);
			break;
		case NO_FREE_DISK_SPACE:
			message = MainApplication.getResourceString(R.string.alert_no_space_on_sd);
			break;
		case FULFILLMENT_ERROR:
			message = MainApplication.getResourceString(R.string.alert_download_folio_failed_fulfillment);
			break;
		case ENTITLEMENT_ERROR:
			message = MainApplication.getResourceString(R.string.alert_deny_entitlement_message);
			break;
		default:
			message = MainApplication.getResourceString(R.string.alert_download_folio_failed_fulfillment);
			break;
		}

		return message;
	}
	
	/**
	 * Filesystem, internal filesystem and extraction failures all collapse to SD_FILESYSTEM_ERROR.
	 * Anything other than a DistributionException or PartDownloadException becomes UNKNOWN_ERROR.
	 */
	private static ViewerExceptionCode getErrorCodeFromThrowable(Throwable t) {
		ViewerExceptionCode exceptionCode;
		if(t instanceof DistributionException) {
			exceptionCode = ViewerExceptionCode.FULFILLMENT_ERROR;
		}else if (t instanceof PartDownloadException) {
			PartDownloadException pe = (PartDownloadException)t;
			
			//Get sub exception code from the PartDownloadException
			switch(pe.getErrorCode()) {
			case NETWORK_UNAVAILABLE:
				exceptionCode = ViewerExceptionCode.NETWORK_UNAVAILABLE;
				break;
			case INVALID_MD5:
				exceptionCode = ViewerExceptionCode.INVALID_MD5;
				break;
			case SD_FILESYSTEM_ERROR:
			case INTERNAL_FILESYSTEM_EXCEPTION:
			case EXTRACTION_EXCEPTION:
				exceptionCode = ViewerExceptionCode.SD_FILESYSTEM_ERROR;
				break;
			default:
				exceptionCode = ViewerExceptionCode.UNKNOWN_ERROR;
				break;
			}
		}
		else {
			exceptionCode = ViewerExceptionCode.UNKNOWN_ERROR;
		}
		return exceptionCode;
	}
	
	/**
	 * Return a reason dominant enough to influence user on perceived error prevalence.
	 * Any filesystem error wins at once. Otherwise a network, unknown or fulfillment reason is returned
	 * if it occurs more often than half (rounded down) of the throwables. If network and fulfillment errors
	 * each occur at least a third (rounded up) of the time, NETWORK_UNAVAILABLE is returned.
	 * If no reason satisfies that criteria then return an UNKNOWN_ERROR.
	 */
	public static ViewerExceptionCode getDominantCauseError(List<Throwable> throwables) {
		ViewerExceptionCode exceptionCode;
		// A null or empty list gives UNKNOWN_ERROR.
		if(throwables == null || throwables.size() == 0) {
			exceptionCode = ViewerExceptionCode.UNKNOWN_ERROR;
		}
		else {
			int throwablesSize = throwables.size();
			
			//Short-circuit if there is only one throwable
			if(throwablesSize == 1) {
				exceptionCode = getErrorCodeFromThrowable(throwables.get(0));
			}
			else {
				Collection<ViewerExceptionCode> codes = new ArrayList<ViewerExceptionCode>();

				//Map all the throwables into exceptions codes
				for(Throwable t : throwables) {
					// One filesystem failure decides the result whatever the other throwables are.
					if(getErrorCodeFromThrowable(t) == ViewerExceptionCode.SD_FILESYSTEM_ERROR) {
						return ViewerExceptionCode.SD_FILESYSTEM_ERROR;//short circuit
					}else {
						codes.add(getErrorCodeFromThrowable(t));
					}
				}

				//Count the number of each exceptions code 
				int nErrors = 0, nFulfillmentErrors = 0, nUnknown = 0;
				// INVALID_MD5 falls to the default branch and counts as unknown here. A lone
				// INVALID_MD5 throwable keeps its own code through the single-throwable path.
				for(ViewerExceptionCode c : codes) {
					switch(c) {
					case NETWORK_UNAVAILABLE:
						nErrors++;
						break;
					case FULFILLMENT_ERROR:
						nFulfillmentErrors++;
						break;
					case UNKNOWN_ERROR:
						nUnknown++;
						break;
					default:
						nUnknown++;
						break;
					}
				}

				// Example with 5 throwables: keyThreshold is 2 and majorityThreshold is 2. Three
				// network errors give NETWORK_UNAVAILABLE. Two network, two fulfillment and one
				// unknown also give NETWORK_UNAVAILABLE, through the last rule. With 4 throwables,
				// two network and two fulfillment give the same result.
				int keyThreshold = (int)Math.floor(throwablesSize / 2.0);
				int majorityThreshold = (int)Math.ceil(throwablesSize / 3.0);

				//Switch according to the statistics
				//if more than half of the sections have network errors then notify of network unavailable, 
				//else if more than half have an unknown reason then notify of unknown error
				//else if more than half have failed fulfillment then notify of fulfillment error
				//else if network and fulfillment errors each reach a third of the total then notify of network unavailable
				//else notify of unknown error
				
				exceptionCode = nErrors > keyThreshold ? ViewerExceptionCode.NETWORK_UNAVAILABLE : 
					(nUnknown > keyThreshold ? ViewerExceptionCode.UNKNOWN_ERROR :
						(nFulfillmentErrors > keyThreshold ? ViewerExceptionCode.FULFILLMENT_ERROR : 
							(nErrors >= majorityThreshold && nFulfillmentErrors >= majorityThreshold ? ViewerExceptionCode.NETWORK_UNAVAILABLE : ViewerExceptionCode.UNKNOWN_ERROR)));
			}
		}
		return exceptionCode;
	}
}
