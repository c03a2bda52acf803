package com.rallelio.hockeywallpapers.screens;

/**
 * Receives the clicked image as an adapter id and a child index.
 */
public interface ImageClickListener {
    void imageClickListener(int adapterId, int childIndex);
}
