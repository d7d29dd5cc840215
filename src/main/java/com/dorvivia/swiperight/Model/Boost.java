/*
 * Plain data for one billing item, with a sku for the store and an optional badge.
 */
package com.dorvivia.swiperight.Model;

/**
 * An item sold through billing. price is replaced by the store's price once it is known.
 */
public class Boost {
    public String name;
    public String description;
    public String price;
    public String sku;
    public String badge;

    public Boost(String name, String description, String price, String sku) {
        // The four-argument form leaves badge null.
        this(name, description, price, sku, null);
    }

    public Boost(String name, String description, String price, String sku, String badge) {
        this.name = name;
        this.description = description;
        this.price = price;
        this.sku = sku;
        this.badge = badge;
    }
}
