/*
 * Builds a fixed catalogue of three wingman items when constructed, kept in two views over the
 * same objects: an ordered list for display and a map keyed by sku for lookup. The items give each
 * wingman a price, an icon and the number of profiles it likes, ranging from 50 for the free item
 * to 2,000.
 */
package com.dorvivia.swiperight.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.appfactory.swipely.R;
import com.dorvivia.swiperight.AppController;
import com.dorvivia.swiperight.Model.Wingman;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WingmanManager {

    public List<Wingman> wingmanItems;
    public Map<String, Wingman> WINGMAN_MAP;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    public WingmanManager(Context context) {
        _context = context;
        pref = AppController.getAppPreferences();
        editor = pref.edit();
        setupItems();
    }

    private void setupItems() {
        WINGMAN_MAP = new HashMap<>();
        wingmanItems = new ArrayList<>();
        addItem("The Bro", "Takes 1 hr to like 50 profiles. Unlimited uses.", "FREE", 50, R.drawable.bro, "wing_1", null);
        addItem("The Ryan Gosling", "Takes 1 hr to like 500 profiles. Unlimited uses.", "$2.99", 500, R.drawable.gosling, "wing_2", null);
        addItem("The Barney Stinson", "Takes 1 hr to like 1,000 + (1,000 free) = 2,000 profiles. Unlimited uses.", "$5.99", 2000, R.drawable.wingman, "wing_3", "SAVE 50%!");
    }

    /**
     * A null badge selects the constructor without a badge, so only the third item carries "SAVE
     * 50%!".
     */
    private void addItem(String name, String description, String price, int allotedLikes, int icon, String sku, String badge) {
        Wingman wing;
        if (badge == null) {
            wing = new Wingman(name, description, price, allotedLikes, icon, sku);
            wingmanItems.add(wing);
        } else {
            wing = new Wingman(name, description, price, allotedLikes, icon, sku, badge);
            wingmanItems.add(wing);
        }
        WINGMAN_MAP.put(sku, wing);
    }

    /**
     * Returns the live list, so changes made by callers alter the catalogue itself.
     */
    public List<Wingman> getItems() {
        return wingmanItems;
    }

    /**
     * Returns null for a sku not among wing_1, wing_2 and wing_3.
     */
    public Wingman getItemBySku(String sku) {
        return WINGMAN_MAP.get(sku);
    }
}
