/*
 * Builds a custom Toast by inflating the toast_image layout, filling its image and text views and
 * attaching that view with the given duration. The caller still has to call show() on the returned
 * toast.
 */
package com.galvinia.app.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;

import com.galvinia.app.R;

/**
 * A toast that shows an image above its text, centred on the screen.
 */
public class ImageToast {

    public static Toast makeImageText(Context context, @DrawableRes int image, String text, int duration) {
        // Inflated with no parent, so the root's layout params from the XML are not applied; the
        // Toast gives the view its own window.
        View view = LayoutInflater.from(context).inflate(R.layout.toast_image, null);
        ((ImageView) view.findViewById(R.id.toast_image)).setImageResource(image);
        ((TextView) view.findViewById(R.id.toast_text)).setText(text);

        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        // Zero x and y offsets keep it exactly at the centre.
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
}
