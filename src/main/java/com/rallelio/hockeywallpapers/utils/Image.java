/*
 * Static helpers: getImageSRC resolves a drawable by a name built from IMG_PREFIX and the
 * position, returning 0 when no drawable has that name, and getDisplayHeight reads the screen
 * height in pixels.
 */
package com.rallelio.hockeywallpapers.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.rallelio.hockeywallpapers.preferences.Constants;

public class Image {

    public static int getImageSRC(Context context, int position){
        int imgResId;
        String imgName = Constants.IMG_PREFIX+String.valueOf(position);

        imgResId = context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
        return imgResId;
    }


    public static int getDisplayHeight(Context context){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

}
