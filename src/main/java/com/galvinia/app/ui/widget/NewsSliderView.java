/*
 * Builds one carousel page for a news item. Title and category are set through chained setters
 * before getView runs. getView inflates slider_news, fills the two texts and leaves the image load
 * and tap handling to the base class's bindImageAndClick.
 */
package com.galvinia.app.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvinia.app.R;
import com.galvinia.app.ui.widget.slider.SliderTypes.BaseSliderView;

/**
 * Highlight page: the news image with its title and category over it.
 */
public class NewsSliderView<T> extends BaseSliderView<T> {

    private String mTitle;
    private String mCategory;

    public NewsSliderView(Context context) {
        super(context);
    }

    public NewsSliderView<T> title(String title) {
        mTitle = title;
        return this;
    }

    public NewsSliderView<T> category(String category) {
        mCategory = category;
        return this;
    }

    @Override
    public View getView() {
        // A new layout is inflated on every call, so each time the pager instantiates the page it
        // gets a fresh view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.slider_news, null);
        TextView category = view.findViewById(R.id.slider_category);

        ((TextView) view.findViewById(R.id.slider_title)).setText(mTitle);
        category.setText(mCategory);
        // A null or empty category hides the label with GONE, so it takes no space over the image
        // instead of showing an empty box.
        category.setVisibility(TextUtils.isEmpty(mCategory) ? View.GONE : View.VISIBLE);

        // Must come after the texts are set; the base class uses this view as the tap target and
        // loads the image into the ImageView.
        bindImageAndClick(view, view.findViewById(R.id.slider_image));
        return view;
    }
}
