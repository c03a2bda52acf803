package com.rallelio.hockeywallpapers.screens;

/**
 * Receives the clicked image as its gallery row and side, 0 for left and 1 for right.
 */
public interface ImageClickListener {
    void imageClickListener(int imgPosition, int rightOrLeft);
}
