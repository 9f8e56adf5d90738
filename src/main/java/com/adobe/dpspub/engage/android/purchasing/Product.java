package com.adobe.dpspub.engage.android.purchasing;

/**
 * A product as the store lists it. The price is formatted for display; priceAmountMicros and
 * priceCurrencyCode are null when the store does not give them (Amazon).
 */
public class Product {

    public enum Type {
        SINGLE,
        SUBSCRIPTION
    }

    public final String id;
    public final String price;
    public final String priceAmountMicros;
    public final String priceCurrencyCode;
    public final String description;

    public Product(String id, String price, String priceAmountMicros, String priceCurrencyCode, String description) {
        this.id = id;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.description = description;
    }
}
