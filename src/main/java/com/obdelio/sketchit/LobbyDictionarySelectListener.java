/*
 * Saves the dictionary chosen in a list to creategame_dictionary in the default shared
 * preferences, and writes -1 when the selection is cleared.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

class LobbyDictionarySelectListener implements AdapterView.OnItemSelectedListener {

    final LobbyScreen screen;

    LobbyDictionarySelectListener(LobbyScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(screen.getBaseContext());

        SharedPreferences.Editor preferenceEditor = preferences.edit();
        // The row id, not the position, is stored, cast from long to int.
        preferenceEditor.putInt("creategame_dictionary", (int) id);
        preferenceEditor.commit();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(screen.getBaseContext());
        SharedPreferences.Editor preferenceEditor = preferences.edit();
        // -1 is the value left when nothing is selected; commit() saves it synchronously.
        preferenceEditor.putInt("creategame_dictionary", -1);
        preferenceEditor.commit();
    }
}
