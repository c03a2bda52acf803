/*
 * Callbacks a host activity implements so preference rows can open more apps, rating, sharing and
 * the two legal pages.
 */
package com.rallelio.hockeywallpapers.screens;

public interface PreferencesClickListener {

    void moreApps();

    void rateApp();

    void shareApp();

    void openTermsOfServices();

    void openPrivacyPolicy();
}
