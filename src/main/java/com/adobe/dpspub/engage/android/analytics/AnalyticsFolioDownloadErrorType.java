package com.adobe.dpspub.engage.android.analytics;

/**
 * Four download error kinds; toString returns the constructor label, so DISK_ERROR prints "Disk
 * Space Error".
 */
public enum AnalyticsFolioDownloadErrorType
{
    NETWORK_ERROR("Network Error"),
    DISK_ERROR("Disk Space Error"),
    VIEWER_ERROR("Viewer Error"),
    FULFILLMENT_ERROR("Fulfillment Service Error");


    String _errorType;

    AnalyticsFolioDownloadErrorType(String errorType)
    {
        _errorType = errorType;
    }

    @Override
    public String toString()
    {
        return _errorType;
    }
}
