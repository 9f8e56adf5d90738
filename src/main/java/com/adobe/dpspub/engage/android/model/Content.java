package com.adobe.dpspub.engage.android.model;

import com.adobe.dpspub.engage.android.library.operation.OperationOwner;
import com.adobe.dpspub.engage.android.persistence.Persistable;

/**
 * Represents the common interface to all released and unreleased content as well as issues derived from folios.
 * A content object is an {@link OperationOwner} and {@link Persistable} and needs to go through the standard
 * lifecycle
 *
 */
public interface Content<T> extends OperationOwner, Persistable {

    /**
     * Get the download size in bytes of the content
     * @return       size in bytes
     */
    public long getDownloadSize();

    /**
     * Get the localStorageId.
     * @return localStorageId
     */
    public String getLocalStorageId();
}
