/*
 * Declares download coordination: monitoring downloads, archive notices, and queue clearing.
 */
package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.model.Folio;

public interface DownloadManager
{
    void monitor(BaseFolioDownload<?> download);
    void informOfArchive(Folio folio);
    void clearDownloadQueueExceptTop();
}
