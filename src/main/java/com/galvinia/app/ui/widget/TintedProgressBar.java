/*
 * Tints a ProgressBar's indeterminate and progress drawables with the theme's colorAccent. Every
 * constructor calls init after the superclass has built its drawables from the attributes.
 */
package com.galvinia.app.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.galvinia.app.R;

public class TintedProgressBar extends ProgressBar {

    public TintedProgressBar(Context context) {
        super(context);
        init();
    }

    public TintedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TintedProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TintedProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * An SRC_IN color filter keeps each drawable's shape and alpha but gives it the accent color;
     * a null drawable is skipped.
     */
    public void init(){
        if(getIndeterminateDrawable() != null){
            getIndeterminateDrawable().setColorFilter(fetchAccentColor(), PorterDuff.Mode.SRC_IN);
        }

        if(getProgressDrawable() != null){
            getProgressDrawable().setColorFilter(fetchAccentColor(), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Reads colorAccent through a one-entry attribute array, so index 0 is that attribute, and a
     * missing value yields 0, a fully transparent color. The array is recycled after reading, so
     * it must not be used afterwards.
     */
    private int fetchAccentColor() {
        TypedValue typedValue = new TypedValue();
        TypedArray a = getContext().obtainStyledAttributes(typedValue.data, new int[] { R.attr.colorAccent });
        int color = a.getColor(0, 0);
        a.recycle();

        return color;
    }
}
