/*
 * Holds one profile as the API sends it and turns its raw fields into display text. getNameAndAge
 * and getLastActive both go through parseDate. It reads the stored strings as UTC and yields null
 * for missing or unreadable values, so each method can fall back to plain output.
 */
package com.dorvivia.swiperight.Model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A profile of the dating service, and also the signed-in user with the discovery filters. The
 * field names are the API's JSON names. shouldLike, recipLike and processed are the app's own
 * marks and are kept when the liked profiles are saved.
 */
public class Profile extends JsonModel {
    public String id;
    public String name;
    public String bio;
    public String birth_date;
    public int distance_mi;
    public String ping_time;
    public List<String> photos;
    public int gender_filter;
    public int age_filter_min;
    public int age_filter_max;
    public int distance_filter;
    public boolean shouldLike;
    public boolean recipLike;
    public boolean processed;

    /**
     * Builds a profile with an empty bio and one photo. The filter fields stay 0 and the marks
     * stay false.
     */
    public Profile(String id, String name, String birthDate, String photoUrl) {
        this.id = id;
        this.name = name;
        this.bio = "";
        this.birth_date = birthDate;
        this.photos = new ArrayList<>();
        this.photos.add(photoUrl);
    }

    /**
     * For example "Abby, 26". The age is left out when the birth date can't be read.
     */
    public String getNameAndAge() {
        Date birthDate = parseDate(birth_date, "yyyy-MM-dd");
        if (birthDate == null) {
            return name;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDate);
        Calendar now = Calendar.getInstance();
        // Born 2000-06-15 with today 2026-03-01: 26 by year, then 25, because the birthday's day
        // of the year has not come yet.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return name + ", " + age;
    }

    public String getDistance() {
        // Only exactly 1 gets the singular, so 0 gives "0 miles away".
        return distance_mi == 1 ? "1 mile away" : distance_mi + " miles away";
    }

    /**
     * ping_time is an ISO 8601 time in UTC, e.g. "2026-12-16T09:00:00.000Z".
     */
    public String getLastActive() {
        Date pingTime = parseDate(ping_time, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        if (pingTime == null) {
            return "";
        }
        // The result is whole minutes, rounded down, and never negative when the ping lies in the
        // future.
        long minutes = Math.max(0, (System.currentTimeMillis() - pingTime.getTime()) / (60 * 1000));
        if (minutes < 60) {
            return "Active " + minutes + " minutes ago";
        } else if (minutes < 24 * 60) {
            // For example, 150 minutes gives "Active 2 hours ago" and 3000 minutes gives "Active 2
            // days ago".
            return "Active " + minutes / 60 + " hours ago";
        }
        return "Active " + minutes / (24 * 60) + " days ago";
    }

    private static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the parsing independent of the device locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // The patterns carry no zone and the 'Z' is only a literal, so UTC is set explicitly.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text);
        } catch (ParseException e) {
            // Unreadable text gives null, just like missing text.
            return null;
        }
    }
}
