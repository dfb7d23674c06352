/*
 * Builds the Intents that open the app's screens and its share sheet, each starting the named
 * activity with its data put in as extras. The podcast and default intents target MainActivity
 * with FLAG_ACTIVITY_SINGLE_TOP, so an instance already on top gets the intent delivered to it
 * rather than a second copy being stacked. The podcast-details intent also sets the
 * "show_podcast_details" action, which MainActivity can tell apart from the default launch.
 */
package com.galvinia.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.ShareCompat;

import com.galvinia.app.http.dtos.GuestDTO;
import com.galvinia.app.http.dtos.NewsDTO;
import com.galvinia.app.http.dtos.PodcastThemeDTO;
import com.galvinia.app.http.dtos.VideoDTO;
import com.galvinia.app.persistence.models.Podcast;
import com.galvinia.app.ui.activity.GuestSelectionActivity;
import com.galvinia.app.ui.activity.MainActivity;
import com.galvinia.app.ui.activity.NerdCastFilterActivity;
import com.galvinia.app.ui.activity.NewsDetailActivity;
import com.galvinia.app.ui.activity.PodcastThemeSelectionActivity;
import com.galvinia.app.ui.activity.VideoDetailActivity;

import java.util.ArrayList;

public class AppIntents {

	private static final String TAG = AppIntents.class.getSimpleName();

	public static Intent defaultIntent(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	public static Intent newPodcastDetailsIntent(Context context, Podcast podcast) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setAction("show_podcast_details");
		intent.putExtra("extra_podcast", podcast);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	public static Intent newNewsDetailsIntent(Context context, NewsDTO dto) {
		return new Intent(context, NewsDetailActivity.class)
				.putExtra(NewsDetailActivity.EXTRA_NEWS_DTO, dto);
	}

	public static Intent newVideoDetailsIntent(Context context, VideoDTO dto) {
		return new Intent(context, VideoDetailActivity.class)
				.putExtra(VideoDetailActivity.EXTRA_VIDEO_DTO, dto);
	}

	/**
	 * Either filter may be null: putExtra stores a null value, and the filter screen then reads a
	 * missing extra as null.
	 */
	public static Intent newNerdCastFilterIntent(Context context, PodcastThemeDTO theme, GuestDTO guest) {
		return new Intent(context, NerdCastFilterActivity.class)
				.putExtra("extra_theme", theme)
				.putExtra("extra_guest", guest);
	}

	/**
	 * The screen gets the full list to choose from plus the current choice, so it can mark which
	 * guest is already selected.
	 */
	public static Intent newGuestSelectionIntent(Context context, ArrayList<GuestDTO> guests, GuestDTO guest) {
		return new Intent(context, GuestSelectionActivity.class)
				.putExtra("extra_guest_selected", guest)
				.putParcelableArrayListExtra("extra_guest_list", guests);
	}

	public static Intent newPodcastThemeSelectionIntent(Context context, ArrayList<PodcastThemeDTO> themes, PodcastThemeDTO theme) {
		return new Intent(context, PodcastThemeSelectionActivity.class)
				.putExtra("extra_theme_selected", theme)
				.putParcelableArrayListExtra("extra_theme_list", themes);
	}

	/**
	 * ShareCompat fills in the calling activity as the share source; the caller wraps the result
	 * in a chooser.
	 */
	public static Intent createShareIntent(Activity activity, String textToShare) {
		return ShareCompat.IntentBuilder.from(activity)
				.setType("text/plain")
				.setText(textToShare)
				.getIntent();
	}

}
