/*
 * Static helpers that share no state: action bar titles, HTML to styled text for strings and menu
 * titles, duration and date formatting, a connectivity check and toolbar tinting.
 * spanMenuItemsHtmlTitle passes every menu title through fromHtml.
 */
package com.galvinia.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galvinia.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Utils {

	/**
	 * Brazilian Portuguese, used by formatDate for month and weekday names.
	 */
	public static final Locale LOCALE_PT_BR = new Locale("pt", "BR");

	/**
	 * Sets the action bar title and clears any subtitle left by an earlier screen.
	 */
	public static void setActivityTitle(Activity activity, CharSequence title) {
		setActivityTitleAndSubtitle(activity, title, null);
	}

	public static void setActivityTitleAndSubtitle(Activity activity, CharSequence title, String subtitle) {
		// The cast requires an AppCompatActivity; when there is no action bar, the call does
		// nothing.
		ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
			// A null subtitle removes any subtitle already shown.
			actionBar.setSubtitle(subtitle);
		}
	}

	/**
	 * A null text gives an empty result.
	 */
	public static Spanned fromHtml(String html) {
		if (html == null) {
			html = "";
		}
		// The overload with flags exists from API 24 (N). Older versions use the single-argument
		// form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
		}
		return Html.fromHtml(html);
	}

	/**
	 * Menu titles are written as HTML markup; each one is replaced by its styled text.
	 */
	public static void spanMenuItemsHtmlTitle(Menu menu) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle() != null) {
				item.setTitle(fromHtml(item.getTitle().toString()));
			}
		}
	}

	/**
	 * "m:ss" below one hour, "h:mm:ss" from there, e.g. 65000 gives "1:05" and 3725000 "1:02:05".
	 */
	public static String formatMs(long ms) {
		// Hours are not reduced, so 90,000,000 ms gives 25 hours and "25:00:00".
		long hours = TimeUnit.MILLISECONDS.toHours(ms);
		// For 3725000 ms: toMinutes gives 62, and 62 % 60 = 2.
		long minutes = TimeUnit.MILLISECONDS.toMinutes(ms) % 60;
		// For 3725000 ms: toSeconds gives 3725, and 3725 % 60 = 5.
		long seconds = TimeUnit.MILLISECONDS.toSeconds(ms) % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds);
	}

	public static String formatDate(String pattern, Date date) {
		// A new formatter is made on each call, so no formatter state is shared between calls.
		return new SimpleDateFormat(pattern, LOCALE_PT_BR).format(date);
	}

	/**
	 * Relative to now, e.g. "5 minutes ago".
	 */
	public static CharSequence getTimeAgo(long time) {
		// The resolution is one minute, so differences smaller than a minute are not shown in
		// seconds.
		return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network the manager returns null, which counts as offline here.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Tints the overflow ("more") icon of the activity's toolbar.
	 */
	public static void setOverflowButtonColor(Activity activity, @ColorInt int color) {
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		Drawable overflowIcon = toolbar == null ? null : toolbar.getOverflowIcon();
		if (overflowIcon != null) {
			// mutate() keeps the colour filter from spreading to other drawables that share the
			// same icon state.
			overflowIcon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
	}

	public static long getMsFromSeconds(long seconds) {
		// For example, 90 seconds gives 90000 ms.
		return seconds * 1000;
	}

}
