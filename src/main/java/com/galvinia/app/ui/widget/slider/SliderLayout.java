/*
 * Holds a ViewPagerEx fed by an inner adapter over mSliders, and drives the auto-advance with a
 * main-thread Handler that posts mCycle. Every event that affects timing goes through
 * scheduleCycle: loading a list, changing the duration, attaching to the window and a user drag.
 * scheduleCycle cancels any pending post and posts again only when there are two or more pages and
 * the view is attached. Detaching cancels the cycle. Each page view is built by its BaseSliderView
 * when the pager instantiates it.
 */
package com.galvinia.app.ui.widget.slider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvinia.app.ui.widget.slider.SliderTypes.BaseSliderView;
import com.galvinia.app.ui.widget.slider.Tricks.ViewPagerEx;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A carousel of BaseSliderView pages that moves to the next page every getDuration ms, wrapping
 * to the first after the last. A swipe by the user restarts the wait.
 */
public class SliderLayout extends FrameLayout {

    private final ViewPagerEx mPager;
    private final List<BaseSliderView> mSliders = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Delay in ms between automatic moves; it stays 4000 until setDuration is called.
     */
    private long mDuration = 4000;

    private final Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps after the last page: with 3 pages, index 2 goes to (2 + 1) % 3 = 0.
            // mCycle is only posted with two or more pages, and loading a new list cancels it
            // first.
            mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mSliders.size(), true);
            // Re-posting from inside the runnable is what keeps the cycle running for as long as
            // the view stays attached.
            scheduleCycle();
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPagerEx(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPager.setAdapter(new SliderAdapter());
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag starts the full wait over, so the page does not move on by itself right
                // after the user swipes.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) scheduleCycle();
            }
        });
    }

    /**
     * Time and interpolator of the move from one page to the next. ViewPager has no setting for
     * them, so its scroller is replaced.
     */
    public void setSliderTransformDuration(int duration, Interpolator interpolator) {
        try {
            // Reaches ViewPager's private mScroller field by name. If the field cannot be found or
            // set, the catch leaves the pager's timing unchanged.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(mPager, new Scroller(getContext(), interpolator) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (ReflectiveOperationException e) {
            // The pager keeps its own scroll timing.
        }
    }

    public void setDuration(long duration) {
        mDuration = duration;
        scheduleCycle();
    }

    public void loadSliderList(List<? extends BaseSliderView> sliders) {
        mSliders.clear();
        mSliders.addAll(sliders);
        // Together with getItemPosition returning POSITION_NONE, this makes the pager destroy and
        // recreate every page.
        mPager.getAdapter().notifyDataSetChanged();
        scheduleCycle();
    }

    public void setCurrentPositionStatic(int position) {
        // Jumps without animation and does not reset the auto-advance timer.
        mPager.setCurrentItem(position, false);
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        mPager.addOnPageChangeListener(listener);
    }

    private void scheduleCycle() {
        mHandler.removeCallbacks(mCycle);
        // Nothing is posted while detached; onAttachedToWindow calls this again, so a list loaded
        // before attachment still starts cycling.
        if (mSliders.size() > 1 && isAttachedToWindow()) {
            mHandler.postDelayed(mCycle, mDuration);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here keeps the main-thread queue from holding mCycle, and through it this
        // view, after the view is removed.
        mHandler.removeCallbacks(mCycle);
        super.onDetachedFromWindow();
    }

    private class SliderAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mSliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view is built only when the pager instantiates the page, by that slider's
            // getView.
            View page = mSliders.get(position).getView();
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt after a new list is loaded.
            return POSITION_NONE;
        }
    }
}
