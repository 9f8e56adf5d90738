package com.adobe.dpspub.engage.android.distribution;

import com.adobe.dpspub.engage.android.model.vo.FolioDescriptor;

/**
 * The distribution server's answer to a download request it has allowed: the folio as the server
 * knows it, and the nonce that the download-complete call must send back.
 */
public class EntitlementVerificationResponse {
    public FolioDescriptor folioDescriptor = null;
    public String downloadCompleteNonce = null;
}
