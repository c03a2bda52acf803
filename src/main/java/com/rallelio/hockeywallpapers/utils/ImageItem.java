/*
 * Pair of drawable ids for one ImageAdapter row, read directly by it.
 */
package com.rallelio.hockeywallpapers.utils;

public class ImageItem{

    int imgLeftSRC;
    int imgRightSRC;

    public ImageItem(int imgLeftSRC, int imgRightSRC){
        this.imgLeftSRC = imgLeftSRC;
        this.imgRightSRC = imgRightSRC;
    }
}
