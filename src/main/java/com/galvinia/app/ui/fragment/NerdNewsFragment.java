/*
 * Shows the news section for one category or, with no category name, for all categories. It has a
 * tabbed pager of news lists, an auto-advancing slider of highlighted news and a row of filters.
 * The factory stores the category in arguments, and onCreate copies them into fields.
 * onViewCreated builds the pager, then starts two requests whose results fill the slider and the
 * filter row on the main thread. At the top level each filter opens a new instance of this
 * fragment for its category; inside a category the filters are radio buttons whose checked
 * subcategory goes to the pager adapter.
 */
package com.galvinia.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galvinia.app.R;
import com.galvinia.app.http.RestClient;
import com.galvinia.app.http.dtos.NewsCategoryDTO;
import com.galvinia.app.http.dtos.NewsDTO;
import com.galvinia.app.http.dtos.NewsSubCategoryDTO;
import com.galvinia.app.ui.activity.SearchNewsActivity;
import com.galvinia.app.ui.adapter.NewsPagerAdapter;
import com.galvinia.app.ui.widget.NewsSliderView;
import com.galvinia.app.ui.widget.slider.SliderLayout;
import com.galvinia.app.ui.widget.slider.SliderTypes.BaseSliderView;
import com.galvinia.app.ui.widget.slider.Tricks.ViewPagerEx;
import com.galvinia.app.utils.AnalyticsHelper;
import com.galvinia.app.utils.AppIntents;
import com.galvinia.app.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class NerdNewsFragment extends Fragment {

    private static final String TAG = NerdNewsFragment.class.getSimpleName();
    /**
     * Screen name sent with the screen-view event at the end of onViewCreated.
     */
    private static final String SCREEN_NAME = "NerdNews - Listagem";
    private static final String KEY_CATEGORY_NAME = "FILTER_NAME";
    private static final String KEY_CATEGORY_ID = "FILTER_ID";
    private static final String KEY_CATEGORY_SLUG = "FILTER_SLUG";
    /**
     * Copied from the arguments in onCreate; an empty or null name marks the all-categories
     * screen, and the slug picks the subcategory list and is handed to the pager adapter.
     */
    private long mCategoryId;
    private String mCategoryName;
    private String mCategorySlug;


    /**
     * Held so safeRemoveSubscriptions can dispose the highlights request before a new one starts
     * or when the view goes.
     */
    private Disposable mSliderSubscription;

    private Disposable mCategoriesSubscription;

    ViewPager mPager;
    TabLayout mTabs;
    SliderLayout mHighlightSlider;
    RadioGroup mFilterLayout;
    HorizontalScrollView mCategoriesScroll;

    /**
     * Last scroll state seen by the slider listener, kept between callbacks so a drag followed by
     * settling can be recognised.
     */
    int previousSliderState;
    private FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    /**
     * Puts the category into the arguments bundle so it survives recreation; a null or empty name
     * makes onResume and the filter row take their all-categories paths.
     */
    public static NerdNewsFragment newInstance(long categoryId, String categoryName, String categorySlug) {
        NerdNewsFragment fragment = new NerdNewsFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_CATEGORY_ID, categoryId);
        args.putString(KEY_CATEGORY_NAME, categoryName);
        args.putString(KEY_CATEGORY_SLUG, categorySlug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called and add the search action.
        setHasOptionsMenu(true);

        // Without arguments the fields keep their defaults, a zero id and a null name and slug,
        // which is the all-categories case.
        if (getArguments() != null) {
            this.mCategoryId = getArguments().getLong(KEY_CATEGORY_ID);
            this.mCategoryName = getArguments().getString(KEY_CATEGORY_NAME);
            this.mCategorySlug = getArguments().getString(KEY_CATEGORY_SLUG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The style goes onto the host activity's theme before inflating so these views take the
        // news look; the store screen forces its own style back onto the same theme.
        getContext().getTheme().applyStyle(R.style.AppTheme_NerdNews, true);
        View view = inflater.inflate(R.layout.fragment_nerdnews, container, false);

        mPager = view.findViewById(R.id.pager);
        mTabs = view.findViewById(R.id.tabs);
        mHighlightSlider = view.findViewById(R.id.slider);
        mFilterLayout = view.findViewById(R.id.filters);
        mCategoriesScroll = view.findViewById(R.id.categories_scroll);
        return view;
    }

    private void safeRemoveSubscriptions() {
        if (mSliderSubscription != null && !mSliderSubscription.isDisposed()) {
            mSliderSubscription.dispose();
        }

        if (mCategoriesSubscription != null && !mCategoriesSubscription.isDisposed()) {
            mCategoriesSubscription.dispose();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        final NewsPagerAdapter pagerAdapter = new NewsPagerAdapter(getChildFragmentManager(), mCategorySlug);
        mPager.setAdapter(pagerAdapter);
        // Keeping as many off-screen pages as the adapter has keeps every tab's list alive, so
        // switching tabs does not rebuild them.
        mPager.setOffscreenPageLimit(pagerAdapter.getCount());
        mTabs.setupWithViewPager(mPager);
        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mPager.setCurrentItem(tab.getPosition());

                // Tabs without text are not reported to analytics.
                if (tab.getText() != null) {
                    AnalyticsHelper.sendEvent("NerdNews", "FilterFormat", tab.getText().toString());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Slides animate over 400 ms and advance every 8000 ms.
        mHighlightSlider.setSliderTransformDuration(400, new LinearOutSlowInInterpolator());
        mHighlightSlider.setDuration(8000);

        // Disposes requests from an earlier view before starting new ones, so old results cannot
        // write into the new views.
        safeRemoveSubscriptions();
        // Highlights are requested by category name; on the top-level screen that name is null and
        // is passed as is.
        mSliderSubscription = RestClient.getApiService()
                .getNewsHighlights(this.mCategoryName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(news -> {

                    // An empty result hides the slider instead of leaving an empty frame.
                    if (news.isEmpty()) {
                        mHighlightSlider.setVisibility(View.GONE);
                    } else {
                        mHighlightSlider.setVisibility(View.VISIBLE);

                        List<NewsSliderView> sliders = new ArrayList<>();

                        for (NewsDTO newsExtractDto : news) {
                            NewsSliderView slider = new NewsSliderView<>(getActivity());
                            // A news item without thumbnails gets a null image address and falls
                            // back to the placeholder set through error().
                            String imageUrl = newsExtractDto.getThumbnails() == null ? null : newsExtractDto.getThumbnails().getImageLarge();
                            slider.title(Utils.fromHtml(newsExtractDto.getTitle()).toString())
                                    .category(newsExtractDto.getCategory() == null ? null : newsExtractDto.getCategory().getName())
                                    .data(newsExtractDto)
                                        .error(R.drawable.placeholder)
                                    .image(imageUrl)
                                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                    .setOnSliderClickListener(fSlider -> {
                                        // The NewsDTO attached through data() is read back to open
                                        // its details screen and name the analytics event.
                                        NewsDTO extraData = (NewsDTO) fSlider.getData();
                                        AnalyticsHelper.sendEvent("NerdNews", "FeaturedVisit",extraData.getTitle());
                                        startActivity(AppIntents.newNewsDetailsIntent(getContext(), extraData));
                                    });

                            sliders.add(slider);
                        }

                        mHighlightSlider.loadSliderList(sliders);

                        mHighlightSlider.setCurrentPositionStatic(0);
                        mHighlightSlider.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int sliderPosition, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int sliderPosition) {
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                                // A user swipe goes from dragging to settling, so only that pair
                                // counts as a slide; a page change that never enters dragging is
                                // not reported.
                                if (previousSliderState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
                                    AnalyticsHelper.sendEvent("NerdNews", "FeaturedSlide", "UsedSlide");
                                }

                                previousSliderState = state;
                            }
                        });
                    }

                }, error -> {
                    // A failed highlights request is only recorded; the slider keeps whatever
                    // visibility it had.
                    crashlytics.recordException(error);
                });

        mCategoriesSubscription = RestClient.getApiService()
                .getNewsCategories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(newsCategoryDTOs -> {
                    // Clears filters from any earlier result before either branch adds new ones.
                    mFilterLayout.removeAllViews();


                    // A category screen shows radio buttons for its subcategories; the top-level
                    // screen shows one button per category.
                    if (!TextUtils.isEmpty(mCategoryName)) {


                        // Extra entry added in front of the subcategories and checked by default;
                        // its other fields keep their defaults.
                        NewsSubCategoryDTO allCategory = new NewsSubCategoryDTO();
                        allCategory.setName("Todos");

                        List<NewsSubCategoryDTO> subcategories = new ArrayList<>();
                        for (NewsCategoryDTO newsCategoryDTO : newsCategoryDTOs) {
                            // The category is matched by slug, not by name; the first match wins,
                            // and no match leaves the list empty.
                            if (newsCategoryDTO.getSlug() != null && newsCategoryDTO.getSlug().equals(mCategorySlug)) {


                                for (NewsSubCategoryDTO cat : newsCategoryDTO.getSubCategories()) {
                                    subcategories.add(cat);
                                }
                                break;
                            }
                        }

                        // With no subcategories the row is hidden and no radio is added, not even
                        // the extra entry.
                        mCategoriesScroll.setVisibility(subcategories.isEmpty() ? View.GONE : View.VISIBLE);
                        if (subcategories.isEmpty()) return;

                        // Detaching the listener first keeps setChecked on the default radio from
                        // reaching the pager adapter; the listener is attached again once the
                        // default is set.
                        mFilterLayout.setOnCheckedChangeListener(null);

                        RadioButton allCategoryRadio = addSubCategoryRadio(allCategory);
                        for (int i = 0; i < subcategories.size(); i++) {
                            addSubCategoryRadio(subcategories.get(i));
                        }

                        allCategoryRadio.setChecked(true);

                        mFilterLayout.setOnCheckedChangeListener((radioGroup, checkedId) -> {
                            RadioButton button = radioGroup.findViewById(checkedId);
                            // The tag set in addSubCategoryRadio carries the subcategory, so the
                            // extra entry yields the object built above.
                            NewsSubCategoryDTO category = (NewsSubCategoryDTO) button.getTag();

                            pagerAdapter.setSubCategory(category);
                        });
                    } else {

                        // On the top-level screen the row hides only when the category list is
                        // empty.
                        mCategoriesScroll.setVisibility(newsCategoryDTOs.isEmpty() ? View.GONE : View.VISIBLE);

                        for (NewsCategoryDTO newsCategoryDTO : newsCategoryDTOs) {
                            Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.item_news_filter_button, mFilterLayout, false);
                            button.setText(newsCategoryDTO.getName());
                            mFilterLayout.addView(button);

                            button.setContentDescription(getContext().getString(R.string.label_category, newsCategoryDTO.getName()));

                            // Each button opens this screen again, scoped to its category.
                            button.setOnClickListener(v -> {

                               AnalyticsHelper.sendEvent("NerdNews", "FilterCategory", newsCategoryDTO.getName());
                                // Replaces the content container and keeps this screen on the back
                                // stack, so Back returns to the top-level list;
                                // executePendingTransactions runs the replacement at once instead
                                // of on a later main-loop pass.
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.fragment_content, newInstance(newsCategoryDTO.getId(), newsCategoryDTO.getName(), newsCategoryDTO.getSlug()))
                                        .addToBackStack(null).commit();
                                getActivity().getSupportFragmentManager().executePendingTransactions();
                            });
                        }
                    }

                }, error -> {
                    // A failed category request is only recorded; the filter row stays cleared.
                    crashlytics.recordException(error);
                });

        // Sent on every view creation, including returns from the back stack.
        AnalyticsHelper.sendScreenView(getActivity(), SCREEN_NAME);
    }

    /**
     * Inflates one radio without attaching it, adds it to the filter group and stores the
     * subcategory in its tag for the checked-change listener; the radio is returned so the caller
     * can check the default one.
     */
    private RadioButton addSubCategoryRadio(NewsSubCategoryDTO subCategory) {
        RadioButton button = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.item_news_filter_radiobutton, mFilterLayout, false);
        button.setText(subCategory.getName());

        button.setContentDescription(getContext().getString(R.string.label_subcategory, subCategory.getName()));

        mFilterLayout.addView(button);
        button.setTag(subCategory);


        return button;
    }

    @Override
    public void onDestroyView() {
        // Disposed before the views are torn down, so late results do not reach released views.
        safeRemoveSubscriptions();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same empty-name rule as the filter row; the default label is rendered through
        // fromHtml.
        if (TextUtils.isEmpty(mCategoryName)) {
            Utils.setActivityTitle(getActivity(), Utils.fromHtml(getString(R.string.label_nerd_news)));
        } else {
            Utils.setActivityTitle(getActivity(), mCategoryName);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_nerdnews, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // Search opens a separate activity rather than an inline search field.
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                startActivity(new Intent(getActivity(), SearchNewsActivity.class));
                // Returning false stops the action view from expanding, so the toolbar stays as it
                // was once the search activity starts.
                return false;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }
}
