/*
 * Builds one of two preference screens from XML and turns row clicks into calls on the host's
 * PreferencesClickListener. The screen is chosen by the PreferencesActivity argument, where true
 * or missing means about. The host is captured in onAttach and must implement the interface.
 * onCreate then wires each click listener by preference key, so every key used must exist in the
 * inflated XML. On the about screen the rate row is removed once a positive rating is stored.
 */
package com.rallelio.hockeywallpapers.screens;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import com.rallelio.hockeywallpapers.R;
import com.rallelio.hockeywallpapers.preferences.AppsPrefs;
import com.rallelio.hockeywallpapers.preferences.Constants;

public class PreferencesFragment extends PreferenceFragment {

    // Communications between Activity and Fragment
    private PreferencesClickListener preferencesClickListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity host is cast; a host without PreferencesClickListener makes attaching
        // fail with the rethrown ClassCastException.
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            try {
                preferencesClickListener = (PreferencesClickListener) activity;
            } catch (ClassCastException e) {
                throw  new ClassCastException(activity.toString()
                        + " must implement PreferencesClickListener");
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 the platform Fragment has no onAttach(Context), so this override is the one
        // that sets the listener there; from 23 on, it leaves that to onAttach(Context).
        if(Build.VERSION.SDK_INT<23){
            try {
                preferencesClickListener = (PreferencesClickListener) activity;
            } catch (ClassCastException e) {
                throw  new ClassCastException(activity.toString()
                        + " must implement PreferencesClickListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before addPreferencesFromResource, so the inflated preferences read and write
        // the Constants.SHARED_PREFS_NAME file rather than the default shared preferences.
        getPreferenceManager().setSharedPreferencesName(Constants.SHARED_PREFS_NAME);

        // Type of screen depends on the argument: true - about app, false - settings
        final Bundle mArgs = getArguments();

        // getArguments() must be non-null, and PreferencesActivity always sets them. The default
        // of true matches the activity's own default, so a missing flag shows the about screen.
        if(mArgs.getBoolean("PreferencesActivity", true)){
            addPreferencesFromResource(R.xml.wlpr_about);
            // More apps Click Listener
            getPreferenceScreen().findPreference("prefs_visit_gp").
                    setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            preferencesClickListener.moreApps();
                            // Returning true marks the click as handled, so no default handling
                            // follows.
                            return true;
                        }
                    });

            // Share click listener
            getPreferenceScreen().findPreference("prefs_share").
                    setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            preferencesClickListener.shareApp();
                            return true;
                        }
                    });

            // If the user has already rated the app, remove the rate preference
            if (AppsPrefs.getRating(getActivity())>0.0f) {
                // Any stored rating above zero, e.g. 3.0, removes prefs_rate from
                // prefs_category_promo, so that row never gets a listener; 0.0 keeps the row and
                // wires it to rateApp.
                PreferenceCategory mPrefCat = (PreferenceCategory) findPreference("prefs_category_promo");
                // The row must be a child of prefs_category_promo for removePreference to drop it.
                mPrefCat.removePreference(getPreferenceScreen().findPreference("prefs_rate"));
            } else {
                // Rate Click Listener
                getPreferenceScreen().findPreference("prefs_rate").
                        setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                preferencesClickListener.rateApp();
                                return true;
                            }
                        });
            }

            // TOS Click Listener
            getPreferenceScreen().findPreference("prefs_terms").
                    setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            preferencesClickListener.openTermsOfServices();
                            return true;
                        }
                    });

            // Privacy Policy Click Listener
            getPreferenceScreen().findPreference("prefs_privacy_policy").
                    setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            preferencesClickListener.openPrivacyPolicy();
                            return true;
                        }
                    });
        } else {
            // The settings screen wires only the more_apps_1 row, to the same moreApps action as
            // prefs_visit_gp on the about screen.
            addPreferencesFromResource(R.xml.wlpr_settings);
            //Connect preference
            Preference mPref1 = getPreferenceScreen().findPreference("more_apps_1");
            mPref1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    preferencesClickListener.moreApps();
                    return true;
                }
            });
        }
    }
}
