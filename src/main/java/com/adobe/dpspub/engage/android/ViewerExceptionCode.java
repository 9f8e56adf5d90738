/*
 * Enumerates the error codes that ViewerException carries, each constant holding a fixed integer
 * read through getCode. Values fall into the two-hundred-wide bands listed in the comment below,
 * spaced by ten inside a band.
 */
package com.adobe.dpspub.engage.android;

/**
 * New Exception codes available.
 *	1000-1199 - Network
 *	1200-1399 - Authentication	
 *	1400-1599 - Client	
 *	1600-1799 - Download & Server				
 *	1800-1999 - Server
 *	2000-2199 - Invalid Operation
 *	2200-2399 - Download				
 *	2400-2599 - Error while download
 *	2600-2799 - Filesystem I/O
 *  2800-2999 - Purchasing
 * 
 */

public enum ViewerExceptionCode {
	NETWORK_UNAVAILABLE(1000),
	/**
	 * This value sits at the start of the authentication band rather than in a band of its own.
	 */
	UNKNOWN_ERROR(1200),
	INVALID_TICKET(1210),		
	INVALID_ARGUMENTS(1400),
	NOT_FOUND(1410), 
	SERVICE_UNAVAILABLE(1420),
    UNAUTHORIZED(1430),
    INVALID_PURCHASE(1440),
    INVALID_BROKER(1450),
    STORE_DOWN(1460),
    PUBLICATION_CONFIGURATION(1470),
    VERIFICATION_FAILED(1480),
    INVALID_CREDENTIALS(1490),
	BAD_RESPONSE(1600),
	UNEXPECTED_CONTENT_TYPE(1610),
	INTERNAL_SERVER_ERROR(1800),
	PARSE_ERROR(1810),
	DOUBLE_COMPLETION(2000),
	INVALID_OPERATION_STATE(2010),
	APP_VERSION_NOT_SUPPORTED(2200),
	DOWNLOAD_COMPLETE_NOT_ACCEPTED(2210),
	DOWNLOAD_VERIFICATION_FAILED(2220),
	ENTITLEMENT_VERIFICATION_FAILED(2230),
	NOT_ENOUGH_SPACE_TO_DOWNLOAD(2240), 
	SD_FILESYSTEM_ERROR(2250),	
	EXTERNAL_STORAGE_ERROR(2260),	
	FOLIO_FORMAT_VERSION_NOT_SUPPORTED(2270),
	DOWNLOAD_ARTICLE_ASSETS_FAILED(2280),
	NO_FREE_DISK_SPACE(2400),
	FULFILLMENT_ERROR(2410),
	ENTITLEMENT_ERROR(2420),
	INTERNAL_FILESYSTEM_EXCEPTION(2600),
	EXTRACTION_EXCEPTION(2610),
	INVALID_MD5(2620),

    PURCHASING_EXCEPTION(2800);

	private final int _code;
	
	/**
	 * Each constant's value is fixed here; this enum has no lookup from an int back to a constant.
	 */
	private ViewerExceptionCode(int code) {
		_code = code;
	}
	
	/**
	 * Use this for the number; name() or string concatenation yields the constant's name instead.
	 */
	public int getCode() {
		return _code;
	}
}
