/*
 * Data for one item for sale: texts, a price, a likes count, an int icon, a sku and an optional
 * badge.
 */
package com.dorvivia.swiperight.Model;

public class Wingman {
    public String name;
    public String description;
    public String price;
    public int allotedLikes;
    public int icon;
    public String sku;
    public String badge;

    public Wingman(String name, String description, String price, int allotedLikes, int icon, String sku) {
        // The six-argument form leaves badge null.
        this(name, description, price, allotedLikes, icon, sku, null);
    }

    public Wingman(String name, String description, String price, int allotedLikes, int icon, String sku, String badge) {
        this.name = name;
        this.description = description;
        this.price = price;
        this.allotedLikes = allotedLikes;
        this.icon = icon;
        this.sku = sku;
        this.badge = badge;
    }
}
