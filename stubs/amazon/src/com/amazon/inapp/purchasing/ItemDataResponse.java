package com.amazon.inapp.purchasing;

import java.util.Map;

/**
 * Stand-in for ItemDataResponse of the Amazon In-App Purchasing API (version 1): the listed items
 * by SKU. SKUs the store does not offer are missing from them.
 */
public final class ItemDataResponse {

    public enum ItemDataRequestStatus {
        SUCCESSFUL,
        SUCCESSFUL_WITH_UNAVAILABLE_SKUS,
        FAILED
    }

    private final String _requestId;
    private final ItemDataRequestStatus _itemDataRequestStatus;
    private final Map<String, Item> _itemData;

    ItemDataResponse(String requestId, ItemDataRequestStatus itemDataRequestStatus, Map<String, Item> itemData) {
        _requestId = requestId;
        _itemDataRequestStatus = itemDataRequestStatus;
        _itemData = itemData;
    }

    public String getRequestId() {
        return _requestId;
    }

    public ItemDataRequestStatus getItemDataRequestStatus() {
        return _itemDataRequestStatus;
    }

    public Map<String, Item> getItemData() {
        return _itemData;
    }
}
