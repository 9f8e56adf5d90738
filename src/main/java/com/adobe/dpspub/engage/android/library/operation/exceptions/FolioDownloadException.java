/*
 * Signals a folio download failure and maps its error code to a user-facing string. Seven codes
 * map to resource strings covering app or format support, verification, entitlement, free space
 * and storage problems. Any other code falls to default, so getUserFacingErrorMessage returns null
 * and the caller must decide what to show.
 */
package com.adobe.dpspub.engage.android.library.operation.exceptions;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.ViewerException;
import com.adobe.dpspub.engage.android.ViewerExceptionCode;

public class FolioDownloadException extends ViewerException {
	private static final long serialVersionUID = 1L;

	public FolioDownloadException(ViewerExceptionCode errorCode, String message) {
		super(errorCode, message);
	}

	@Override
	public String getUserFacingErrorMessage() {
		String message = null;

		switch(getErrorCode()) {

		case APP_VERSION_NOT_SUPPORTED:
			message = MainApplication.getResourceString(R.string.alert_download_folio_appreader_not_supported_message);
			break;
		case DOWNLOAD_VERIFICATION_FAILED:
			message = MainApplication.getResourceString(R.string.alert_download_folio_failed_fulfillment);
			break;
		case ENTITLEMENT_VERIFICATION_FAILED:
			message = MainApplication.getResourceString(R.string.alert_deny_entitlement_message);
			break;
		case NOT_ENOUGH_SPACE_TO_DOWNLOAD:
			message = MainApplication.getResourceString(R.string.alert_no_space_on_sd);
			break;
		case EXTERNAL_STORAGE_ERROR:
			message = MainApplication.getResourceString(R.string.alert_external_storage_not_present);
			break;
		case SD_FILESYSTEM_ERROR:
			message = MainApplication.getResourceString(R.string.alert_internal_storage_problem);
			break;
		case FOLIO_FORMAT_VERSION_NOT_SUPPORTED:
			message = MainApplication.getResourceString(R.string.alert_download_folio_format_version_not_supported);
			break;
		// No message is set, so unlisted codes return null.
		default:
			break;
		}

		return message;
	}
}
