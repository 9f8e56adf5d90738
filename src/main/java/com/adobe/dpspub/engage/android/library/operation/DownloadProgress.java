/*
 * Holds the byte counts for one download: the total size and how many bytes have been downloaded,
 * validated and extracted. Only the total is set by the constructor, and only the downloaded count
 * has a setter. override writes values into another instance and keeps this instance's count
 * wherever an argument is null. equals and hashCode both use all four counts, so two objects are
 * equal exactly when every count matches.
 */
package com.adobe.dpspub.engage.android.library.operation;

public class DownloadProgress
{
    // Total amount of bytes in the download
    private long _totalBytes = 0;
    
    // Total number of bytes that have been downloaded
    private long _bytesDownloaded = 0;
    
    // Total number of bytes that have been validated in the zip file
    private long _bytesValidated = 0;
    
    // Total number of bytes that have been extracted
    private long _bytesExtracted = 0;

    public DownloadProgress (long totalBytes)
    {
        super ();
        _totalBytes  = totalBytes;
    }
    
    protected void setBytesDownloaded (long bytesDownloaded)
    {
        _bytesDownloaded = bytesDownloaded;
    }
    
    public long getTotalBytes ()
    {
        return _totalBytes;
    }
    
    public long getBytesDownloaded ()
    {
        return _bytesDownloaded;
    }
    
    public long getBytesValidated ()
    {
        return _bytesValidated;
    }

    public long getBytesExtracted ()
    {
        return _bytesExtracted;
    }

    @Override
    public int hashCode ()
    {
        final int prime = 31;
        int result = 1;
        // Each long is folded to an int by XOR-ing its upper and lower 32 bits, the same way
        // Long.hashCode does, then mixed in with the prime 31. Example: a count of 5 folds to 5.
        result = prime * result + (int) (_bytesDownloaded ^ (_bytesDownloaded >>> 32));
        result = prime * result + (int) (_bytesExtracted ^ (_bytesExtracted >>> 32));
        result = prime * result + (int) (_bytesValidated ^ (_bytesValidated >>> 32));
        result = prime * result + (int) (_totalBytes ^ (_totalBytes >>> 32));
        return result;
    }

    @Override
    public boolean equals (Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Uses getClass rather than instanceof, so a subclass instance is never equal to a plain
        // DownloadProgress, even with identical counts.
        if (getClass () != obj.getClass ())
        {
            return false;
        }
        DownloadProgress other = (DownloadProgress) obj;
        if (_bytesDownloaded != other._bytesDownloaded)
        {
            return false;
        }
        if (_bytesExtracted != other._bytesExtracted)
        {
            return false;
        }
        if (_bytesValidated != other._bytesValidated)
        {
            return false;
        }
        if (_totalBytes != other._totalBytes)
        {
            return false;
        }
        return true;
    }

    /**
     * Writes into progessToOverride, not into this object; a null argument copies this instance's
     * own count instead. The parameter order puts extracted before validated. Example: override(p,
     * null, 500L, null, null) gives p this total, 500 downloaded, and this object's validated and
     * extracted counts.
     */
    protected void override (DownloadProgress progessToOverride, Long totalBytes, Long bytesDownloaded, Long bytesExtracted, Long bytesValidated)
    {
        progessToOverride._totalBytes = (totalBytes == null) ? _totalBytes : totalBytes;
        progessToOverride._bytesDownloaded = (bytesDownloaded == null) ? _bytesDownloaded : bytesDownloaded;
        progessToOverride._bytesValidated = (bytesValidated == null) ? _bytesValidated : bytesValidated;
        progessToOverride._bytesExtracted = (bytesExtracted == null) ? _bytesExtracted : bytesExtracted;
    }
}
