/*
 * Stores one flag, whether a purchase has been made, in a private SharedPreferences file.
 * hasPurchase reads it and setHasPurchase writes it.
 */
package com.jalnorio.splitpic.newproject.logic;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in SharedPreferences, so they survive a new start of the app.
 */
public class Settings {
    private static final String PREFS_NAME = "splitpic_settings";
    private static final String KEY_HAS_PURCHASE = "has_purchase";

    private final SharedPreferences mPrefs;

    public Settings(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasPurchase() {
        // Returns false until setHasPurchase has stored a value, so a fresh install counts as
        // unpaid.
        return mPrefs.getBoolean(KEY_HAS_PURCHASE, false);
    }

    public void setHasPurchase(boolean hasPurchase) {
        // apply changes the in-memory value at once and writes to disk in the background.
        mPrefs.edit().putBoolean(KEY_HAS_PURCHASE, hasPurchase).apply();
    }
}
