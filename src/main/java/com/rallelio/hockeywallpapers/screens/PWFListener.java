/*
 * Callbacks a hosting activity implements so PWFragment's buttons can start sharing, full-screen
 * view and wallpaper setting.
 */
package com.rallelio.hockeywallpapers.screens;

public interface PWFListener {
    void share();
    void createScaleImgViewActivity();
    void createSetWallpaperActivity();
}
