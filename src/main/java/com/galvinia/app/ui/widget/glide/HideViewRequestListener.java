package com.galvinia.app.ui.widget.glide;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Hides a view, such as a progress spinner, once the load ends, whether it succeeded or failed.
 * The load result itself is left to Glide.
 */
public class HideViewRequestListener implements RequestListener<Drawable> {

    private final View mView;

    public HideViewRequestListener(View view) {
        mView = view;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        mView.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        mView.setVisibility(View.GONE);
        return false;
    }
}
