/*
 * Holds a page's data, image URL, error drawable, scale type and tap listener, each set through a
 * chainable setter that returns the same object. Subclasses build their view in getView and call
 * bindImageAndClick, which installs the tap handler and starts a Glide load from these values. The
 * setters must therefore run before getView.
 */
package com.galvinia.app.ui.widget.slider.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;

/**
 * One page of a SliderLayout: an image with the data it stands for, reported on a tap.
 */
public abstract class BaseSliderView<T> {

    public enum ScaleType {
        CenterCrop, FitCenter
    }

    public interface OnSliderClickListener<T> {
        void onSliderClick(BaseSliderView<T> slider);
    }

    private final Context mContext;
    private T mData;
    private String mImageUrl;
    @DrawableRes
    private int mErrorRes;
    /**
     * Pages fit inside the view unless setScaleType picks CenterCrop.
     */
    private ScaleType mScaleType = ScaleType.FitCenter;
    private OnSliderClickListener<T> mListener;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public BaseSliderView<T> data(T data) {
        mData = data;
        return this;
    }

    public T getData() {
        return mData;
    }

    public BaseSliderView<T> error(@DrawableRes int errorRes) {
        mErrorRes = errorRes;
        return this;
    }

    public BaseSliderView<T> image(String url) {
        mImageUrl = url;
        return this;
    }

    public BaseSliderView<T> setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        return this;
    }

    public BaseSliderView<T> setOnSliderClickListener(OnSliderClickListener<T> listener) {
        mListener = listener;
        return this;
    }

    /**
     * The page's view, made by the subclass, which binds it with bindImageAndClick.
     */
    public abstract View getView();

    protected void bindImageAndClick(View page, ImageView imageView) {
        page.setOnClickListener(v -> {
            // The listener is read when the tap happens, so a listener set after binding still
            // receives taps, and a null one is skipped.
            if (mListener != null) mListener.onSliderClick(this);
        });

        // The load uses whatever URL, error drawable and scale type were set when getView ran;
        // CenterCrop fills and crops, and FitCenter fits the whole image inside.
        Glide.with(mContext)
                .load(mImageUrl)
                .error(mErrorRes)
                .transform(mScaleType == ScaleType.CenterCrop ? new CenterCrop() : new FitCenter())
                .into(imageView);
    }
}
