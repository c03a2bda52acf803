/*
 * Preview-screen fragment whose three buttons only forward clicks to the host activity through
 * PWFListener, which the host must implement or attaching fails with a ClassCastException. It also
 * shows a large ad banner. It sets the set-wallpaper icon from AppsPrefs for the imgCode argument,
 * and the host can repeat that update later through updateSetWlprBtnState.
 */
package com.rallelio.hockeywallpapers.screens;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.rallelio.hockeywallpapers.R;
import com.rallelio.hockeywallpapers.preferences.AppsPrefs;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class PWFragment extends Fragment {
    private PWFListener pwfListener;
    private ImageButton btnSetImg;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity host is cast; the rethrown exception names the host that lacks
        // PWFListener.
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            try {
                pwfListener = (PWFListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement PWFListener");
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 the listener is also set here; from 23 on, this override leaves it to
        // onAttach(Context).
        if(Build.VERSION.SDK_INT<23){
            try {
                pwfListener = (PWFListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement PWFListener");
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.preview_fragment, null);

        // Buttons
        ImageButton btnShareImg = mRootView.findViewById(R.id.btnShareImgPF);
        btnShareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwfListener.share();
            }
        });

        ImageButton btnFullScreen = mRootView.findViewById(R.id.btnFullScreenPF);
        btnFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwfListener.createScaleImgViewActivity();
            }
        });

        btnSetImg = mRootView.findViewById(R.id.btnSetPF);
        btnSetImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwfListener.createSetWallpaperActivity();
            }
        });

        // Without arguments the icon keeps its layout default; with them, a missing imgCode reads
        // as 0.
        if(getArguments()!=null) {
            // updating state of set wallpaper button
            updateSetWlprBtnState(getArguments().getInt("imgCode", 0));
        }

        // Set up banner
        setUpBanner(mRootView);

        return mRootView;
    }

    public void updateSetWlprBtnState(int imgCode) {
        // Null until onCreateView has run, so an earlier call from the host does nothing.
        if(btnSetImg!=null) {
            // Done icon when the background for imgCode is already available, ad icon otherwise;
            // requireActivity throws if the fragment is detached.
            if (AppsPrefs.isBckgrdAvailable(requireActivity(), imgCode)) {
                btnSetImg.setImageResource(R.drawable.ic_done_white_24dp);
            } else {
                btnSetImg.setImageResource(R.drawable.ic_action_ad_white);
            }
        }
    }

    private void setUpBanner(View mRootView) {
        // banner load
        final RelativeLayout admob_dialog_layout = mRootView.findViewById(R.id.PWF_ad_container);
        final AdView mAdView = new AdView(requireActivity());
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/2222222222");

        int wb2 = requireActivity().getResources().getInteger(R.integer.banner_2_width);
        // Only a resource width of exactly 500 selects a custom size of that width by
        // banner_2_height; any other value, e.g. 320, falls back to LARGE_BANNER.
        if(wb2 == 500){// custom size from resources
            mAdView.setAdSize(new AdSize(wb2, requireActivity().getResources().getInteger(R.integer.banner_2_height)));
        }else{// just in case
            mAdView.setAdSize(AdSize.LARGE_BANNER);
        }


        // The AdView exists only in code, so it is added to PWF_ad_container and then loaded with
        // a default request.
        admob_dialog_layout.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
}
