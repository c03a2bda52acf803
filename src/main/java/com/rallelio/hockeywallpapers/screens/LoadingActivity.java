package com.rallelio.hockeywallpapers.screens;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.rallelio.hockeywallpapers.R;
import com.rallelio.hockeywallpapers.utils.Image;

/**
 * Opened by SetWallpaperActivity once the system wallpaper has changed: shows the image just set
 * (extra "ImageCode") for a moment, then closes.
 */
public class LoadingActivity extends AppCompatActivity {

    private static final int SHOW_DELAY_IN_MILLIS = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_activity);

        ImageView imageView = findViewById(R.id.imgLoading);
        imageView.setImageResource(Image.getImageSRC(this, getIntent().getIntExtra("ImageCode", 0)));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SHOW_DELAY_IN_MILLIS);
    }
}
