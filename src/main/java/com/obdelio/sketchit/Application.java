/*
 * Sets up app-wide font handling once per process start. When the legacy-layout preference is on,
 * Calligraphy gets a default font path and the view attribute that can override it.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public final class Application extends android.app.Application { 

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The preference defaults to true, so a fresh install gets the custom font. A later change
        // takes effect only at the next process start, because this runs once in onCreate.
        if (sharedPreferences.getBoolean("preferences_legacy_layout", true)) {
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/Purisa.ttf").setFontAttrId(R.attr.fontPath).build());
        }
    }
}
