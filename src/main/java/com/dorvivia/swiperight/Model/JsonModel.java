/*
 * Gives subclasses a JSON round trip through one shared Gson instance.
 */
package com.dorvivia.swiperight.Model;

import com.google.gson.Gson;

/**
 * A model stored as JSON in the preferences: serialize writes it and create reads it back.
 */
public class JsonModel {
    private static final Gson gson = new Gson();

    public String serialize() {
        // toJson uses the runtime class, so subclass fields are written too.
        return gson.toJson(this);
    }

    public static <T> T create(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
