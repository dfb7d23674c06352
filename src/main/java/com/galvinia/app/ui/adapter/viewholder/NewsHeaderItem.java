package com.galvinia.app.ui.adapter.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galvinia.app.R;
import com.galvinia.app.http.dtos.NewsCategoryDTO;
import com.galvinia.app.http.dtos.NewsSubCategoryDTO;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.ArrayList;
import java.util.List;

public class NewsHeaderItem extends AbstractItem<NewsHeaderItem, NewsHeaderItem.ViewHolder> {

    private final List<NewsCategoryDTO> mCategories;
    private final String mFilterCategory;
    /**
     * Name of the checked sub-category, or null when the leading all-entry is chosen; it is not
     * final because the radio listener updates it.
     */
    private String mFilterSubCategory;
    private final OnNewsHeaderAdapterEvent mListener;

    public interface OnNewsHeaderAdapterEvent
    {
        void onCategorySelected(NewsCategoryDTO item);
        void onSubCategoryChecked(boolean isChecked, NewsSubCategoryDTO subCategory);
    }

    public NewsHeaderItem(List<NewsCategoryDTO> categories, String filterCategory, OnNewsHeaderAdapterEvent listener) {
        mCategories = categories;
        mFilterCategory = filterCategory;
        mListener = listener;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_news_header;
    }

    @Override
    public int getType() {
        return R.id.adapter_type_header;
    }

    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);

        holder.bindCategories(mCategories);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        RadioGroup mFilterLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            mFilterLayout = itemView.findViewById(R.id.filters);
            mFilterLayout.removeAllViews();
        }

        public void bindCategories(List<NewsCategoryDTO> categories) {

            // Clears views from an earlier bind, so a recycled holder does not end up with
            // duplicate buttons or radios.
            mFilterLayout.removeAllViews();

            if (!TextUtils.isEmpty(mFilterCategory)) {

                NewsSubCategoryDTO allSubCategories = new NewsSubCategoryDTO();
                allSubCategories.setName("Todos");

                List<NewsSubCategoryDTO> subCategories = new ArrayList<>();
                for (NewsCategoryDTO category : categories) {

                    // Only the first category whose slug matches is used; a null slug never
                    // matches.
                    if (category.getSlug() != null && category.getSlug().equals(mFilterCategory)) {
                        for (NewsSubCategoryDTO subCategory : category.getSubCategories()) {
                            subCategories.add(subCategory);
                        }
                        break;
                    }
                }

                // With no matching category, or a match with no sub-categories, the group stays
                // empty and the header shows no filters.
                if (subCategories.isEmpty()) {
                    return;
                }

                // Detaches the listener before radios are added and checked, so the programmatic
                // setChecked calls below do not report a change back through the listener.
                mFilterLayout.setOnCheckedChangeListener(null);

                RadioButton btnAllCategories = addSubCategoryRadio(allSubCategories);

                for (NewsSubCategoryDTO subCategory : subCategories) {
                    addSubCategoryRadio(subCategory);
                }

                if (mFilterSubCategory != null) {

                    // Matches the stored name against each radio's tagged sub-category; every
                    // child is a RadioButton here because the group was cleared at the start. If
                    // no name matches, no radio is checked.
                    for (int i = 0; i < mFilterLayout.getChildCount(); i++) {

                        RadioButton radio = (RadioButton) mFilterLayout.getChildAt(i);
                        NewsSubCategoryDTO currentSubCategory = (NewsSubCategoryDTO) radio.getTag();

                        if (mFilterSubCategory.equals(currentSubCategory.getName())) {
                            radio.setChecked(true);
                            break;
                        }
                    }
                } else {
                    btnAllCategories.setChecked(true);
                }

                mFilterLayout.setOnCheckedChangeListener((group, checkedId) -> {

                    RadioButton radio = group.findViewById(checkedId);
                    NewsSubCategoryDTO currentSubCategory = (NewsSubCategoryDTO) radio.getTag();

                    // A sub-category id of 0 stores null, so the next bind checks the all-entry;
                    // any other id stores its name, which the restore loop above matches on.
                    mFilterSubCategory = (currentSubCategory.getId() != 0) ? currentSubCategory.getName() : null;
                    mListener.onSubCategoryChecked(radio.isChecked(), currentSubCategory);
                });

            } else {

                for (NewsCategoryDTO category : categories) {
                    final Button btnCategory = (Button) LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_news_filter_button, mFilterLayout, false);
                    btnCategory.setText(category.getName());
                    mFilterLayout.addView(btnCategory);

                    btnCategory.setContentDescription(itemView.getContext().getString(R.string.label_category, category.getName()));
                    // Each loop pass captures its own category, so every button reports the
                    // category it was built for.
                    btnCategory.setOnClickListener(v -> mListener.onCategorySelected(category));
                }
            }
        }

        private RadioButton addSubCategoryRadio(NewsSubCategoryDTO subCategory) {
            final RadioButton radio = (RadioButton) LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_news_filter_radiobutton, mFilterLayout, false);

            radio.setText(subCategory.getName());
            radio.setContentDescription(itemView.getContext().getString(R.string.label_subcategory, subCategory.getName()));
            mFilterLayout.addView(radio);
            // The tag carries the DTO, so the restore loop and the change listener can read the
            // sub-category back from the radio.
            radio.setTag(subCategory);
            return radio;
        }

    }

}
