package com.rallelio.hockeywallpapers.screens;

/**
 * Implemented by the host of UnlockBackgroundDlg to learn that the user chose to watch the video.
 */
public interface UnlockBackgroundDlgListener {
    void unlockBgByAd();
}
