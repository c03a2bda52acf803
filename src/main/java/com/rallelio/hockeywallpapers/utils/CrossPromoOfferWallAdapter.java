/*
 * Fills a RecyclerView offer wall with one row for this app followed by one row per CrossPromoAd,
 * so adapter position p maps to list index p-1. The hosting Context must implement
 * CrossPromoAdListener, and each row's click hands it either the whole ad list (first row) or one
 * ad's promo link. Rows are bound in setUpTypeImage, and each position gets its own view type, so
 * a holder prepared for one position is not rebound to another.
 */
package com.rallelio.hockeywallpapers.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallelio.hockeywallpapers.R;
import com.rallelio.hockeywallpapers.screens.CrossPromoAdListener;

import java.util.List;

public class CrossPromoOfferWallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<CrossPromoAd> crossPromoAdList;
    private CrossPromoAdListener crossPromoAdListener;


    /**
     * The Context is cast to the listener here, so a host of the wrong type fails at construction
     * with a message naming it rather than on the first click.
     */
    public CrossPromoOfferWallAdapter(Context context, List<CrossPromoAd> crossPromoAdList){
        this.mContext = context;
        this.crossPromoAdList=crossPromoAdList;
        try {
            this.crossPromoAdListener = (CrossPromoAdListener)mContext;
        } catch (ClassCastException e){
            throw new ClassCastException(mContext.toString() + " must implement CrossPromoAdListener");
        }

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View crossPromoAd = LayoutInflater.from(parent.getContext()).inflate(R.layout.cross_promo_offer_wall_ad, parent, false);
        return new CrossPromoOfferWallViewHolder(crossPromoAd);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


            setUpTypeImage(holder, position);


    }

    @Override
    public int getItemCount() {
        // The count is the ad count plus the app row; with an empty list only the app row is
        // shown.
        return crossPromoAdList.size()+1; //ONE EXTRA FOR CURRENT APP PROMO
    }


    /**
     * Holds the row views, looked up once per inflated cross_promo_offer_wall_ad layout;
     * setUpTypeImage fills them.
     */
    public class CrossPromoOfferWallViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout btnCrossPromoAd;
        ImageView imgIcon;
        TextView txtTitle, txtInfo, txtAdLabel;
        FrameLayout imgDivider;

        CrossPromoOfferWallViewHolder(View itemView) {
            super(itemView);

            btnCrossPromoAd = itemView.findViewById(R.id.btnCrossPromoAd);
            imgIcon = itemView.findViewById(R.id.imgIconCrossPromoOfferWallAd);
            txtTitle = itemView.findViewById(R.id.txtTitleCrossPromoOfferWallAd);
            txtInfo = itemView.findViewById(R.id.txtInfoCrossPromoOfferWallAd);
            txtAdLabel = itemView.findViewById(R.id.txtCrossPromoAdLabel);
            imgDivider = itemView.findViewById(R.id.crossPromoAdDivider);


        }
    }

    private void setUpTypeImage(RecyclerView.ViewHolder holder, final int position) {
        final CrossPromoOfferWallViewHolder crossPromoOfferWallViewHolder = (CrossPromoOfferWallViewHolder) holder;

        // Position 0 hides the ad label and divider and loads no icon. The default branch never
        // restores those views or sets txtInfo, which is why each position keeps its own view
        // type.
        switch (position){
            case 0:
                crossPromoOfferWallViewHolder.txtTitle.setText(mContext.getResources().getString(R.string.app_name));
                crossPromoOfferWallViewHolder.txtInfo.setText(mContext.getResources().getString(R.string.cross_promo_ad_additional_txt_for_app));
                crossPromoOfferWallViewHolder.txtAdLabel.setVisibility(View.INVISIBLE);
                crossPromoOfferWallViewHolder.imgDivider.setVisibility(View.GONE);
                crossPromoOfferWallViewHolder.btnCrossPromoAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        crossPromoAdListener.btnCrossPromoClickListener(crossPromoAdList);
                    }
                });

                break;
            default:
                // Example: position 3 shows the ad at list index 2. Because position is final, the
                // click listener below reads the same ad later.
                crossPromoOfferWallViewHolder.txtTitle.setText(crossPromoAdList.get(position-1).getTitle());

                Glide.with(mContext).load(crossPromoAdList.get(position-1).getIconUrl()).centerCrop().into(crossPromoOfferWallViewHolder.imgIcon);


                crossPromoOfferWallViewHolder.btnCrossPromoAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        crossPromoAdListener.btnCrossPromoClickListener(crossPromoAdList.get(position - 1).getPromoLink());
                    }
                });
                break;
        }

    }


    @Override
    public int getItemViewType(int position) {
        //SET DIFFERENT VIEW TYPES FOR DIFFERENT ITEM POSITION
        return position;
    }
}
