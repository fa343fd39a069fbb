/*
 * The poster reward card: the ad's picture above the standard card.
 */
package com.norvabex.sspsdk.internal;

import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvabex.sspsdk.component.imageview2.QYImageView2;

public final class PosterCardView extends AdCardView {
    public final QYImageView2 posterView;

    public PosterCardView(AppCompatActivity activity, AdData adData, SplashConfig config) {
        super(activity, adData, config);
        // Vertical so the poster stacks above the children the base card added.
        setOrientation(VERTICAL);
        posterView = new QYImageView2(activity);
        posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        posterView.setImageUrl(adData.getImageUrl());
        // Index 0 puts the poster first, full width and 160 dp tall; CENTER_CROP crops the picture
        // to that box instead of stretching it.
        addView(posterView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(activity, 160)));
    }
}
