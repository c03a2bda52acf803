/*
 * Builds the wallpaper gallery as a vertical RecyclerView of Constants.NUM_LINES rows. Each row is
 * an ImageItem pairing two drawable ids that Image.getImageSRC returns for consecutive indexes.
 * The list is rebuilt on every onCreateView.
 */
package com.rallelio.hockeywallpapers.screens;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallelio.hockeywallpapers.R;
import com.rallelio.hockeywallpapers.preferences.Constants;
import com.rallelio.hockeywallpapers.utils.Image;
import com.rallelio.hockeywallpapers.utils.ImageAdapter;
import com.rallelio.hockeywallpapers.utils.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gallery, null);

        setUpListThemes(v);

        return v;
    }

    private void setUpListThemes(View v) {
        // getActivity returns null when the fragment is detached; then no rows are added and no
        // adapter is set.
        final FragmentActivity activity = getActivity();
        RecyclerView rvCAL = v.findViewById(R.id.rv_images);
        rvCAL.setHasFixedSize(true);
        rvCAL.setLayoutManager(new LinearLayoutManager(activity));

        List<ImageItem> imageItems = new ArrayList<>();

        // Each line shows two images side by side
        for (int i = 0; i < Constants.NUM_LINES; i++) {
            if (activity != null) {
                // Row i holds images 2i and 2i+1; for example, row 3 shows indexes 6 and 7, and
                // with NUM_LINES 18 the last row shows 34 and 35.
                int resId_L = Image.getImageSRC(activity, (i * 2));
                int resId_R = Image.getImageSRC(activity, (i * 2 + 1));

                imageItems.add(new ImageItem(resId_L, resId_R));

                // A new adapter over the same growing list is set on each pass; after the loop the
                // adapter in place covers all rows.
                rvCAL.setAdapter(new ImageAdapter(activity, imageItems));
            }
        }
    }
}
