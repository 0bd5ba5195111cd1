package ru.galnerex.pte_demo;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Display settings, read by Pte_2017Activity.onResume from the default SharedPreferences.
 */
public class AppPreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
