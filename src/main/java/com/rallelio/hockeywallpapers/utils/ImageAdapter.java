/*
 * Shows wallpaper thumbnails two per row in a RecyclerView, with one ImageItem per row holding
 * left and right drawable ids loaded through Glide. The constructor stores the screen width in a
 * static field that the static view holder reads to size both cells as squares of half that width,
 * so an adapter must exist before any holder is made. Taps go to the host Context, which must
 * implement ImageClickListener, as the row position plus 0 for left or 1 for right.
 */
package com.rallelio.hockeywallpapers.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rallelio.hockeywallpapers.R;
import com.rallelio.hockeywallpapers.screens.ImageClickListener;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Static so that the static ImagesViewHolder can read it; the width set by the most recently
     * constructed adapter applies to all holders.
     */
    private static int width;
    private List<ImageItem> listImgSRC;
    private Context mContext;
    private ImageClickListener imgClickListener;

    public ImageAdapter(Context context, List<ImageItem> listImgSRC){
        this.mContext = context;
        this.listImgSRC = listImgSRC;
        width = context.getResources().getDisplayMetrics().widthPixels;

        try {
            this.imgClickListener = (ImageClickListener)mContext;
        } catch (ClassCastException e){
            throw new ClassCastException(mContext.toString() + " must implement ImageClickListener");
        }

    }


    public static class ImagesViewHolder extends RecyclerView.ViewHolder {

        ImageView imgLeft, imgRight;

        ImagesViewHolder(View itemView) {
            super(itemView);
            imgLeft = itemView.findViewById(R.id.imgLeft);
            // Example: a 1080-pixel-wide screen gives 540 by 540 cells; an odd width loses one
            // pixel to integer division.
            imgLeft.getLayoutParams().width = width/2;
            imgLeft.getLayoutParams().height = width/2;

            imgRight = itemView.findViewById(R.id.imgRight);
            imgRight.getLayoutParams().width = width/2;
            imgRight.getLayoutParams().height = width/2;

        }
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View imgsLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.imgs_layout, parent, false);
        return new ImagesViewHolder(imgsLayout);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            setUpTypeImage(holder, position);

    }

    @Override
    public int getItemCount() {
        return listImgSRC.size();
    }


    private void setUpTypeImage(RecyclerView.ViewHolder holder, final int position) {
        final ImagesViewHolder imagesHolder = (ImagesViewHolder) holder;

        Glide.with(mContext).load(listImgSRC.get(position).imgLeftSRC).centerCrop().into(imagesHolder.imgLeft);

        imagesHolder.imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row position is captured per bind, so the host finds the tapped image as
                // list item position, left side for 0 and right side for 1.
                imgClickListener.imageClickListener(position, 0);
            }
        });

        Glide.with(mContext).load(listImgSRC.get(position).imgRightSRC).centerCrop().into(imagesHolder.imgRight);

        imagesHolder.imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgClickListener.imageClickListener(position, 1);
            }
        });

    }
}
