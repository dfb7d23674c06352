/*
 * Shows a focusable popup with text-zoom minus and plus buttons and a dark/light radio group, and
 * reports each change to an OnReadingOptionsChangedListener. Zoom presses go through
 * changeTextZoom, which clamps the value, updates the percentage label and notifies the listener.
 * The radio group maps its checked id to a READING_THEME.
 */
package com.galvinia.app.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvinia.app.R;

public class ReadingPopup extends PopupWindow {

    Button mDecreaseTextZoom;
    TextView mZoomText;
    Button mIncreaseTextZoom;
    RadioGroup mBrightnessRadio;


	/**
	 * Zoom in percent, starting at 100; each button press moves it by 10, within 20 to 200.
	 */
	int textZoom = 100;
    private final OnReadingOptionsChangedListener listener;

    public ReadingPopup(Context context, OnReadingOptionsChangedListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_reading, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // A transparent background, which together with setOutsideTouchable lets a touch outside
        // the popup close it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);

        mDecreaseTextZoom = getContentView().findViewById(R.id.decrease_text_zoom);
        mZoomText = getContentView().findViewById(R.id.font_zoom_text);
        mIncreaseTextZoom = getContentView().findViewById(R.id.increase_text_zoom);
        mBrightnessRadio = getContentView().findViewById(R.id.radio_brightness);

        this.listener = listener;

        mIncreaseTextZoom.setOnClickListener((v) -> changeTextZoom(textZoom + 10));
        mDecreaseTextZoom.setOnClickListener((v) -> changeTextZoom(textZoom - 10));
        mBrightnessRadio.setOnCheckedChangeListener((group, checkedId) -> {
            // Checked ids other than the two theme buttons are ignored.
            switch (checkedId) {
                case R.id.brightness_dark:
                    listener.onThemeChanged(READING_THEME.DARK);
                    break;
                case R.id.brightness_light:
                    listener.onThemeChanged(READING_THEME.LIGHT);
                    break;
            }
        });
    }

	private void changeTextZoom(int value) {
        // Clamps to the range 20 to 200: pressing plus at 200 asks for 210 and stays at 200, and
        // pressing minus at 20 asks for 10 and stays at 20. The listener is still called with the
        // unchanged value.
        textZoom = Math.max(20, Math.min(200, value));
		// Renders 110 as "110%"; the label is not set until the first press.
		mZoomText.setText(String.format("%d%%", textZoom));
        listener.onTextZoomChanged(textZoom);
    }

	public interface OnReadingOptionsChangedListener {
        void onTextZoomChanged(int value);

        void onThemeChanged(READING_THEME theme);
    }

    public enum READING_THEME {
        DARK, LIGHT
    }
}
