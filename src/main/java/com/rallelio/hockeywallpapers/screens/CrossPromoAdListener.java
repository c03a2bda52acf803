/*
 * Callback contract for cross-promotion clicks, carrying either the whole promoted list or one
 * package name.
 */
package com.rallelio.hockeywallpapers.screens;

import com.rallelio.hockeywallpapers.utils.CrossPromoAd;

import java.util.List;

public interface CrossPromoAdListener {
    void btnCrossPromoClickListener(List<CrossPromoAd> crossPromoAds);
    void btnCrossPromoClickListener(String packageName);
}
