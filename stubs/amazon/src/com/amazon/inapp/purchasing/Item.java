package com.amazon.inapp.purchasing;

/**
 * Stand-in for Item of the Amazon In-App Purchasing API (version 1): a product as the store lists
 * it, with its price already formatted for display.
 */
public final class Item {

    public enum ItemType {
        ENTITLED,
        SUBSCRIPTION
    }

    private final String _sku;
    private final String _price;
    private final String _description;

    Item(String sku, String price, String description) {
        _sku = sku;
        _price = price;
        _description = description;
    }

    public String getSku() {
        return _sku;
    }

    public String getPrice() {
        return _price;
    }

    public String getDescription() {
        return _description;
    }
}
