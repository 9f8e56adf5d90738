/*
 * A metadata retrieval failure specific to manifests. It keeps the parent's user-facing message,
 * and it falls back to UNKNOWN_ERROR when no code is given.
 */
package com.adobe.dpspub.engage.android.library.operation.exceptions;

import com.adobe.dpspub.engage.android.ViewerExceptionCode;

public class ManifestRetrievalFailedException extends MetadataRetrievalFailedException {
	private static final long serialVersionUID = 1L;

	public ManifestRetrievalFailedException(ViewerExceptionCode code) {
		super(code);
	}

	public ManifestRetrievalFailedException() {
		this(ViewerExceptionCode.UNKNOWN_ERROR);
	}

}
