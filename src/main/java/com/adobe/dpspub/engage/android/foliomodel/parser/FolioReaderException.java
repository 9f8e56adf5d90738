/*
 * Checked exception for folio reading errors that logs itself as soon as it is built.
 */
package com.adobe.dpspub.engage.android.foliomodel.parser;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;

public class FolioReaderException extends Exception {
	
	  private static final long serialVersionUID = -857706129862830410L;

	public FolioReaderException(String msg)
    {
        super(msg);
        // Both constructors log at error level under FOLIO_PROCESSING, so every instance is logged
        // even if a caller catches it.
        DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, msg);
    }
	 public FolioReaderException(Throwable th)
    {
        super(th);
        DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, th);
    }  
	
	
}
