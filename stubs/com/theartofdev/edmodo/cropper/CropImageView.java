// Replacement for the image cropper's CropImageView, which no registry here serves. Its crop
// window is the whole image and it draws no crop frame or progress bar.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public interface OnGetCroppedImageCompleteListener {
        void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error);
    }

    private OnGetCroppedImageCompleteListener listener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowProgressBar(boolean showProgressBar) {
    }

    public void setOnGetCroppedImageCompleteListener(OnGetCroppedImageCompleteListener listener) {
        this.listener = listener;
    }

    /** Crops the shown bitmap off the main thread and hands the result to the listener on it. */
    public void getCroppedImageAsync() {
        final Bitmap source = getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) getDrawable()).getBitmap() : null;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap cropped = null;
                Exception error = null;
                try {
                    // The crop window is the whole image.
                    cropped = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight());
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = cropped;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetCroppedImageComplete(CropImageView.this, result, failure);
                        }
                    }
                });
            }
        }).start();
    }
}
